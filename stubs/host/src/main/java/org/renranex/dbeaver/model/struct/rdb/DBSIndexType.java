// Stand-in for the host platform: the kind of an index.
package org.renranex.dbeaver.model.struct.rdb;

public enum DBSIndexType {
    CLUSTERED,
    UNKNOWN
}
