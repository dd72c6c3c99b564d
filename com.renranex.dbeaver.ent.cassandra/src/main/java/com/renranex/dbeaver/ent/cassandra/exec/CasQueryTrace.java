/*
 * Exposes the driver's ExecutionInfo for one query as a DBCTrace, so the trace details of a result
 * can be handed to the generic trace API.
 */
package com.renranex.dbeaver.ent.cassandra.exec;

import com.datastax.driver.core.ExecutionInfo;

import org.renranex.dbeaver.model.exec.trace.DBCTrace;

public class CasQueryTrace implements DBCTrace {
    private final ExecutionInfo executionInfo;

    public CasQueryTrace(ExecutionInfo executionInfo) {
        this.executionInfo = executionInfo;
    }

    public ExecutionInfo getExecutionInfo() {
        return executionInfo;
    }

}
