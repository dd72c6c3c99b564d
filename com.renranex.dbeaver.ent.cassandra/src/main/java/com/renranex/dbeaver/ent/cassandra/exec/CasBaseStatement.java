/*
 * Carries the state and query-manager bookkeeping shared by the Cassandra statement types: the CQL
 * text, the owning session, the last driver result, the offset and limit, the timeout and any
 * execution error. Subclasses run the query and store the driver ResultSet in result.
 * openResultSet then wraps that result in a CasResultSet, which reads the offset back through
 * getOffset. While a query runs, its future is published in resultSetFuture so that cancelBlock
 * can abort it. The constructor reports the statement as opened to the query manager, and close
 * reports it as closed.
 */
package com.renranex.dbeaver.ent.cassandra.exec;

import com.datastax.driver.core.ExecutionInfo;
import com.datastax.driver.core.ResultSet;
import com.datastax.driver.core.ResultSetFuture;
import com.datastax.driver.core.Statement;

import java.util.List;

import org.renranex.code.NotNull;
import org.renranex.code.Nullable;
import org.renranex.dbeaver.DBException;
import org.renranex.dbeaver.Log;
import org.renranex.dbeaver.model.exec.DBCException;
import org.renranex.dbeaver.model.exec.DBCExecutionSource;
import org.renranex.dbeaver.model.exec.DBCResultSet;
import org.renranex.dbeaver.model.exec.DBCStatement;
import org.renranex.dbeaver.model.qm.QMUtils;
import org.renranex.utils.CommonUtils;

public abstract class CasBaseStatement implements DBCStatement {
    private static final Log log = Log.getLog(CasBaseStatement.class);
    
    protected final CasSession session;
    protected final String query;
    protected DBCExecutionSource source;
    /**
     * Stays null until an execution yields a result with rows or columns; openResultSet returns
     * null while it is null.
     */
    protected ResultSet result;
    /**
     * Recorded by handleExecuteError so that subclasses can pass the failure to
     * handleStatementExecuteEnd in their finally blocks.
     */
    protected Throwable executeError;
    /**
     * Number of leading rows that CasResultSet skips when it opens; limit is only stored and
     * returned by getLimit.
     */
    protected long offset;
    protected long limit;
    /**
     * Starts at -1, which getUpdateRowCount returns and close passes to the query manager.
     */
    protected int updateCount = -1;
    /**
     * In seconds; the shown subclasses treat zero or a negative value as "wait without a time
     * limit".
     */
    protected int statementTimeout;
    /**
     * Volatile because cancelBlock may run on another thread while executeStatement is blocked on
     * this future.
     */
    protected volatile ResultSetFuture resultSetFuture;

    protected CasBaseStatement(CasSession session, String query) {
        this.session = session;
        this.query = query;
        // Register statement in query manager
        QMUtils.getDefaultHandler().handleStatementOpen(this);
    }

    @NotNull
    @Override
    public CasSession getSession() {
        return session;
    }

    @Override
    public String getQueryString() {
        return query;
    }

    @Override
    public DBCExecutionSource getStatementSource() {
        return source;
    }

    @Override
    public void setStatementSource(@Nullable DBCExecutionSource source) {
        this.source = source;
    }

    @Override
    public void addToBatch() throws DBCException {
        throw new DBCException("Not implemented");
    }

    @Override
    public int[] executeStatementBatch() throws DBCException {
        throw new DBCException("Not implemented");
    }

    @Override
    public CasResultSet openResultSet() throws DBCException {
        // Builds a new CasResultSet on each call over the same driver result, or returns null when
        // there is nothing to read.
        if (result == null) {
            return null;
        }
        return new CasResultSet(this, result);
    }

    @Override
    public DBCResultSet openGeneratedKeysResultSet() throws DBCException {
        throw new DBCException("Not implemented");
    }

    @Override
    public int getUpdateRowCount() {
        return updateCount;
    }

    @Override
    public boolean nextResults() {
        return false;
    }

    @Override
    public void close() {
        QMUtils.getDefaultHandler().handleStatementClose(this, getUpdateRowCount());
    }

    @Override
    public void setLimit(long offset, long limit) throws DBCException {
        this.offset = offset;
        this.limit = limit;
    }

    @Nullable
    @Override
    public Throwable[] getStatementWarnings() throws DBCException {
        // Turns each driver warning string into a plain Exception; for example, two warnings give
        // a two-element array. Returns null when there is no result, no execution info or an empty
        // warning list.
        if (result != null) {
            ExecutionInfo executionInfo = result.getExecutionInfo();
            if (executionInfo != null && !CommonUtils.isEmpty(executionInfo.getWarnings())) {
                List<String> warnings = executionInfo.getWarnings();
                Throwable[] errors = new Throwable[warnings.size()];
                for (int i = 0; i < warnings.size(); i++) {
                    errors[i] = new Exception(warnings.get(i));
                }
                return errors;
            }
        }
        return null;
    }

    @Override
    public void cancelBlock() throws DBException {
        // Reads the volatile field once, so the null check and the cancel act on the same future
        // even if executeStatement clears the field in between.
        final ResultSetFuture future = resultSetFuture;
        if (future != null) {
            future.cancel(true);
        }
    }

    @Override
    public void setStatementTimeout(int timeoutSeconds) throws DBCException {
        this.statementTimeout = timeoutSeconds;
    }

    public long getOffset() {
        return offset;
    }

    public long getLimit() {
        return limit;
    }

    public abstract Statement getStatementImpl();

    /**
     * Stores the failure for later reporting and then returns it unchanged if it is already a
     * DBCException; any other throwable, such as a timeout, is wrapped with the session's data
     * source.
     */
    protected DBCException handleExecuteError(Throwable e) {
        this.executeError = e;

        if (e instanceof DBCException) {
            return (DBCException)e;
        } else {
            return new DBCException(e, session.getDataSource());
        }
    }

}
