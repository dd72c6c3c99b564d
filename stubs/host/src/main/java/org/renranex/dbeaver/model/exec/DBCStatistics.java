// Stand-in for the host platform: what an execution did: rows, times, statements.
package org.renranex.dbeaver.model.exec;

public class DBCStatistics {

    /**
     * Settable only in this stub; the platform's class also has getRowsFetched and getFetchTime.
     */
    private long rowsFetched;
    private long fetchTime;
    private long statementsCount;
    private String queryText;
    private long rowsUpdated;

    public void setRowsFetched(long rowsFetched) {
        this.rowsFetched = rowsFetched;
    }

    public void setFetchTime(long fetchTime) {
        this.fetchTime = fetchTime;
    }

    public long getStatementsCount() {
        return statementsCount;
    }

    public void setStatementsCount(long statementsCount) {
        this.statementsCount = statementsCount;
    }

    public String getQueryText() {
        return queryText;
    }

    public void setQueryText(String queryText) {
        this.queryText = queryText;
    }

    public long getRowsUpdated() {
        return rowsUpdated;
    }

    public void setRowsUpdated(long rowsUpdated) {
        this.rowsUpdated = rowsUpdated;
    }
}
