/*
 * Connects the connection framework to the Cassandra model classes by building a connection URL
 * from the connection settings and opening a CasDataSource for a container. It offers no extra
 * connection properties and needs no setup in init.
 */
package com.renranex.dbeaver.ent.cassandra;

import com.renranex.dbeaver.ent.cassandra.model.CasDataSource;

import org.renranex.code.NotNull;
import org.renranex.dbeaver.DBException;
import org.renranex.dbeaver.model.DBPApplication;
import org.renranex.dbeaver.model.DBPDataSource;
import org.renranex.dbeaver.model.DBPDataSourceContainer;
import org.renranex.dbeaver.model.DBPDataSourceProvider;
import org.renranex.dbeaver.model.DBPPropertyDescriptor;
import org.renranex.dbeaver.model.connection.DBPConnectionConfiguration;
import org.renranex.dbeaver.model.connection.DBPDriver;
import org.renranex.dbeaver.model.runtime.DBRProgressMonitor;

/**
 * Cassandra data source provider.
 */
public class CasDataSourceProvider implements DBPDataSourceProvider
{

    @Override
    public void init(@NotNull DBPApplication application) {

    }

    @Override
    public long getFeatures() {
        // Fixed feature value that is the same for every driver and connection.
        return 2L;
    }

    @Override
    public DBPPropertyDescriptor[] getConnectionProperties(DBRProgressMonitor monitor, DBPDriver driver, DBPConnectionConfiguration connectionInfo) throws DBException {
        // An empty array, so there are no provider-specific connection properties to show or fill
        // in.
        return new DBPPropertyDescriptor[0];
    }

    @Override
    public String getConnectionURL(DBPDriver driver, DBPConnectionConfiguration connectionInfo) {
        return "cql://" +
            connectionInfo.getHostName() +
            ":" + connectionInfo.getHostPort() +
            "/" + connectionInfo.getDatabaseName();
    }

    @NotNull
    @Override
    public DBPDataSource openDataSource(@NotNull DBRProgressMonitor monitor, @NotNull DBPDataSourceContainer container)
        throws DBException
    {
        // Each call builds a new data source from the monitor and container, and any DBException
        // from its constructor reaches the caller.
        return new CasDataSource(monitor, container);
    }

}
