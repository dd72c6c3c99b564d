// Stand-in for the host platform: what the result viewer holds of the last query: its execution trace.
package org.renranex.dbeaver.ui.controls.resultset;

import org.renranex.dbeaver.model.exec.DBCResultSet;
import org.renranex.dbeaver.model.exec.DBCResultSetTrace;
import org.renranex.dbeaver.model.exec.trace.DBCTrace;

public class ResultSetModel {

    private DBCTrace trace;

    /**
     * The trace of the result set last read; null when it had none.
     */
    public DBCTrace getTrace() {
        return trace;
    }

    /**
     * Keeps the trace of a result set that has one.
     */
    public void readTrace(DBCResultSet resultSet) {
        trace = resultSet instanceof DBCResultSetTrace ? ((DBCResultSetTrace) resultSet).getExecutionTrace() : null;
    }
}
