/*
 * Reports capabilities and version details for a MongoDB connection, asking the server for its
 * version once and caching the answer. The capability flags are constant: it claims no
 * transactions, savepoints, batches or result limits, but does claim indexes and stored code.
 */
package com.renranex.dbeaver.ent.mongodb.model;

import com.renranex.dbeaver.ent.mongodb.MongoConstants;
import com.mongodb.MongoClient;

import java.util.Collection;

import org.bson.Document;
import org.eclipse.core.runtime.Platform;
import org.renranex.dbeaver.Log;
import org.renranex.dbeaver.model.DBPDataSourceInfo;
import org.renranex.dbeaver.model.DBPTransactionIsolation;
import org.osgi.framework.Bundle;
import org.osgi.framework.Version;

/**
 * MongoDB connection info
 */
public class MongoDataSourceInfo implements DBPDataSourceInfo {
    private static final Log log = Log.getLog(MongoDataSourceInfo.class);

    private final MongoClient client;
    /**
     * Null until the first getDatabaseProductVersion call. After that it holds either the server
     * or driver version and is never fetched again.
     */
    private String databaseVersion;

    public MongoDataSourceInfo(MongoClient client) {
        this.client = client;
    }

    @Override
    public boolean isReadOnlyData()
    {
        return false;
    }

    @Override
    public boolean isReadOnlyMetaData()
    {
        return false;
    }

    @Override
    public String getDatabaseProductName() {
        return "MongoDB";
    }

    @Override
    public String getDatabaseProductVersion() {
        if (databaseVersion == null) {
            try {
                // Runs buildInfo against the local system database, and any failure is only logged
                // so the driver version is used instead.
                Document buildInfo = client.getDatabase(MongoConstants.SYSTEM_DB_LOCAL).runCommand(new Document("buildInfo", 1));
                // A non-string version field makes this cast throw, and the surrounding catch
                // handles that too.
                databaseVersion = (String) buildInfo.get("version");
            } catch (Exception e) {
                log.warn("Error getting build info", e);
            }
            if (databaseVersion == null) {
                databaseVersion = getDriverVersion();
            }
        }
        return databaseVersion;
    }

    @Override
    public Version getDatabaseVersion() {
        // Parses the cached string, so "4.0.3" gives major 4, minor 0, micro 3. A string outside
        // the major.minor.micro.qualifier form makes the Version constructor throw
        // IllegalArgumentException.
        return new Version(getDatabaseProductVersion());
    }

    @Override
    public String getDriverName() {
        return "MongoDB Java Driver";
    }

    @Override
    public String getDriverVersion() {
        return getDriverBundle().getVersion().toString();
    }

    private Bundle getDriverBundle() {
        // A missing bundle raises IllegalStateException, which propagates from getDriverVersion
        // and from the version fallback, because that fallback call sits outside the try.
        Bundle bundle = Platform.getBundle(MongoConstants.DRIVER_BUNDLE_NAME);
        if (bundle == null) {
            throw new IllegalStateException("Mongo driver bundle 'org.mongodb.mongo-java-driver' not found");
        }
        return bundle;
    }

    @Override
    public String getSchemaTerm()
    {
        return null;
    }

    @Override
    public String getProcedureTerm()
    {
        return null;
    }

    @Override
    public String getCatalogTerm()
    {
        // Databases are named as the catalog level, while the schema and procedure terms stay
        // null.
        return "Database";
    }

    @Override
    public boolean supportsTransactions()
    {
        return false;
    }

    @Override
    public boolean supportsSavepoints()
    {
        return false;
    }

    @Override
    public boolean supportsReferentialIntegrity()
    {
        return false;
    }

    @Override
    public boolean supportsIndexes() {
        return true;
    }

    @Override
    public boolean supportsStoredCode() {
        return true;
    }

    @Override
    public Collection<DBPTransactionIsolation> getSupportedTransactionsIsolation()
    {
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
