// Stand-in for the host platform: a data source whose default object (database, keyspace) can be changed.
package org.renranex.dbeaver.model.struct;

import org.renranex.code.NotNull;
import org.renranex.dbeaver.DBException;
import org.renranex.dbeaver.model.exec.DBCSession;
import org.renranex.dbeaver.model.runtime.DBRProgressMonitor;

public interface DBSObjectSelector {

    boolean supportsDefaultChange();

    DBSObject getDefaultObject();

    void setDefaultObject(@NotNull DBRProgressMonitor monitor, @NotNull DBSObject object) throws DBException;

    boolean refreshDefaultObject(@NotNull DBCSession session) throws DBException;
}
