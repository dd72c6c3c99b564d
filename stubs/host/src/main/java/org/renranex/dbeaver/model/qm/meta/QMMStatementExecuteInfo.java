// Stand-in for the host platform: the query manager's record of one execution of a statement: its query, result and times.
package org.renranex.dbeaver.model.qm.meta;

import java.sql.SQLException;

import org.renranex.code.NotNull;

/**
 * Opens when the execution begins and closes when it ends; the fetch times are those of its result
 * set (0 when none was read).
 */
public class QMMStatementExecuteInfo extends QMMObject {

    private final QMMStatementInfo statement;
    private final String queryString;
    private long rowCount = -1;
    private int errorCode;
    private String errorMessage;
    private long fetchBeginTime;
    private long fetchEndTime;

    public QMMStatementExecuteInfo(@NotNull QMMStatementInfo statement, String queryString) {
        this.statement = statement;
        this.queryString = queryString;
    }

    /**
     * Closes the execution with its row count and error; an SQL error gives its code, other errors
     * only their message.
     */
    public void endExecution(long rows, Throwable error) {
        close();
        this.rowCount = rows;
        if (error != null) {
            this.errorCode = error instanceof SQLException ? ((SQLException) error).getErrorCode() : 0;
            this.errorMessage = error.getMessage() == null ? error.getClass().getName() : error.getMessage();
        }
    }

    public void beginFetch() {
        this.fetchBeginTime = System.currentTimeMillis();
    }

    /**
     * The rows read from the result set are the execution's row count.
     */
    public void endFetch(long rows) {
        this.fetchEndTime = System.currentTimeMillis();
        this.rowCount = rows;
    }

    @NotNull
    public QMMStatementInfo getStatement() {
        return statement;
    }

    public String getQueryString() {
        return queryString;
    }

    public long getRowCount() {
        return rowCount;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public long getFetchBeginTime() {
        return fetchBeginTime;
    }

    public long getFetchEndTime() {
        return fetchEndTime;
    }

    @Override
    public String toString() {
        return "execute " + queryString;
    }
}
