/*
 * Sends the whole query text to Redis as a Lua script through Jedis eval, with no keys or
 * arguments, and keeps the reply. A non-null reply is exposed by openResultSet as a
 * RedisResultSetSimple at the statement's offset; a null reply gives no result set.
 */
package com.renranex.dbeaver.ent.redis.exec;

import org.renranex.dbeaver.model.exec.DBCException;
import org.renranex.dbeaver.model.qm.QMUtils;

public class RedisEvalStatement extends RedisBaseStatement {

    protected Object result;

    public RedisEvalStatement(RedisSession session, String cmd) {
        super(session, cmd, 0, 0);
    }

    @Override
    public boolean executeStatement() throws DBCException {
        QMUtils.getDefaultHandler().handleStatementExecuteBegin(this);

        try {
            result = session.getJedis().eval(getQueryString());
            return result != null;
        } catch (Throwable e) {
            // The error is recorded here before the finally block reports the execute end with it.
            throw handleExecuteError(e);
        } finally {
            QMUtils.getDefaultHandler().handleStatementExecuteEnd(this, -1, executeError);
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
