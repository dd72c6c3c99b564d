// Stand-in for the host platform: the plain execution source.
package org.renranex.dbeaver.model.impl;

import org.renranex.dbeaver.model.exec.DBCExecutionContext;
import org.renranex.dbeaver.model.exec.DBCExecutionSource;

/**
 * Holds the data container, execution context and descriptor passed to its constructor and returns
 * each one through its getter.
 */
public class AbstractExecutionSource implements DBCExecutionSource {

    private final Object dataContainer;
    private final DBCExecutionContext executionContext;
    private final Object descriptor;

    public AbstractExecutionSource(Object dataContainer, DBCExecutionContext executionContext, Object descriptor) {
        this.dataContainer = dataContainer;
        this.executionContext = executionContext;
        this.descriptor = descriptor;
    }

    @Override
    public Object getDataContainer() {
        return dataContainer;
    }

    @Override
    public DBCExecutionContext getExecutionContext() {
        return executionContext;
    }

    @Override
    public Object getSourceDescriptor() {
        return descriptor;
    }
}
