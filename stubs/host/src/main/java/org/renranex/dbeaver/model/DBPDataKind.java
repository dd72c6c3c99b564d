// Stand-in for the host platform: the kind of a value.
package org.renranex.dbeaver.model;

public enum DBPDataKind {
    BOOLEAN,
    NUMERIC,
    STRING,
    DATETIME,
    BINARY,
    CONTENT,
    STRUCT,
    DOCUMENT,
    ARRAY,
    OBJECT,
    REFERENCE,
    ROWID,
    ANY,
    UNKNOWN
}
