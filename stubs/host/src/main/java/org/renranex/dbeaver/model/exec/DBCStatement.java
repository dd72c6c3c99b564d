// Stand-in for the host platform: a prepared statement of a session.
package org.renranex.dbeaver.model.exec;

import org.renranex.code.NotNull;
import org.renranex.code.Nullable;
import org.renranex.dbeaver.model.runtime.DBRBlockingObject;

public interface DBCStatement extends DBRBlockingObject, AutoCloseable {

    @NotNull
    DBCSession getSession();

    String getQueryString();

    DBCExecutionSource getStatementSource();

    void setStatementSource(@Nullable DBCExecutionSource source);

    /**
     * Returns true when the statement has a result set to open.
     */
    boolean executeStatement() throws DBCException;

    void addToBatch() throws DBCException;

    int[] executeStatementBatch() throws DBCException;

    DBCResultSet openResultSet() throws DBCException;

    DBCResultSet openGeneratedKeysResultSet() throws DBCException;

    int getUpdateRowCount();

    boolean nextResults() throws DBCException;

    void setLimit(long offset, long limit) throws DBCException;

    @Nullable
    Throwable[] getStatementWarnings() throws DBCException;

    void setStatementTimeout(int timeoutSeconds) throws DBCException;

    @Override
    void close();
}
