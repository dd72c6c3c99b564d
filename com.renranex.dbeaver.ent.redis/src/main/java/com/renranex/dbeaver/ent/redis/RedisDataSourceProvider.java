/*
 * Plugs Redis into the data source framework: openDataSource builds a RedisDataSource from the
 * container, and getConnectionURL formats host and port into a redis URL. init does no setup and
 * no driver-specific connection properties are offered, so the connection configuration alone
 * drives how the connection is made.
 */
package com.renranex.dbeaver.ent.redis;

import com.renranex.dbeaver.ent.redis.model.RedisDataSource;

import org.renranex.code.NotNull;
import org.renranex.dbeaver.DBException;
import org.renranex.dbeaver.Log;
import org.renranex.dbeaver.model.DBPApplication;
import org.renranex.dbeaver.model.DBPDataSource;
import org.renranex.dbeaver.model.DBPDataSourceContainer;
import org.renranex.dbeaver.model.DBPDataSourceProvider;
import org.renranex.dbeaver.model.DBPPropertyDescriptor;
import org.renranex.dbeaver.model.connection.DBPConnectionConfiguration;
import org.renranex.dbeaver.model.connection.DBPDriver;
import org.renranex.dbeaver.model.runtime.DBRProgressMonitor;

public class RedisDataSourceProvider implements DBPDataSourceProvider {

    private static final Log log = Log.getLog(RedisDataSourceProvider.class);

    public RedisDataSourceProvider() {
    }

    @Override
    public void init(@NotNull DBPApplication application) {

    }

    @Override
    public long getFeatures() {
        // Fixed feature mask, the same for every driver and configuration.
        return 2L;
    }

    @Override
    public DBPPropertyDescriptor[] getConnectionProperties(DBRProgressMonitor monitor, DBPDriver driver, DBPConnectionConfiguration connectionInfo) throws DBException {
        return null;
    }

    @Override
    public String getConnectionURL(DBPDriver driver, DBPConnectionConfiguration connectionInfo) {
        return "redis://" + connectionInfo.getHostName() +
            ":" + connectionInfo.getHostPort() + "/";
    }

    @NotNull
    @Override
    public DBPDataSource openDataSource(@NotNull DBRProgressMonitor monitor, @NotNull DBPDataSourceContainer container) throws DBException {
        // Each call builds a new data source and passes the progress monitor along for the
        // connection work.
        return new RedisDataSource(monitor, container);
    }
}
