/*
 * Represents one named MongoDB database as a catalog whose collections, stored JavaScript
 * functions and users are read on demand and kept in three per-database caches. Each cache fills
 * itself on its first getAllObjects call and hands back the stored list afterwards. Collections
 * and functions are read through getDB, which asks the data source's execution context for its
 * client on every call. Users are read from the admin database, filtered by this database's name.
 * getChildren, getCollections and cacheStructure all go to the collection cache, so whichever is
 * called first runs the one listing query.
 */
package com.renranex.dbeaver.ent.mongodb.model;

import com.renranex.dbeaver.ent.mongodb.MongoConstants;
import com.mongodb.BasicDBObject;
import com.mongodb.DB;
import com.mongodb.DBCollection;
import com.mongodb.DBCursor;
import com.mongodb.DBObject;
import com.mongodb.MongoClient;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.renranex.code.NotNull;
import org.renranex.code.Nullable;
import org.renranex.dbeaver.DBException;
import org.renranex.dbeaver.model.DBPSaveableObject;
import org.renranex.dbeaver.model.DBPSystemObject;
import org.renranex.dbeaver.model.exec.DBCException;
import org.renranex.dbeaver.model.impl.BasicObjectCache;
import org.renranex.dbeaver.model.impl.DBObjectNameCaseTransformer;
import org.renranex.dbeaver.model.meta.Association;
import org.renranex.dbeaver.model.meta.Property;
import org.renranex.dbeaver.model.runtime.DBRProgressMonitor;
import org.renranex.dbeaver.model.struct.DBSObject;
import org.renranex.dbeaver.model.struct.rdb.DBSCatalog;
import org.renranex.utils.CommonUtils;

public class MongoDatabase implements DBSCatalog, DBPSaveableObject, DBPSystemObject
{

    private final MongoDataSource dataSource;
    private final String dbName;

    /**
     * Lists the collection names of this database only while the cache is empty, so later calls
     * reuse the same MongoCollection objects.
     */
    class CollectionCache extends BasicObjectCache<MongoDatabase, MongoCollection> {
        @NotNull
        @Override
        public List<MongoCollection> getAllObjects(@NotNull DBRProgressMonitor monitor, @Nullable MongoDatabase mongoDatabase) throws DBException
        {
            if (!isCached()) {
                List<MongoCollection> tables = new ArrayList<>();
                // getDB throws DBCException when there is no client, so an unconnected data source
                // fails here before anything is cached; each name becomes a MongoCollection
                // created with its persisted flag set.
                for (String colName : getDB().getCollectionNames()) {
                    tables.add(new MongoCollection(mongoDatabase, colName, true));
                    // Cancelling stops after the entry just added, and the names gathered so far
                    // are what gets cached.
                    if (monitor.isCanceled()) {
                        break;
                    }
                }
                setCache(tables);
            }
            return getCachedObjects();
        }
    }

    class FunctionCache extends BasicObjectCache<MongoDatabase, MongoFunction> {
        @NotNull
        @Override
        public List<MongoFunction> getAllObjects(@NotNull DBRProgressMonitor monitor, @Nullable MongoDatabase mongoDatabase) throws DBException
        {
            if (!isCached()) {
                List<MongoFunction> functions = new ArrayList<>();
                // Functions come from the system JavaScript collection of this database: each
                // document's id field supplies the name and its "value" field the source text.
                DBCollection jsCol = getDB().getCollection(MongoConstants.SYSTEM_COL_JS);
                DBCursor jsCursor = jsCol.find();
                try {
                    while (jsCursor.hasNext()) {
                        DBObject jsObject = jsCursor.next();
                        // The cast requires the id to be a string, or a ClassCastException ends
                        // the listing; CommonUtils.toString turns the stored value into the
                        // definition text that MongoFunction later returns.
                        String name = (String) jsObject.get(MongoConstants.ATTR_ID);
                        final Object value = jsObject.get("value");
                        functions.add(new MongoFunction(mongoDatabase, true, name, CommonUtils.toString(value)));
                        if (monitor.isCanceled()) {
                            break;
                        }
                    }
                } finally {
                    // Closing in finally releases the cursor even when a cast fails or the monitor
                    // cancels.
                    jsCursor.close();
                }
                setCache(functions);
            }
            return getCachedObjects();
        }
    }

    /**
     * Users are read from the users collection of the admin database and picked out by its "db"
     * field, not from this database itself.
     */
    class UsersCache extends BasicObjectCache<MongoDatabase, MongoUser> {
        @NotNull
        @Override
        public List<MongoUser> getAllObjects(@NotNull DBRProgressMonitor monitor, @Nullable MongoDatabase mongoDatabase) throws DBException
        {
            if (!isCached()) {
                List<MongoUser> users = new ArrayList<>();
                MongoClient client = dataSource.getExecutionContext().getClient();
                // Checked here rather than through getDB because the query targets the admin
                // database, not this one.
                if (client == null) {
                    throw new DBCException("Not connected to Mongo");
                }
                DB adminDB = client.getDB(MongoConstants.ADMIN_DATABASE_NAME);
                // When the admin database handle is null nothing is cached, so the next call
                // queries again, and this call returns whatever the cache already held.
                if (adminDB != null) {
                    DBCollection usersCol = adminDB.getCollection(MongoConstants.SYSTEM_COL_USERS);
                    // Matches only user documents whose db field equals this database's name, e.g.
                    // {db: "sales"} for a database named sales.
                    DBObject dbCriteria = new BasicDBObject("db", getName());
                    DBCursor usersCursor = usersCol.find(dbCriteria);
                    try {
                        while (usersCursor.hasNext()) {
                            DBObject userObject = usersCursor.next();
                            String name = (String) userObject.get("user");
                            users.add(new MongoUser(mongoDatabase, name));
                            if (monitor.isCanceled()) {
                                break;
                            }
                        }
                    } finally {
                        usersCursor.close();
                    }
                    setCache(users);
                }
            }
            return getCachedObjects();
        }
    }

    private final CollectionCache collectionCache = new CollectionCache();
    private final FunctionCache functionCache = new FunctionCache();
    private final UsersCache userCache = new UsersCache();

    /**
     * Set true by the constructor and changed only through setPersisted.
     */
    private boolean persisted;

    public MongoDatabase(MongoDataSource dataSource, String dbName)
    {
        this.dataSource = dataSource;
        this.dbName = dbName;
        this.persisted = true;
    }

    public CollectionCache getCollectionCache() {
        return collectionCache;
    }

    @Override
    @NotNull
    public MongoDataSource getDataSource()
    {
        return dataSource;
    }

    @Override
    @Property(viewable = true, editable = true, valueTransformer = DBObjectNameCaseTransformer.class, order = 1)
    @NotNull
    public String getName()
    {
        return dbName;
    }

    @Override
    public String getDescription()
    {
        return null;
    }

    @Override
    public DBSObject getParentObject()
    {
        // The parent in the navigation tree is the data source's container, not the data source
        // itself.
        return dataSource.getContainer();
    }

    @Override
    public boolean isPersisted()
    {
        return persisted;
    }

    @Override
    public void setPersisted(boolean persisted)
    {
        this.persisted = persisted;
    }

    @Association
    public Collection<MongoCollection> getCollections(DBRProgressMonitor monitor) throws DBException {
        return collectionCache.getAllObjects(monitor, this);
    }

    @Override
    public Collection<MongoCollection> getChildren(@NotNull DBRProgressMonitor monitor) throws DBException
    {
        return collectionCache.getAllObjects(monitor, this);
    }

    @Override
    public MongoCollection getChild(@NotNull DBRProgressMonitor monitor, @NotNull String childName) throws DBException
    {
        return collectionCache.getObject(monitor, this, childName);
    }

    @Override
    public Class<MongoCollection> getChildType(@NotNull DBRProgressMonitor monitor) throws DBException
    {
        return MongoCollection.class;
    }

    @Association
    public Collection<MongoFunction> getFunctions(DBRProgressMonitor monitor) throws DBException {
        return functionCache.getAllObjects(monitor, this);
    }

    @Association
    public Collection<MongoUser> getUsers(DBRProgressMonitor monitor) throws DBException {
        return userCache.getAllObjects(monitor, this);
    }

    @Override
    public void cacheStructure(@NotNull DBRProgressMonitor monitor, int scope) throws DBException
    {
        // Only collections are pre-loaded, whatever scope is passed; functions and users stay
        // unloaded until asked for.
        collectionCache.getAllObjects(monitor, this);
    }

    /**
     * Synchronized, and resolves the client anew on each call, so the handle follows the data
     * source's current execution context; when disconnected it throws DBCException rather than
     * returning null.
     */
    @NotNull
    public synchronized DB getDB()
        throws DBCException
    {
        MongoClient client = dataSource.getExecutionContext().getClient();
        if (client == null) {
            throw new DBCException("Not connected to Mongo");
        }
        return client.getDB(dbName);
    }

    @Override
    public String toString()
    {
        return getName();
    }

    @Override
    public boolean isSystem()
    {
        // Only the admin and local databases count as system databases, and the comparison is
        // exact and case-sensitive.
        return dbName.equals(MongoConstants.SYSTEM_DB_ADMIN) || dbName.equals(MongoConstants.SYSTEM_DB_LOCAL);
    }
}
