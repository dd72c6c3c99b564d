// Stand-in for the host platform: an index of a table.
package org.renranex.dbeaver.model.struct.rdb;

import org.renranex.dbeaver.model.DBPQualifiedObject;
import org.renranex.dbeaver.model.struct.DBSEntityReferrer;

public interface DBSTableIndex extends DBSEntityReferrer, DBPQualifiedObject {

    DBSTable getContainer();

    DBSTable getTable();

    boolean isUnique();

    DBSIndexType getIndexType();
}
