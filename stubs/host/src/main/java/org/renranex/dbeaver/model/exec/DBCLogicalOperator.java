// Stand-in for the host platform: an operator of a filter condition.
package org.renranex.dbeaver.model.exec;

public enum DBCLogicalOperator {
    EQUALS,
    NOT_EQUALS,
    GREATER,
    LESS,
    IN,
    LIKE
}
