// Stand-in for the host platform: the trace of an execution.
package org.renranex.dbeaver.model.exec.trace;

public interface DBCTrace {
}
