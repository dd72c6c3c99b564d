// Stand-in for the host platform: why a session is opened.
package org.renranex.dbeaver.model.exec;

public enum DBCExecutionPurpose {
    USER,
    USER_SCRIPT,
    USER_FILTERED,
    UTIL,
    META,
    META_DDL
}
