/*
 * Reads the contents of one Redis key as a result set. Execution chooses a result-set class from
 * the key type: strings are fetched at once with GET, while lists, sets, sorted sets and hashes
 * get result sets that query Redis lazily as rows are read. openResultSet returns whatever
 * execution built, so it must be called after executeStatement.
 */
package com.renranex.dbeaver.ent.redis.exec;

import com.renranex.dbeaver.ent.redis.model.RedisKeyType;

import org.renranex.code.NotNull;
import org.renranex.dbeaver.Log;
import org.renranex.dbeaver.model.exec.DBCException;
import org.renranex.dbeaver.model.qm.QMUtils;

import redis.clients.jedis.Jedis;

/**
 * RedisKeyStatement
 */
public class RedisKeyStatement extends RedisBaseStatement {

    private static final Log log = Log.getLog(RedisKeyStatement.class);

    @NotNull
    private final RedisKeyType keyType;
    @NotNull
    private final String keyName;
    private RedisBaseResultSet resultSet;

    public RedisKeyStatement(@NotNull RedisSession redisSession, @NotNull String keyName, @NotNull RedisKeyType keyType, long offset, long limit) {
        // The SELECT text is only a readable query string for this statement; offset and limit are
        // stored in the base statement for the result sets to use.
        super(redisSession, "SELECT * FROM " + keyName, offset, limit);
        this.keyName = keyName;
        this.keyType = keyType;
    }

    @Override
    public boolean executeStatement() throws DBCException {
        QMUtils.getDefaultHandler().handleStatementExecuteBegin(this);

        Jedis jedis = session.getJedis();
        try {
            switch (keyType) {
                case none:
                // none and string share the GET path; for a missing key GET returns null, so the
                // simple result set gets a null value.
                case string:
                    this.resultSet = new RedisResultSetSimple(this, jedis.get(keyName), offset);
                    break;
                case list:
                    // Only the key name is kept here; elements are fetched one at a time by LINDEX
                    // when rows are read.
                    this.resultSet = new RedisResultSetList(this, keyName);
                    break;
                case set:
                    // Set, sorted-set and hash keys all use the cursor result set, which chooses
                    // SSCAN, ZSCAN or HSCAN from keyType when rows are read.
                    this.resultSet = new RedisResultSetCursor(this, keyName, keyType);
                    break;
                case zset:
                    this.resultSet = new RedisResultSetCursor(this, keyName, keyType);
                    break;
                case hash: {
                    this.resultSet = new RedisResultSetCursor(this, keyName, keyType);
                    break;
                }
            }
        } catch (Throwable e) {
            throw handleExecuteError(e);

        } finally {
            // Runs whether or not building the result set failed, so every begin event has a
            // matching end.
            QMUtils.getDefaultHandler().handleStatementExecuteEnd(
                this,
                -1,
                executeError);
        }
        return true;
    }

    @Override
    public RedisBaseResultSet openResultSet() throws DBCException {
        // Returns null if executeStatement has not run, or if the key type matched no case.
        return resultSet;
    }
}
