// Stand-in for the host platform: a table or view.
package org.renranex.dbeaver.model.struct.rdb;

import java.util.Collection;

import org.renranex.dbeaver.DBException;
import org.renranex.dbeaver.model.DBPQualifiedObject;
import org.renranex.dbeaver.model.runtime.DBRProgressMonitor;
import org.renranex.dbeaver.model.struct.DBSEntity;

public interface DBSTable extends DBSEntity, DBPQualifiedObject {

    boolean isView();

    Collection<? extends DBSTableIndex> getIndexes(DBRProgressMonitor monitor) throws DBException;
}
