/*
 * Session that holds one pooled Jedis connection from its execution context for its whole life and
 * turns query text into a statement. The constructor borrows the connection and switches it to the
 * data source's default database, and close gives it back. prepareStatement classifies the trimmed
 * text in this order: text matching the SQL pattern becomes a query statement; a brace block or
 * BEGIN…END block becomes an eval statement with its wrapper removed; a first word found in the
 * known-command list becomes a command statement; anything else is evaluated as a script.
 */
package com.renranex.dbeaver.ent.redis.exec;

import com.renranex.dbeaver.ent.model.NoSQLConstants;
import com.renranex.dbeaver.ent.redis.RedisUtils;
import com.renranex.dbeaver.ent.redis.model.RedisDataSource;

import java.util.Locale;

import org.renranex.code.NotNull;
import org.renranex.dbeaver.DBException;
import org.renranex.dbeaver.Log;
import org.renranex.dbeaver.model.exec.DBCException;
import org.renranex.dbeaver.model.exec.DBCExecutionPurpose;
import org.renranex.dbeaver.model.exec.DBCStatement;
import org.renranex.dbeaver.model.exec.DBCStatementType;
import org.renranex.dbeaver.model.impl.AbstractSession;
import org.renranex.dbeaver.model.runtime.DBRProgressMonitor;

import redis.clients.jedis.Jedis;

/**
 * Redis session
 */
public class RedisSession extends AbstractSession {

    private static final Log log = Log.getLog(RedisSession.class);

    private final RedisExecutionContext executionContext;
    private Jedis jedis;

    public RedisSession(DBRProgressMonitor monitor, DBCExecutionPurpose purpose, String taskTitle, RedisExecutionContext context) {
        super(monitor, purpose, taskTitle);
        this.executionContext = context;

        // Each session holds one pooled connection until close(), on the default database.
        jedis = context.getJedisPool().getResource();
        // SELECT is skipped when there is no default database, for example before the data source
        // is initialized or when the default id has no matching keyspace entry.
        if (getDataSource().getDefaultObject() != null) {
            jedis.select(getDataSource().getDefaultObject().getId());
        }
    }

    public Jedis getJedis() {
        return jedis;
    }

    @NotNull
    @Override
    public RedisExecutionContext getExecutionContext() {
        return executionContext;
    }

    @NotNull
    @Override
    public RedisDataSource getDataSource() {
        return executionContext.getDataSource();
    }

    @NotNull
    @Override
    public DBCStatement prepareStatement(@NotNull DBCStatementType type, @NotNull String query, boolean scrollable, boolean updatable, boolean returnGeneratedKeys) throws DBCException {
        // Trimming first lets the brace and BEGIN checks, and the wrapper stripping, see the real
        // first and last characters.
        query = query.trim();
        if (NoSQLConstants.SQL_PATTERN.matcher(query).matches()) {
            return new RedisQueryStatement(this, query);
        } else if (query.startsWith("{") || query.toUpperCase(Locale.ENGLISH).startsWith("BEGIN")) {
            // Script block
            if (query.startsWith("{")) {
                // Drops the first and last characters: "{return 1}" becomes "return 1".
                query = query.substring(1, query.length() - 1);
            } else {
                // BEGIN - END
                query = query.substring("BEGIN".length(), query.length() - "END".length()).trim();
            }
            return new RedisEvalStatement(this, query);
        } else {
            // Splits on single spaces, so arguments cannot contain spaces and repeated spaces
            // produce empty tokens. items[0] is lower-cased with Locale.ENGLISH only for the
            // lookup; the tokens passed on keep their case.
            String[] items = query.split(" ");
            if (RedisUtils.isCommand(items[0].toLowerCase(Locale.ENGLISH))) {
                return new RedisCommandStatement(this, items);
            } else {
                // Not a known command - evaluate as a script
                return new RedisEvalStatement(this, query);
            }
        }
    }

    /**
     * No-op, so a running command cannot be cancelled and runs until it returns.
     */
    @Override
    public void cancelBlock() throws DBException {

    }

    @Override
    public void close() {
        try {
            // Closing a pooled Jedis returns it to the pool. Errors are only logged so that
            // super.close() still runs.
            jedis.close();
        } catch (Exception e) {
            log.error(e);
        }
        super.close();
    }

}
