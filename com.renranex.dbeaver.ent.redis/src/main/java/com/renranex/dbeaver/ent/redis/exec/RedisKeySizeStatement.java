/*
 * Counts the elements stored under one Redis key and exposes that count as a single-row result.
 * Execution picks the Redis length command that matches the key type, stores the number in
 * keySize, and openResultSet wraps that number in a simple result set. The query manager is told
 * when execution begins and when it ends.
 */
package com.renranex.dbeaver.ent.redis.exec;

import com.renranex.dbeaver.ent.redis.model.RedisKeyType;

import org.renranex.code.NotNull;
import org.renranex.dbeaver.Log;
import org.renranex.dbeaver.model.exec.DBCException;
import org.renranex.dbeaver.model.qm.QMUtils;

import redis.clients.jedis.Jedis;

/**
 * RedisKeySizeStatement
 */
public class RedisKeySizeStatement extends RedisBaseStatement {

    private static final Log log = Log.getLog(RedisKeySizeStatement.class);

    @NotNull
    private final String keyName;
    @NotNull
    private final RedisKeyType keyType;
    private long keySize;

    public RedisKeySizeStatement(@NotNull RedisSession redisSession, @NotNull String keyName, @NotNull RedisKeyType keyType) {
        // The SQL-like text is only the statement's query string; it is never sent to Redis.
        // Offset 0 and limit 1 describe the single row that carries the count.
        super(redisSession, "SELECT count(*) FROM " + keyName, 0, 1);
        this.keyName = keyName;
        this.keyType = keyType;
    }

    @Override
    public boolean executeStatement() throws DBCException {
        QMUtils.getDefaultHandler().handleStatementExecuteBegin(this);

        Jedis jedis = session.getJedis();
        try {
            // A key type with no case here leaves keySize at its earlier value, which is 0 on a
            // new statement.
            switch (keyType) {
                case string:
                    // A string key holds one value, so it counts as one.
                    keySize = 1;
                    break;
                case list:
                    keySize = jedis.llen(keyName);
                    break;
                case set:
                    keySize = jedis.scard(keyName);
                    break;
                case zset:
                    // Counts the sorted set's members with ZCOUNT over the full finite double
                    // range instead of a cardinality call.
                    keySize = jedis.zcount(keyName, -Double.MAX_VALUE, Double.MAX_VALUE);
                    break;
                case hash: {
                    keySize = jedis.hlen(keyName);
                    break;
                }
            }
        } catch (Throwable e) {
            throw handleExecuteError(e);

        } finally {
            // Runs on success and on failure, passing -1 for the update count and whatever
            // executeError holds.
            QMUtils.getDefaultHandler().handleStatementExecuteEnd(
                this,
                -1,
                executeError);
        }
        return true;
    }

    @Override
    public RedisBaseResultSet openResultSet() throws DBCException {
        // Read this after executeStatement; before that it returns a result for the default count
        // of 0.
        return new RedisResultSetSimple(this, keySize, offset);
    }

    public long getKeySize() {
        return keySize;
    }
}
