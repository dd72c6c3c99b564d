// Stand-in for the host platform: the kind of a statement to prepare.
package org.renranex.dbeaver.model.exec;

public enum DBCStatementType {
    SCRIPT,
    QUERY,
    EXEC
}
