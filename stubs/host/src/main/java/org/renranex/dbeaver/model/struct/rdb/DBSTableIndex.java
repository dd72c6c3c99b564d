// Stand-in for the host platform: an index of a table.
package org.renranex.dbeaver.model.struct.rdb;

import java.util.List;

import org.renranex.dbeaver.model.DBPQualifiedObject;
import org.renranex.dbeaver.model.runtime.DBRProgressMonitor;
import org.renranex.dbeaver.model.struct.DBSEntityConstraint;

public interface DBSTableIndex extends DBSEntityConstraint, DBPQualifiedObject {

    DBSTable getContainer();

    DBSTable getTable();

    boolean isUnique();

    DBSIndexType getIndexType();

    List<? extends DBSTableIndexColumn> getAttributeReferences(DBRProgressMonitor monitor);
}
