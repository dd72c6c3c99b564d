// Stand-in for the host platform: a session on an execution context, in which statements are prepared.
package org.renranex.dbeaver.model.exec;

import org.renranex.code.NotNull;
import org.renranex.dbeaver.model.DBPDataSource;
import org.renranex.dbeaver.model.runtime.DBRBlockingObject;
import org.renranex.dbeaver.model.runtime.DBRProgressMonitor;

public interface DBCSession extends DBRBlockingObject, AutoCloseable {

    @NotNull
    String getTaskTitle();

    @NotNull
    DBCExecutionContext getExecutionContext();

    @NotNull
    DBPDataSource getDataSource();

    @NotNull
    DBRProgressMonitor getProgressMonitor();

    @NotNull
    DBCExecutionPurpose getPurpose();

    @NotNull
    DBCStatement prepareStatement(@NotNull DBCStatementType type, @NotNull String query, boolean scrollable, boolean updatable, boolean returnGeneratedKeys) throws DBCException;

    @Override
    void close();
}
