/*
 * Runs a prepared CQL statement through one BoundStatement that is created when the object is
 * built. Tracing is enabled on it. Callers can set bind values through getBoundStatement before
 * calling executeStatement, which sends the statement asynchronously and then blocks for the
 * result, honouring the timeout.
 */
package com.renranex.dbeaver.ent.cassandra.exec;

import com.datastax.driver.core.BoundStatement;
import com.datastax.driver.core.PreparedStatement;
import com.datastax.driver.core.Statement;

import java.util.concurrent.TimeUnit;

import org.renranex.dbeaver.Log;
import org.renranex.dbeaver.model.exec.DBCException;
import org.renranex.dbeaver.model.qm.QMUtils;

public class CasPreparedStatement extends CasBaseStatement {

    private static final Log log = Log.getLog(CasPreparedStatement.class);

    private final PreparedStatement statement;
    private final BoundStatement boundStatement;

    public CasPreparedStatement(CasSession session, PreparedStatement statement) {
        super(session, statement.getQueryString());
        this.statement = statement;
        // bind() with no arguments leaves the variables unset, so callers fill them in through
        // getBoundStatement.
        this.boundStatement = statement.bind();
        this.boundStatement.enableTracing();
    }

    public PreparedStatement getStatement() {
        return statement;
    }

    public BoundStatement getBoundStatement() {
        return boundStatement;
    }

    @Override
    public boolean executeStatement() throws DBCException {
        QMUtils.getDefaultHandler().handleStatementExecuteBegin(this);
        try {
            // The future is published before blocking so that cancelBlock can abort this call.
            resultSetFuture = this.session.getImpl().executeAsync(boundStatement);
            try {
                // Execute
                if (statementTimeout > 0) {
                    // With timeout
                    result = resultSetFuture.get(statementTimeout, TimeUnit.SECONDS);
                } else {
                    // no timeout
                    result = resultSetFuture.get();
                }
            } finally {
                // Cleared whether get succeeds or throws, so a later cancelBlock does nothing.
                resultSetFuture = null;
            }
            return result != null;
        } catch (Throwable e) {
            throw handleExecuteError(e);
        } finally {
            // Runs on success and on failure; on failure, executeError has already been set by
            // handleExecuteError in the catch.
            QMUtils.getDefaultHandler().handleStatementExecuteEnd(this, -1, executeError);
        }
    }

    @Override
    public Statement getStatementImpl() {
        return boundStatement;
    }

}
