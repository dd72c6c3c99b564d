/*
 * Reports server and driver details for one RedisDataSource. The server version is fetched live on
 * every call by opening a meta session and reading INFO server. Driver name and version come from
 * the OSGi bundle of the Jedis client. All other capability answers are fixed: transactions,
 * savepoints, batches, result limits, scrolling and multiple results are reported as unsupported,
 * indexes as supported, and catalogs are called "Database".
 */
package com.renranex.dbeaver.ent.redis.model;

import com.renranex.dbeaver.ent.redis.RedisUtils;
import com.renranex.dbeaver.ent.redis.exec.RedisSession;

import java.util.Collection;
import java.util.Map;

import org.eclipse.core.runtime.Platform;
import org.renranex.dbeaver.Log;
import org.renranex.dbeaver.model.DBPDataSourceInfo;
import org.renranex.dbeaver.model.DBPTransactionIsolation;
import org.renranex.dbeaver.model.DBUtils;
import org.renranex.dbeaver.model.runtime.VoidProgressMonitor;
import org.osgi.framework.Bundle;
import org.osgi.framework.Version;

/**
 * Redis datasource info
 */
public class RedisDataSourceInfo implements DBPDataSourceInfo {

    private static final Log log = Log.getLog(RedisDataSourceInfo.class);

    public static final String DRIVER_BUNDLE_NAME = "redis.clients.jedis";

    private final RedisDataSource dataSource;

    public RedisDataSourceInfo(RedisDataSource dataSource) {
        this.dataSource = dataSource;
    }

    @Override
    public boolean isReadOnlyData() {
        return false;
    }

    @Override
    public boolean isReadOnlyMetaData() {
        return false;
    }

    @Override
    public String getDatabaseProductName() {
        return "Redis";
    }

    @Override
    public String getDatabaseProductVersion() {
        // Each call opens and closes its own meta session, which costs one borrowed connection per
        // call. The cast relies on this data source producing RedisSession instances.
        try (RedisSession session = (RedisSession) DBUtils.openMetaSession(VoidProgressMonitor.INSTANCE, dataSource, "Read Redis server info")) {
            Map<String, String> serverInfo = RedisUtils.parseInfo(session.getJedis().info("server"));
            // Format is "<redis_version> (<redis_mode>)", then a newline, then the os field. Any
            // missing key is printed as "null".
            return
                serverInfo.get("redis_version") + " (" + serverInfo.get("redis_mode") + ")" + "\n" +
                serverInfo.get("os");
        }
    }

    private Bundle getDriverBundle() {
        // A null bundle becomes an unchecked IllegalStateException, so every driver getter below
        // can throw it.
        Bundle bundle = Platform.getBundle(DRIVER_BUNDLE_NAME);
        if (bundle == null) {
            throw new IllegalStateException("Jedis driver bundle '" + DRIVER_BUNDLE_NAME + "' not found");
        }
        return bundle;
    }

    @Override
    public Version getDatabaseVersion() {
        // Reports the driver bundle's version, not the server's version; the server version is
        // available from getDatabaseProductVersion.
        return getDriverBundle().getVersion();
    }

    @Override
    public String getDriverName() {
        // Uses the Bundle-Name manifest header of the Jedis bundle.
        return getDriverBundle().getHeaders().get("Bundle-Name");
    }

    @Override
    public String getDriverVersion() {
        return getDriverBundle().getVersion().toString();
    }

    @Override
    public String getSchemaTerm() {
        return null;
    }

    @Override
    public String getProcedureTerm() {
        return null;
    }

    @Override
    public String getCatalogTerm() {
        return "Database";
    }

    @Override
    public boolean supportsTransactions() {
        return false;
    }

    @Override
    public boolean supportsSavepoints() {
        return false;
    }

    @Override
    public boolean supportsReferentialIntegrity() {
        return false;
    }

    @Override
    public boolean supportsIndexes() {
        return true;
    }

    @Override
    public boolean supportsStoredCode() {
        return false;
    }

    @Override
    public Collection<DBPTransactionIsolation> getSupportedTransactionsIsolation() {
        // Null rather than an empty collection, matching supportsTransactions returning false.
        return null;
    }

    @Override
    public boolean supportsBatchUpdates() {
        return false;
    }

    @Override
    public boolean supportsResultSetLimit() {
        return false;
    }

    @Override
    public boolean supportsResultSetScroll() {
        return false;
    }

    @Override
    public boolean isDynamicMetadata() {
        return true;
    }

    @Override
    public boolean supportsMultipleResults() {
        return false;
    }

}
