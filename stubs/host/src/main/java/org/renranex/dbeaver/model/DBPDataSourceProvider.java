// Stand-in for the host platform: a plug-in's provider of data sources, registered through the host's extension point.
package org.renranex.dbeaver.model;

import org.renranex.code.NotNull;
import org.renranex.dbeaver.DBException;
import org.renranex.dbeaver.model.connection.DBPConnectionConfiguration;
import org.renranex.dbeaver.model.connection.DBPDriver;
import org.renranex.dbeaver.model.runtime.DBRProgressMonitor;

public interface DBPDataSourceProvider {

    void init(@NotNull DBPApplication application);

    long getFeatures();

    DBPPropertyDescriptor[] getConnectionProperties(DBRProgressMonitor monitor, DBPDriver driver, DBPConnectionConfiguration connectionInfo) throws DBException;

    String getConnectionURL(DBPDriver driver, DBPConnectionConfiguration connectionInfo);

    @NotNull
    DBPDataSource openDataSource(@NotNull DBRProgressMonitor monitor, @NotNull DBPDataSourceContainer container) throws DBException;
}
