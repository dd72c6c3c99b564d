/*
 * Reports Cassandra's capabilities and version text to the generic data source layer; initialize
 * builds it from the cluster's Metadata. Most answers are constants: no transactions, savepoints,
 * batch updates, result-set limits or stored code, but indexes are supported and metadata is
 * dynamic. Server versions are read from the live host list on each call, while the driver name
 * and versions come from the OSGi bundle of the DataStax driver, looked up by symbolic name on
 * every call.
 */
package com.renranex.dbeaver.ent.cassandra.model;

import com.datastax.driver.core.Host;
import com.datastax.driver.core.Metadata;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.runtime.Platform;
import org.renranex.dbeaver.Log;
import org.renranex.dbeaver.model.DBPDataSourceInfo;
import org.renranex.dbeaver.model.DBPTransactionIsolation;
import org.osgi.framework.Bundle;
import org.osgi.framework.Version;

/**
 * Cassandra native API driver info
 */
public class CasDataSourceInfo implements DBPDataSourceInfo {
    private static final Log log = Log.getLog(CasDataSourceInfo.class);

    public static final String DRIVER_BUNDLE_NAME = "com.datastax.driver.core";

    private final Metadata metadata;

    public CasDataSourceInfo(Metadata metadata) {
        this.metadata = metadata;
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
        return "Cassandra";
    }

    @Override
    public String getDatabaseProductVersion() {
        // Lists each distinct host version once, in host iteration order, separated by commas
        // without spaces: hosts at 3.11.4, 3.11.4 and 4.0.1 give "3.11.4,4.0.1", and no hosts give
        // an empty string.
        String result = "";
        Set<String> versions = new HashSet<>();
        for (Host host : metadata.getAllHosts()) {
            String ver = host.getCassandraVersion().toString();
            if (versions.contains(ver)) {
                continue;
            }
            versions.add(ver);
            if (!result.isEmpty()) result+=",";
            result += ver;
        }
        return result;
    }

    @Override
    public Version getDatabaseVersion() {
        // Returns the version of the driver bundle, not of the server; server versions come only
        // from getDatabaseProductVersion.
        return getDriverBundle().getVersion();
    }

    private Bundle getDriverBundle() {
        // Platform.getBundle returns null when no bundle with that name is installed; that case
        // becomes an IllegalStateException, so every caller fails with a clear message instead of
        // a NullPointerException.
        Bundle driverBundle = Platform.getBundle(DRIVER_BUNDLE_NAME);
        if (driverBundle == null) {
            throw new IllegalStateException("Cassandra driver bundle '" + DRIVER_BUNDLE_NAME + "' not found");
        }
        return driverBundle;
    }

    @Override
    public String getDriverName() {
        // Bundle-Name is the manifest header that holds the bundle's display name.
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
        return "Keyspace";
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
