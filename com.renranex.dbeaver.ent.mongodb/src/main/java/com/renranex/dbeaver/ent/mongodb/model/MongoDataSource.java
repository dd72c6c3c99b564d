/*
 * Represents one MongoDB connection as a navigable data source. It opens a main execution context
 * during construction, lists databases into a cache in initialize, and tracks the selected
 * database by name. The navigation, type-resolution and selection methods share the database
 * cache, the fixed list of type descriptors and the main context. The constructor must finish
 * before initialize, which fills both the cache and the server info. Until initialize runs,
 * getDatabases is empty and getInfo returns null, and refreshObject clears the cache and runs
 * initialize again.
 */
package com.renranex.dbeaver.ent.mongodb.model;

import com.renranex.dbeaver.ent.mongodb.MongoConstants;
import com.renranex.dbeaver.ent.mongodb.exec.MongoExecutionContext;
import com.mongodb.MongoSocketException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.core.runtime.IAdaptable;
import org.renranex.code.NotNull;
import org.renranex.code.Nullable;
import org.renranex.dbeaver.DBException;
import org.renranex.dbeaver.Log;
import org.renranex.dbeaver.model.DBPDataKind;
import org.renranex.dbeaver.model.DBPDataSource;
import org.renranex.dbeaver.model.DBPDataSourceContainer;
import org.renranex.dbeaver.model.DBPDataSourceInfo;
import org.renranex.dbeaver.model.DBPDataTypeProvider;
import org.renranex.dbeaver.model.DBPErrorAssistant;
import org.renranex.dbeaver.model.DBPRefreshableObject;
import org.renranex.dbeaver.model.DBPTermProvider;
import org.renranex.dbeaver.model.DBUtils;
import org.renranex.dbeaver.model.admin.sessions.DBAServerSessionManager;
import org.renranex.dbeaver.model.exec.DBCExecutionContext;
import org.renranex.dbeaver.model.exec.DBCSession;
import org.renranex.dbeaver.model.impl.BasicObjectCache;
import org.renranex.dbeaver.model.meta.Association;
import org.renranex.dbeaver.model.runtime.DBRProgressMonitor;
import org.renranex.dbeaver.model.sql.SQLDataSource;
import org.renranex.dbeaver.model.sql.SQLDialect;
import org.renranex.dbeaver.model.struct.DBSObject;
import org.renranex.dbeaver.model.struct.DBSObjectContainer;
import org.renranex.dbeaver.model.struct.DBSObjectSelector;
import org.renranex.dbeaver.model.struct.DBSStructureAssistant;

/**
 * MongoDB data source
 */
public class MongoDataSource
        implements DBPDataSource, SQLDataSource, DBSObject, DBSObjectSelector, DBSObjectContainer, DBPRefreshableObject, DBPTermProvider, DBPDataTypeProvider, DBPErrorAssistant, IAdaptable {
    private static final Log log = Log.getLog(MongoDataSource.class);

    private DBPDataSourceContainer container;
    private MongoExecutionContext executionContext;
    private String selectedDatabase;
    /**
     * Only getAllObjects fills this cache, so name lookups through getDatabase find nothing until
     * initialize or a refresh has loaded it.
     */
    private DatabaseCache databaseCache = new DatabaseCache();
    /**
     * Stays null until initialize completes, so getInfo returns null before that.
     */
    private MongoDataSourceInfo info;
    /**
     * Order matters because getDataType reads position typeID - 1, so each descriptor must sit at
     * the index one less than its type constant.
     */
    private List<MGDataType> dataTypes = new ArrayList<>();

    /**
     * Loads database names lazily and keeps them until clearCache. Once the cache is fully loaded,
     * later calls return the stored list without contacting the server.
     */
    class DatabaseCache extends BasicObjectCache<MongoDataSource, MGDatabase> {
        @NotNull
        @Override
        public List<MGDatabase> getAllObjects(@NotNull DBRProgressMonitor monitor, @Nullable MongoDataSource mongoDataSource) throws DBException {
            if (!isFullyCached()) {
                List<MGDatabase> result = new ArrayList<>();
                try {
                    // Needs a connected main context, which the constructor sets up before
                    // initialize can reach this.
                    for (String dbName : executionContext.getClient().listDatabaseNames()) {
                        result.add(new MGDatabase(mongoDataSource, dbName));
                    }
                } catch (Exception e) {
                    // Fall back to the database from the connection configuration
                    assert mongoDataSource != null;
                    // Names added before the failure stay in the list, followed by the configured
                    // name. The result is cached either way, so the server is not asked again
                    // until a refresh clears the cache.
                    result.add(new MGDatabase(mongoDataSource, mongoDataSource.getContainer().getConnectionConfiguration().getDatabaseName()));
                }
                setCache(result);
            }
            return getCachedObjects();
        }
    }

    /**
     * Registers the type descriptors and then connects, so a connection failure surfaces as a
     * DBException from the constructor and no data source is returned.
     */
    public MongoDataSource(DBRProgressMonitor monitor, DBPDataSourceContainer container) throws DBException {
        this.container = container;
        // The default selection comes from configuration before any database is listed, and
        // getDefaultObject returns null until the cache holds that name.
        this.selectedDatabase = getContainer().getConnectionConfiguration().getDatabaseName();

        dataTypes.add(new MGDataType(this, MongoConstants.TYPE_OBJECT_ID, "ObjectId", "objectId"));
        dataTypes.add(new MGDataType(this, MongoConstants.TYPE_DOCUMENT, "Document", "document"));
        dataTypes.add(new MGDataType(this, MongoConstants.TYPE_STRING, "String", "string"));
        dataTypes.add(new MGDataType(this, MongoConstants.TYPE_NUMBER, "Number", "number"));
        dataTypes.add(new MGDataType(this, MongoConstants.TYPE_BOOLEAN, "Boolean", "boolean"));
        dataTypes.add(new MGDataType(this, MongoConstants.TYPE_TIMESTAMP, "Timestamp", "date"));
        dataTypes.add(new MGDataType(this, MongoConstants.TYPE_BINARY, "Binary", "byte[]"));
        dataTypes.add(new MGDataType(this, MongoConstants.TYPE_COLLECTION, "List", "array"));
        dataTypes.add(new MGDataType(this, MongoConstants.TYPE_OBJECT, "Object", "object"));

        executionContext = new MongoExecutionContext(this, "Main Mongo Connection");
        executionContext.connect(monitor);
    }

    public MongoExecutionContext getExecutionContext() {
        return executionContext;
    }

    public DatabaseCache getDatabaseCache() {
        return databaseCache;
    }

    @Association
    public Collection<MGDatabase> getDatabases() {
        return databaseCache.getCachedObjects();
    }

    public MGDatabase getDatabase(String name) {
        // Returns null when the name is not cached, including before initialize has run.
        return databaseCache.getCachedObject(name);
    }

    @Nullable
    @Override
    public String getDescription() {
        return null;
    }

    @Nullable
    @Override
    public DBSObject getParentObject() {
        return container;
    }

    @NotNull
    @Override
    public MongoDataSource getDataSource() {
        return this;
    }

    @NotNull
    @Override
    public DBPDataSourceContainer getContainer() {
        return container;
    }

    @NotNull
    @Override
    public DBPDataSourceInfo getInfo() {
        return info;
    }

    @NotNull
    @Override
    public DBCExecutionContext getDefaultContext(boolean meta) {
        return executionContext;
    }

    @NotNull
    @Override
    public DBCExecutionContext[] getAllContexts() {
        return new DBCExecutionContext[] {executionContext};
    }

    @NotNull
    @Override
    public DBCExecutionContext openIsolatedContext(@NotNull DBRProgressMonitor monitor, @NotNull String purpose) throws DBException {
        // Each call opens a fresh connection that neither getAllContexts nor close tracks, so the
        // caller owns it and must close it.
        MongoExecutionContext context = new MongoExecutionContext(this, purpose);
        context.connect(monitor);
        return context;
    }

    @Override
    public void initialize(@NotNull DBRProgressMonitor monitor) throws DBException {
        // If loading the cache throws, info is never created, and any failure is rethrown wrapped
        // in one DBException.
        try {
            databaseCache.getAllObjects(monitor, this);
            this.info = new MongoDataSourceInfo(executionContext.getClient());
        } catch (Exception e) {
            throw new DBException("Error initializing MongoDB context", e);
        }
    }

    @Override
    public DBSObject refreshObject(@NotNull DBRProgressMonitor monitor) throws DBException {
        // Clearing first makes getAllObjects ask the server again instead of returning the old
        // list.
        databaseCache.clearCache();
        initialize(monitor);
        return this;
    }

    @Override
    public boolean supportsDefaultChange() {
        return true;
    }

    public String getSelectedDatabase() {
        return selectedDatabase;
    }

    @Nullable
    @Override
    public MGDatabase getDefaultObject() {
        return getDatabase(selectedDatabase);
    }

    @Override
    public boolean refreshDefaultObject(@NotNull DBCSession session) throws DBException {
        return false;
    }

    @Override
    public void setDefaultObject(@NotNull DBRProgressMonitor monitor, @NotNull DBSObject object) throws DBException {
        // Captures the old default before the name changes, so the deselect event goes to the
        // previous database and the select event goes to the new object.
        final DBSObject prevObject = getDefaultObject();
        setActiveEntityName(object);

        if (prevObject != null) {
            DBUtils.fireObjectSelect(prevObject, false);
        }
        DBUtils.fireObjectSelect(object, true);
    }

    void setActiveEntityName(DBSObject newObject)
        throws DBException
    {
        // Objects other than MGDatabase leave selectedDatabase unchanged.
        if (newObject instanceof MGDatabase) {
            selectedDatabase = newObject.getName();
        }
    }

    @Override
    public Object getAdapter(Class adapter)
    {
        // Structure search is not offered, and each request for a session manager builds a new
        // MGOperationManager.
        if (adapter == DBSStructureAssistant.class) {
            return null;
        }
        if (adapter == DBAServerSessionManager.class) {
            return new MGOperationManager(this);
        }
        return null;
    }

    @Override
    public String getObjectTypeTerm(String tableName, String objectType, boolean plural) {
        // Only two object type strings map to terms, and plural appends "s": "cluster" with plural
        // true gives "Clusters". Any other type yields null.
        String term = null;
        if ("cluster".equals(objectType)) {
            term = "Cluster";
        }
        else if ("keypace".equals(objectType)) {
            term = "Keyspace";
        }
        if (term != null && plural) {
            term += "s";
        }
        return term;
    }

    @Override
    public void close() {
        // Closes only the main context, holding this object's lock while it closes.
        synchronized (this) {
            executionContext.close();
        }
    }

    @NotNull
    @Override
    public String getName() {
        return container.getName();
    }

    @Override
    public boolean isPersisted() {
        return true;
    }

    @Override
    public SQLDialect getSQLDialect() {
        return MongoSQLDialect.INSTANCE;
    }

    @Override
    public Collection<? extends DBSObject> getChildren(@NotNull DBRProgressMonitor monitor) throws DBException {
        return getDatabases();
    }

    @Override
    public DBSObject getChild(@NotNull DBRProgressMonitor monitor, @NotNull String childName) throws DBException {
        return getDatabase(childName);
    }

    @Override
    public Class<? extends DBSObject> getChildType(@NotNull DBRProgressMonitor monitor) throws DBException {
        return MGDatabase.class;
    }

    @Override
    public void cacheStructure(@NotNull DBRProgressMonitor monitor, int scope) throws DBException {
        // Do nothing
    }

    @NotNull
    @Override
    public DBPDataKind resolveDataKind(@NotNull String typeName, int typeID) {
        // TYPE_OBJECT and any unlisted ID fall through to OBJECT, and typeName is never consulted.
        switch (typeID) {
            case MongoConstants.TYPE_OBJECT_ID: return DBPDataKind.ROWID;
            case MongoConstants.TYPE_DOCUMENT: return DBPDataKind.DOCUMENT;
            case MongoConstants.TYPE_STRING: return DBPDataKind.STRING;
            case MongoConstants.TYPE_NUMBER: return DBPDataKind.NUMERIC;
            case MongoConstants.TYPE_BOOLEAN: return DBPDataKind.BOOLEAN;
            case MongoConstants.TYPE_TIMESTAMP: return DBPDataKind.DATETIME;
            case MongoConstants.TYPE_BINARY: return DBPDataKind.BINARY;
            case MongoConstants.TYPE_COLLECTION: return DBPDataKind.ARRAY;
        }
        return DBPDataKind.OBJECT;
    }

    @Nullable
    @Override
    public MGDataType resolveDataType(@NotNull DBRProgressMonitor monitor, @NotNull String typeFullName) throws DBException {
        // Looks up the display name, such as "Number", and returns null both for unknown names and
        // for the Document type.
        final MGDataType nsType = getLocalDataType(typeFullName);
        if (nsType == null || nsType.getTypeID() == MongoConstants.TYPE_DOCUMENT) {
            return null;
        } else {
            return nsType;
        }
    }

    @Override
    public Collection<MGDataType> getLocalDataTypes() {
        return dataTypes;
    }

    @Nullable
    @Override
    public MGDataType getLocalDataType(String typeName) {
        for (MGDataType type : dataTypes) {
            // Uses case-sensitive equals, so "string" does not match the "String" descriptor.
            if (type.getName().equals(typeName)) {
                return type;
            }
        }
        return null;
    }

    @Nullable
    public MGDataType getDataTypeByJS(String jsName) {
        for (MGDataType type : dataTypes) {
            // Matches the JavaScript-side name, so "byte[]" gives the Binary descriptor. Unmatched
            // names get the Object descriptor instead of null.
            if (type.getJsName().equals(jsName)) {
                return type;
            }
        }
        // Use "object" by default
        return getDataType(MongoConstants.TYPE_OBJECT);
    }

    public MGDataType getDataType(int typeID) {
        // Position-based lookup, so an ID below 1 or above the list size throws
        // IndexOutOfBoundsException.
        return dataTypes.get(typeID - 1);
    }

    @Nullable
    @Override
    public String getDefaultDataTypeName(@NotNull DBPDataKind dataKind) {
        // Ignores the requested kind and always proposes String.
        return "String";
    }

    @Override
    public ErrorType discoverErrorType(@NotNull DBException error) {
        // Only the direct cause is checked, so a socket exception wrapped one level deeper is
        // reported as NORMAL.
        if (error.getCause() instanceof MongoSocketException) {
            return ErrorType.CONNECTION_LOST;
        }
        return ErrorType.NORMAL;
    }

    @Nullable
    @Override
    public ErrorPosition[] getErrorPosition(@NotNull DBCSession session, @NotNull String query, @NotNull Throwable error) {
        return null;
    }
}
