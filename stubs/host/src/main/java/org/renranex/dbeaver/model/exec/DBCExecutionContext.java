// Stand-in for the host platform: an execution context (one connection) of a data source.
package org.renranex.dbeaver.model.exec;

import org.renranex.code.NotNull;
import org.renranex.dbeaver.DBException;
import org.renranex.dbeaver.model.DBPDataSource;
import org.renranex.dbeaver.model.runtime.DBRProgressMonitor;

public interface DBCExecutionContext {

    enum InvalidateResult {
        DISCONNECTED,
        CONNECTED,
        RECONNECTED,
        ALIVE,
        ERROR
    }

    @NotNull
    String getContextName();

    @NotNull
    DBPDataSource getDataSource();

    boolean isConnected();

    @NotNull
    DBCSession openSession(@NotNull DBRProgressMonitor monitor, @NotNull DBCExecutionPurpose purpose, @NotNull String task);

    /**
     * Throws when the connection is dead.
     */
    void isContextAlive(DBRProgressMonitor monitor) throws DBException;

    @NotNull
    InvalidateResult invalidateContext(@NotNull DBRProgressMonitor monitor) throws DBException;

    void close();
}
