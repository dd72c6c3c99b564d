// Stand-in for the host platform: the kind of an entity.
package org.renranex.dbeaver.model.struct;

public enum DBSEntityType {
    TABLE,
    VIEW,
    TYPE
}
