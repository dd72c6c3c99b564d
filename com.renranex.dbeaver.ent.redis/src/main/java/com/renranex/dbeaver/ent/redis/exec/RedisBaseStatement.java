/*
 * Shared base for Redis statements: holds the session, query text, offset/limit and the last
 * execution error, and reports the statement's lifecycle to the query manager. The constructor
 * announces the open and close announces the close, so every constructed statement should be
 * closed. Subclasses run their command in executeStatement and pass failures through
 * handleExecuteError, which records the error for the execute-end notification. Batches and
 * generated keys are refused with a DBCException.
 */
package com.renranex.dbeaver.ent.redis.exec;

import org.renranex.code.NotNull;
import org.renranex.code.Nullable;
import org.renranex.dbeaver.DBException;
import org.renranex.dbeaver.Log;
import org.renranex.dbeaver.model.exec.DBCException;
import org.renranex.dbeaver.model.exec.DBCExecutionSource;
import org.renranex.dbeaver.model.exec.DBCResultSet;
import org.renranex.dbeaver.model.exec.DBCStatement;
import org.renranex.dbeaver.model.qm.QMUtils;

public abstract class RedisBaseStatement implements DBCStatement {
    private static final Log log = Log.getLog(RedisBaseStatement.class);

    protected final RedisSession session;
    protected final String query;
    protected DBCExecutionSource source;
    protected Throwable executeError;
    protected long offset;
    protected long limit;
    /**
     * Starts at -1, which getUpdateRowCount reports and close passes to the query manager.
     */
    protected int updateCount = -1;

    protected RedisBaseStatement(RedisSession session, String query, long offset, long limit) {
        this.session = session;
        this.query = query;
        this.offset = offset;
        this.limit = limit;

        // Registered here, so the query manager sees the statement as soon as any subclass
        // constructor calls super.
        QMUtils.getDefaultHandler().handleStatementOpen(this);
    }

    @NotNull
    @Override
    public RedisSession getSession() {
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
    public DBCResultSet openGeneratedKeysResultSet() throws DBCException {
        throw new DBCException("Not implemented");
    }

    @Override
    public int getUpdateRowCount() {
        return updateCount;
    }

    /**
     * Each Redis statement yields a single result, so there is never a next one.
     */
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
        // Overwrites the constructor's values; subclasses read offset when building their result
        // set.
        this.offset = offset;
        this.limit = limit;
    }

    @Nullable
    @Override
    public Throwable[] getStatementWarnings() throws DBCException {
        return null;
    }

    @Override
    public void cancelBlock() throws DBException {

    }

    @Override
    public void setStatementTimeout(int timeoutSeconds) throws DBCException {
    }

    public long getOffset() {
        return offset;
    }

    public long getLimit() {
        return limit;
    }

    /**
     * Stores the error before converting it so the finally block in executeStatement can report
     * it; a DBCException passes through unchanged, any other throwable is wrapped with this
     * session's data source.
     */
    protected DBCException handleExecuteError(Throwable error) {
        this.executeError = error;
        if (error instanceof DBCException) {
            return (DBCException) error;
        }
        return new DBCException(error, session.getDataSource());
    }
}
