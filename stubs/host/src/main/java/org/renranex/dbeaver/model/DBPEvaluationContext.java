// Stand-in for the host platform: the context a name is written for.
package org.renranex.dbeaver.model;

public enum DBPEvaluationContext {
    UI,
    DML,
    DDL
}
