/*
 * Root model object for one Redis connection. The constructor builds a JedisPool from the
 * connection settings and connects the main execution context; a failure there closes the pool and
 * aborts. initialize must run afterwards: it creates the info object, lists databases from INFO
 * keyspace, and records the connection's current database number as the default. The default is
 * stored as a number in defaultDatabase and resolved by matching RedisDatabase ids.
 * setDefaultObject changes that number and fires selection events. Sessions read it through
 * getDefaultObject to decide which database to SELECT.
 */
package com.renranex.dbeaver.ent.redis.model;

import com.renranex.dbeaver.ent.redis.RedisUtils;
import com.renranex.dbeaver.ent.redis.exec.RedisExecutionContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.Platform;
import org.renranex.code.NotNull;
import org.renranex.dbeaver.DBException;
import org.renranex.dbeaver.model.DBPDataSource;
import org.renranex.dbeaver.model.DBPDataSourceContainer;
import org.renranex.dbeaver.model.DBPDataSourceInfo;
import org.renranex.dbeaver.model.DBUtils;
import org.renranex.dbeaver.model.connection.DBPConnectionConfiguration;
import org.renranex.dbeaver.model.exec.DBCException;
import org.renranex.dbeaver.model.exec.DBCExecutionContext;
import org.renranex.dbeaver.model.exec.DBCSession;
import org.renranex.dbeaver.model.meta.Association;
import org.renranex.dbeaver.model.runtime.DBRProgressMonitor;
import org.renranex.dbeaver.model.sql.SQLDataSource;
import org.renranex.dbeaver.model.sql.SQLDialect;
import org.renranex.dbeaver.model.struct.DBSObject;
import org.renranex.dbeaver.model.struct.DBSObjectContainer;
import org.renranex.dbeaver.model.struct.DBSObjectSelector;
import org.renranex.utils.CommonUtils;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.JedisPoolConfig;

public class RedisDataSource implements DBPDataSource, SQLDataSource, DBSObjectContainer, DBSObject, DBSObjectSelector {

    @NotNull
    private final DBPDataSourceContainer container;
    /**
     * Owned here: it is closed by close() or when the main context fails to connect.
     */
    @NotNull
    private final JedisPool jedisPool;
    @NotNull
    private RedisExecutionContext executionContext;
    /**
     * Only contexts passed to addExecutionContext appear here; getAllContexts returns a snapshot
     * array of them.
     */
    @NotNull
    List<RedisExecutionContext> allContexts = new ArrayList<>();

    private List<RedisDatabase> databases;
    /**
     * Null until initialize. After that it holds the database index last read from the server or
     * set by setDefaultObject.
     */
    private Long defaultDatabase;
    private RedisDataSourceInfo info;

    public RedisDataSource(DBRProgressMonitor monitor, @NotNull DBPDataSourceContainer container)
        throws DBCException
    {
        this.container = container;

        DBPConnectionConfiguration connectionInfo = container.getActualConnectionConfiguration();
        String host = connectionInfo.getHostName();
        String port = connectionInfo.getHostPort();
        // Timeouts come from connection properties, with 10000 ms for connect and 100000 ms for
        // socket reads as the fallback values.
        int connectTimeout = CommonUtils.toInt(
            connectionInfo.getProperty("@dbeaver-redis.timeout.connect"),
            10000);
        int socketTimeout = CommonUtils.toInt(
            connectionInfo.getProperty("@dbeaver-redis.timeout.socket"),
            100000);
        String password = connectionInfo.getUserPassword();
        // An empty password is treated as no password by passing null to the pool.
        if (CommonUtils.isEmpty(password)) {
            password = null;
        }
        JedisPoolConfig config = new JedisPoolConfig();

        // Integer.parseInt throws here if the port is blank or not numeric, before any connection
        // exists. Pool connections start on database 0 and carry the product id as their client
        // name.
        jedisPool = new JedisPool(
            config,
            host,
            Integer.parseInt(port),
            connectTimeout,
            socketTimeout,
            password,
            0,
            Platform.getProduct().getId());
        // The main context connects inside the constructor, so a connection failure closes the
        // pool and aborts creating the data source.
        executionContext = new RedisExecutionContext(this, "Main Redis Connection");
        try {
            executionContext.connect(monitor);
        } catch (DBCException e) {
            jedisPool.close();
            throw e;
        }
    }

    @NotNull
    public JedisPool getJedisPool() {
        return jedisPool;
    }

    @Override
    public SQLDialect getSQLDialect() {
        return RedisSQLDialect.INSTANCE;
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

    @Override
    public void initialize(@NotNull DBRProgressMonitor monitor) throws DBException {
        // Info is created here rather than in the constructor, so getInfo returns null until
        // initialize has run.
        info = new RedisDataSourceInfo(this);

        databases = new ArrayList<>();
        // INFO keyspace lists only databases that hold keys, so empty databases get no
        // RedisDatabase. The order follows the map that parseInfo returns.
        try (Jedis db = jedisPool.getResource()){
            Map<String, String> keyspaceMap = RedisUtils.parseInfo(db.info("keyspace"));
            for (Map.Entry<String, String> entry : keyspaceMap.entrySet()) {
                databases.add(new RedisDatabase(this, entry.getKey()));
            }
            defaultDatabase = db.getDB();
        }
    }

    @Override
    @NotNull
    public DBCExecutionContext getDefaultContext(boolean meta) {
        return executionContext;
    }

    @NotNull
    @Override
    public DBCExecutionContext[] getAllContexts() {
        return allContexts.toArray(new DBCExecutionContext[allContexts.size()]);
    }

    @NotNull
    @Override
    public DBCExecutionContext openIsolatedContext(@NotNull DBRProgressMonitor monitor, @NotNull String purpose) throws DBException {
        // The new context is connected and handed back to the caller, who must close it. It is not
        // added to allContexts here.
        RedisExecutionContext context = new RedisExecutionContext(this, purpose);
        context.connect(monitor);
        return context;
    }

    public void addExecutionContext(RedisExecutionContext context) {
        allContexts.add(context);
    }

    public void removeExecutionContext(RedisExecutionContext context) {
        allContexts.remove(context);
    }

    @Override
    public void close() {
        // The main context is closed before the pool it draws connections from.
        synchronized (this) {
            executionContext.close();
            jedisPool.close();
        }
    }

    @Override
    public String getDescription() {
        return null;
    }

    @Override
    public DBSObject getParentObject() {
        return container;
    }

    @Override
    public @NotNull
    DBPDataSource getDataSource() {
        return this;
    }

    @Override
    public @NotNull
    String getName() {
        return container.getName();
    }

    @Override
    public boolean isPersisted() {
        return true;
    }

    @Association
    public List<RedisDatabase> getDatabases() {
        return databases;
    }

    @Override
    public Collection<? extends DBSObject> getChildren(@NotNull DBRProgressMonitor monitor) throws DBException {
        return databases;
    }

    @Override
    public RedisDatabase getChild(@NotNull DBRProgressMonitor monitor, @NotNull String name) throws DBException {
        return DBUtils.findObject(databases, name);
    }

    @Override
    public Class<? extends DBSObject> getChildType(@NotNull DBRProgressMonitor monitor) throws DBException {
        return RedisDatabase.class;
    }

    @Override
    public void cacheStructure(@NotNull DBRProgressMonitor monitor, int scope) throws DBException {

    }

    public String getKeyDivider() {
        // Read from getConnectionConfiguration, not from the actual configuration used in the
        // constructor. ":" is the fallback when the property is empty.
        String divider = (String) getContainer().getConnectionConfiguration().getProperty("@dbeaver-redis.key.divider");

        if (!CommonUtils.isEmpty(divider)) {
            return divider;
        }
        return ":";
    }

    @Override
    public boolean supportsDefaultChange() {
        return true;
    }

    @Override
    public RedisDatabase getDefaultObject() {
        for (RedisDatabase database : getDatabases()) {
            // The null check has to come before the long/int comparison, which unboxes
            // defaultDatabase. The result is null when no listed database has that id, for example
            // when the default database is empty.
            if (defaultDatabase != null && database.getId() == defaultDatabase) {
                return database;
            }
        }
        return null;
    }

    @Override
    public void setDefaultObject(@NotNull DBRProgressMonitor monitor, @NotNull DBSObject object) throws DBException {
        final RedisDatabase oldSelectedEntity = getDefaultObject();
        {
            RedisDatabase newDefDatabase = (RedisDatabase) object;
            // Runs SELECT on a borrowed connection, mainly to make the server reject an unknown
            // index before defaultDatabase changes. Open sessions keep their current database; new
            // RedisSessions select the new one.
            try (Jedis db = jedisPool.getResource()){
                db.select(newDefDatabase.getId());
            }
            defaultDatabase = (long) newDefDatabase.getId();
        }
        // Send notifications
        if (oldSelectedEntity != null) {
            // The old default is deselected before the new one is announced.
            DBUtils.fireObjectSelect(oldSelectedEntity, false);
        }
        DBUtils.fireObjectSelect(object, true);
    }

    @Override
    public boolean refreshDefaultObject(@NotNull DBCSession session) throws DBException {
        // Always false: the default is never re-read from a session.
        return false;
    }

}
