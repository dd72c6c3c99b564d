// Stand-in for the host platform: a result set that carries the trace of its execution.
package org.renranex.dbeaver.model.exec;

import org.renranex.dbeaver.model.exec.trace.DBCTrace;

public interface DBCResultSetTrace {

    DBCTrace getExecutionTrace();
}
