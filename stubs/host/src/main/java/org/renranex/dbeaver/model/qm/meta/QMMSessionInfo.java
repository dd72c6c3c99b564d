// Stand-in for the host platform: the query manager's record of an execution context (one connection) of a data source.
package org.renranex.dbeaver.model.qm.meta;

import org.renranex.code.NotNull;
import org.renranex.dbeaver.model.DBPDataSourceContainer;
import org.renranex.dbeaver.model.connection.DBPConnectionConfiguration;
import org.renranex.dbeaver.model.exec.DBCExecutionContext;

public class QMMSessionInfo extends QMMObject {

    private final String containerId;
    private final String containerName;
    private final String driverId;
    private final DBPConnectionConfiguration connectionConfiguration;
    private final String contextName;
    private QMMTransactionInfo transaction;

    public QMMSessionInfo(@NotNull DBCExecutionContext context) {
        DBPDataSourceContainer container = context.getDataSource().getContainer();
        this.containerId = container.getId();
        this.containerName = container.getName();
        this.driverId = container.getDriver().getId();
        this.connectionConfiguration = container.getActualConnectionConfiguration();
        this.contextName = context.getContextName();
    }

    public String getContainerId() {
        return containerId;
    }

    public String getContainerName() {
        return containerName;
    }

    public String getDriverId() {
        return driverId;
    }

    public DBPConnectionConfiguration getConnectionConfiguration() {
        return connectionConfiguration;
    }

    public String getContextName() {
        return contextName;
    }

    /**
     * The transaction the session's statements run in.
     */
    public QMMTransactionInfo getTransaction() {
        return transaction;
    }

    public void setTransaction(QMMTransactionInfo transaction) {
        this.transaction = transaction;
    }

    @Override
    public String toString() {
        return "session " + containerName + " - " + contextName;
    }
}
