/*
 * Opens and tracks Redis execution contexts over the data source's Jedis connection pool. connect
 * checks that the server answers a ping, runs the standard context bootstrap, and only then
 * registers the context with the data source; close removes it again. Sessions opened here are
 * RedisSession objects bound to this context, and all Redis access goes through the pool that
 * getJedisPool takes from the data source. isConnected and invalidateContext return fixed answers,
 * so liveness is checked only by the explicit ping in isContextAlive.
 */
package com.renranex.dbeaver.ent.redis.exec;

import com.renranex.dbeaver.ent.redis.model.RedisDataSource;

import org.renranex.code.NotNull;
import org.renranex.code.Nullable;
import org.renranex.dbeaver.DBException;
import org.renranex.dbeaver.model.exec.DBCException;
import org.renranex.dbeaver.model.exec.DBCExecutionContext;
import org.renranex.dbeaver.model.exec.DBCExecutionPurpose;
import org.renranex.dbeaver.model.exec.DBExecUtils;
import org.renranex.dbeaver.model.impl.AbstractExecutionContext;
import org.renranex.dbeaver.model.runtime.DBRProgressMonitor;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;

/**
 * Redis execution context
 */
public class RedisExecutionContext extends AbstractExecutionContext<RedisDataSource> {

    public RedisExecutionContext(RedisDataSource dataSource, String purpose) {
        super(dataSource, purpose);
    }

    /**
     * Connects with no transaction settings; both arguments are passed on as null to the full
     * overload.
     */
    public void connect(DBRProgressMonitor monitor) throws DBCException {
        connect(monitor, null, null);
    }

    public void connect(DBRProgressMonitor monitor, Boolean transactionsEnable, @Nullable Integer transactionIsolation) throws DBCException
    {
        // The initiation is closed in the finally block, so it ends whether the ping, the
        // bootstrap or the registration fails.
        DBExecUtils.startContextInitiation(this);
        try {
            monitor.subTask("Open redis session");
            // The pooled connection is borrowed only for the ping, and try-with-resources closes
            // it at once, which hands it back to the pool.
            try (Jedis jedis = getJedisPool().getResource()) {
                // Ping to check connectivity
                jedis.ping();
            }
            super.initContextBootstrap(monitor, true);

            // Registration comes after the ping and the bootstrap, so a context whose server did
            // not answer is never added to the data source.
            dataSource.addExecutionContext(this);
        } catch (Exception ex) {
            // Every failure, including runtime errors from Jedis, reaches the caller as one
            // DBCException tied to the data source.
            throw new DBCException(ex, dataSource);
        } finally {
            DBExecUtils.finishContextInitiation(this);
        }
    }

    @NotNull
    @Override
    public RedisSession openSession(@NotNull DBRProgressMonitor monitor, @NotNull DBCExecutionPurpose purpose, @NotNull String taskTitle) {
        return new RedisSession(monitor, purpose, taskTitle, this);
    }

    /**
     * Borrows a pooled connection and pings it; any Throwable, including a failure to get a
     * connection, becomes a DBException.
     */
    public void isContextAlive(DBRProgressMonitor monitor) throws DBException {
        try (Jedis jedis = getJedisPool().getResource()) {
            // Ping to check connectivity
            jedis.ping();
        } catch (Throwable e) {
            throw new DBException("Error pinging Redis", e);
        }
    }

    @Override
    public boolean isConnected() {
        // Returns true whatever the server state.
        return true;
    }

    @NotNull
    @Override
    public DBCExecutionContext.InvalidateResult invalidateContext(@NotNull DBRProgressMonitor monitor) throws DBException {
        // Reports RECONNECTED without doing any work.
        return DBCExecutionContext.InvalidateResult.RECONNECTED;
    }

    @Override
    public void close() {
        // The lock on this context covers both steps, so unregistering and closing happen
        // together.
        synchronized (this) {
            dataSource.removeExecutionContext(this);
            super.closeContext();
        }
    }

    /**
     * Package-private accessor for the pool, which belongs to the data source and is shared by all
     * its contexts.
     */
    JedisPool getJedisPool() {
        return dataSource.getJedisPool();
    }

}
