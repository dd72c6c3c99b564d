/*
 * Runs ad hoc CQL text as a SimpleStatement at consistency level ONE with tracing enabled.
 * executeStatement sends the statement asynchronously, blocks for the result within the timeout,
 * and keeps the result only if it has columns. Callers can therefore use the boolean return value,
 * or a null from openResultSet, to tell queries that return rows from statements that return
 * nothing.
 */
package com.renranex.dbeaver.ent.cassandra.exec;

import com.datastax.driver.core.ColumnDefinitions;
import com.datastax.driver.core.ConsistencyLevel;
import com.datastax.driver.core.SimpleStatement;
import com.datastax.driver.core.Statement;

import java.util.concurrent.TimeUnit;

import org.renranex.dbeaver.Log;
import org.renranex.dbeaver.model.exec.DBCException;
import org.renranex.dbeaver.model.qm.QMUtils;

public class CasSimpleStatement extends CasBaseStatement {
    private static final Log log = Log.getLog(CasSimpleStatement.class);
    /**
     * Built once in the constructor, and the same instance is sent on every execution.
     */
    private Statement builtStatement;

    public CasSimpleStatement(CasSession session, String query) {
        super(session, query);
        this.builtStatement = new SimpleStatement(query);
        // ONE means that a single replica's response is enough for each read or write.
        this.builtStatement.setConsistencyLevel(ConsistencyLevel.ONE);
        this.builtStatement.enableTracing();
    }

    @Override
    public Statement getStatementImpl() {
        return builtStatement;
    }

    @Override
    public boolean executeStatement() throws DBCException {
        QMUtils.getDefaultHandler().handleStatementExecuteBegin(this);
        try {
            // The future is published so that cancelBlock on another thread can cancel the request
            // while get blocks.
            resultSetFuture = this.session.getImpl().executeAsync(builtStatement);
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
                // Cleared even when get throws, so cancelBlock has no stale future to cancel.
                resultSetFuture = null;
            }

            // No columns means the statement produced no result set
            ColumnDefinitions columnDefinitions = result.getColumnDefinitions();
            // A null or zero-size column list both count as "no result", so the method returns
            // false and openResultSet returns null.
            if (columnDefinitions == null || columnDefinitions.size() == 0) {
                result = null;
            }
            return result != null;

        } catch (Throwable e) {
            throw handleExecuteError(e);
        } finally {
            // On a failed run, executeError is set before this runs, because handleExecuteError is
            // evaluated in the catch before the finally block.
            QMUtils.getDefaultHandler().handleStatementExecuteEnd(this, -1, executeError);
        }

    }
}
