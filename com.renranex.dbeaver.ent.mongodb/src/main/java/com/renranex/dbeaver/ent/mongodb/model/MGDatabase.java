/*
 * Models one named database on a Mongo connection as a catalog node whose collections, stored
 * functions and users come from three lazily filled caches. On its first call, each cache's
 * getAllObjects queries the server, hands the list to setCache and returns the cached objects, and
 * later calls skip the query while the cache reports itself fully cached. All server access goes
 * through the connection client, which is taken from the data source's execution context. When
 * that client is null, a DBCException is thrown, so every load needs an open connection.
 * Collections are the catalog's children, and they are the only list that cacheStructure preloads.
 */
package com.renranex.dbeaver.ent.mongodb.model;

import com.renranex.dbeaver.ent.mongodb.MongoConstants;
import com.mongodb.BasicDBObject;
import com.mongodb.DB;
import com.mongodb.MongoClient;
import com.mongodb.client.FindIterable;
import com.mongodb.client.MongoDatabase;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.bson.Document;
import org.bson.types.Code;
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

public class MGDatabase implements DBSCatalog, DBPSaveableObject, DBPSystemObject
{
    private final MongoDataSource dataSource;
    private final String dbName;

    /**
     * Users are not stored in this database: they are read from the users collection of the admin
     * database, filtered to entries whose "db" field equals this database's name.
     */
    class UsersCache extends BasicObjectCache<MGDatabase, MGUser> {
        @NotNull
        @Override
        public List<MGUser> getAllObjects(@NotNull DBRProgressMonitor monitor, @Nullable MGDatabase database) throws DBException {
            // If the monitor is canceled partway through the loop, the users read so far are still
            // passed to setCache.
            if (!isFullyCached()) {
                List<MGUser> tmpUsers = new ArrayList<>();

                MongoClient client = dataSource.getExecutionContext().getClient();
                if (client == null) {
                    throw new DBCException("Not connected to Mongo");
                }
                MongoDatabase adminDB = client.getDatabase(MongoConstants.ADMIN_DATABASE_NAME);
                // When adminDB is null, setCache is not called, and the method falls through to
                // whatever is already cached.
                if (adminDB != null) {
                    FindIterable<Document> cursor = adminDB.getCollection(MongoConstants.SYSTEM_COL_USERS, Document.class)
                        .find(new BasicDBObject("db", getName()));
                    for (Document obj : cursor) {
                        // A document without a "user" field gives a user with a null name.
                        String user = (String) obj.get("user");
                        // Entries are attached to the database argument, not the enclosing
                        // instance; every caller in this class passes this.
                        tmpUsers.add(new MGUser(database, user));

                        if (monitor.isCanceled()) {
                            break;
                        }
                    }
                    setCache(tmpUsers);
                }
            }
            return getCachedObjects();
        }
    }

    class FunctionCache extends BasicObjectCache<MGDatabase, MGFunction> {
        @NotNull
        @Override
        public List<MGFunction> getAllObjects(@NotNull DBRProgressMonitor monitor, @Nullable MGDatabase database) throws DBException {
            if (!isFullyCached()) {
                List<MGFunction> tmpFunctions = new ArrayList<>();
                // getDatabase throws DBCException before any query runs when there is no client.
                FindIterable<Document> functions = getDatabase().getCollection(MongoConstants.SYSTEM_COL_JS, Document.class).find();
                for (Document doc : functions) {
                    String id = (String) doc.get(MongoConstants.ATTR_ID);
                    Object value = doc.get("value");
                    // The stored value may be a BSON Code object, whose source text is taken
                    // directly, or any other value, which is converted with CommonUtils.toString;
                    // every function is created as persisted.
                    tmpFunctions.add(new MGFunction(database, true, id, value instanceof Code ? ((Code) value).getCode() : CommonUtils.toString(value)));

                    if (monitor.isCanceled()) {
                        break;
                    }
                }
                setCache(tmpFunctions);
            }
            return getCachedObjects();
        }
    }

    class CollectionCache extends BasicObjectCache<MGDatabase, MGCollection> {
        @NotNull
        @Override
        public List<MGCollection> getAllObjects(@NotNull DBRProgressMonitor monitor, @Nullable MGDatabase database) throws DBException {
            if (!isFullyCached()) {
                List<MGCollection> tmpColl = new ArrayList<>();
                // Collection names come from the legacy DB API, while the function cache reads
                // through the newer MongoDatabase API.
                for (String name : getDB().getCollectionNames()) {
                    tmpColl.add(new MGCollection(database, name, true));
                    if (monitor.isCanceled()) {
                        break;
                    }
                }
                // As with the other caches, a canceled load still stores the partial list.
                setCache(tmpColl);
            }
            return getCachedObjects();
        }
    }

    private final CollectionCache collectionCache = new CollectionCache();
    private final FunctionCache functionCache = new FunctionCache();
    private final UsersCache userCache = new UsersCache();

    /**
     * Starts as true in the constructor; setPersisted lets callers mark a database that does not
     * yet exist on the server.
     */
    private boolean persisted;

    public MGDatabase(MongoDataSource dataSource, String dbName)
    {
        this.dataSource = dataSource;
        this.dbName = dbName;
        this.persisted = true;
    }

    public CollectionCache getCollectionCache()
    {
        return collectionCache;
    }

    @NotNull
    @Override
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
        // The parent is the data source's container rather than the data source itself.
        return dataSource.getContainer();
    }

    @Override
    public boolean isPersisted()
    {
        return persisted;
    }

    public void setPersisted(boolean persisted)
    {
        this.persisted = persisted;
    }

    @Association
    public Collection<MGCollection> getCollections(DBRProgressMonitor monitor) throws DBException
    {
        return collectionCache.getAllObjects(monitor, this);
    }

    @Override
    public Collection<MGCollection> getChildren(@NotNull DBRProgressMonitor monitor) throws DBException {
        return collectionCache.getAllObjects(monitor, this);
    }

    @Override
    public MGCollection getChild(@NotNull DBRProgressMonitor monitor, @NotNull String childName) throws DBException {
        // The lookup by name goes through the collection cache, which may first trigger the full
        // collection load.
        return collectionCache.getObject(monitor, this, childName);
    }

    @Override
    public Class<MGCollection> getChildType(@NotNull DBRProgressMonitor monitor) throws DBException {
        return MGCollection.class;
    }

    @Association
    public Collection<MGFunction> getFunctions(DBRProgressMonitor monitor) throws DBException
    {
        return functionCache.getAllObjects(monitor, this);
    }

    @Association
    public Collection<MGUser> getUsers(DBRProgressMonitor monitor) throws DBException {
        return userCache.getAllObjects(monitor, this);
    }

    /**
     * The scope argument is ignored: only collections are preloaded, while functions and users
     * stay lazy until first requested.
     */
    public void cacheStructure(@NotNull DBRProgressMonitor monitor, int scope) throws DBException
    {
        collectionCache.getAllObjects(monitor, this);
    }

    @NotNull
    public synchronized DB getDB() throws DBCException
    {
        MongoClient client = dataSource.getExecutionContext().getClient();
        if (client == null) {
            throw new DBCException("Not connected to Mongo");
        }
        return client.getDB(dbName);
    }

    @NotNull
    public synchronized MongoDatabase getDatabase() throws DBCException
    {
        MongoClient client = dataSource.getExecutionContext().getClient();
        if (client == null) {
            throw new DBCException("Not connected to Mongo");
        }
        return client.getDatabase(dbName);
    }

    @Override
    public String toString()
    {
        return getName();
    }

    @Override
    public boolean isSystem()
    {
        // Only the two database names from MongoConstants count as system databases, and the
        // comparison is exact and case-sensitive.
        return dbName.equals(MongoConstants.SYSTEM_DB_ADMIN) || dbName.equals(MongoConstants.SYSTEM_DB_LOCAL);
    }
}
