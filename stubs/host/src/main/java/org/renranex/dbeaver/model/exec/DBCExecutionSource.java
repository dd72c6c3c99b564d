// Stand-in for the host platform: what a statement is executed for.
package org.renranex.dbeaver.model.exec;

public interface DBCExecutionSource {

    Object getDataContainer();

    DBCExecutionContext getExecutionContext();

    Object getSourceDescriptor();
}
