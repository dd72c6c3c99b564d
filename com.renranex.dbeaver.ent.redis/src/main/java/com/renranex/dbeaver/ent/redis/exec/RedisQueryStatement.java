/*
 * Runs the query text as a Lua script through EVAL and exposes the single returned value as a
 * one-row result. Execution reports true only when the script returned a non-null value, and in
 * that case openResultSet wraps that value; otherwise it returns no result set.
 */
package com.renranex.dbeaver.ent.redis.exec;

import org.renranex.dbeaver.model.exec.DBCException;
import org.renranex.dbeaver.model.qm.QMUtils;

/**
 * RedisQueryStatement
 */
public class RedisQueryStatement extends RedisBaseStatement {

    protected Object result;

    public RedisQueryStatement(RedisSession session, String sqlQuery) {
        // Offset and limit are both 0, since a script returns one value.
        super(session, sqlQuery, 0, 0);
    }

    @Override
    public boolean executeStatement() throws DBCException {
        QMUtils.getDefaultHandler().handleStatementExecuteBegin(this);

        try {
            result = session.getJedis().eval(getQueryString());
            // A null return from EVAL makes this false and leaves openResultSet with nothing to
            // return.
            return result != null;
        } catch (Throwable e) {
            throw handleExecuteError(e);

        } finally {
            QMUtils.getDefaultHandler().handleStatementExecuteEnd(
                this,
                -1,
                executeError);
        }
    }

    @Override
    public RedisBaseResultSet openResultSet() throws DBCException {
        if (result == null) {
            return null;
        }
        return new RedisResultSetSimple(this, result, offset);
    }
}
