// Stand-in for the host platform: the case a database stores unquoted names in.
package org.renranex.dbeaver.model;

public enum DBPIdentifierCase {
    UPPER,
    LOWER,
    MIXED
}
