// Stand-in for the host platform: the kind of an SQL query.
package org.renranex.dbeaver.model.sql;

public enum SQLQueryType {
    SELECT,
    INSERT,
    UPDATE,
    DELETE,
    UNKNOWN
}
