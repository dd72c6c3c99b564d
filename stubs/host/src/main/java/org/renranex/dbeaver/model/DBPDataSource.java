// Stand-in for the host platform: an open data source.
package org.renranex.dbeaver.model;

import org.renranex.code.NotNull;
import org.renranex.dbeaver.DBException;
import org.renranex.dbeaver.model.exec.DBCExecutionContext;
import org.renranex.dbeaver.model.runtime.DBRProgressMonitor;

public interface DBPDataSource {

    @NotNull
    DBPDataSourceContainer getContainer();

    @NotNull
    DBPDataSourceInfo getInfo();

    /**
     * Reads what the data source needs after it is opened.
     */
    void initialize(@NotNull DBRProgressMonitor monitor) throws DBException;

    @NotNull
    DBCExecutionContext getDefaultContext(boolean meta);

    @NotNull
    DBCExecutionContext[] getAllContexts();

    @NotNull
    DBCExecutionContext openIsolatedContext(@NotNull DBRProgressMonitor monitor, @NotNull String purpose) throws DBException;

    void close();
}
