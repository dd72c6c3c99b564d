// Stand-in for the host platform: the entity a result set column comes from.
package org.renranex.dbeaver.model.exec;

public interface DBCEntityMetaData {

    String getEntityName();
}
