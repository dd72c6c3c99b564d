// Stand-in for the host platform: the base of the plug-ins' execution contexts, reporting their start and close to the query manager.
package org.renranex.dbeaver.model.impl;

import org.renranex.code.NotNull;
import org.renranex.code.Nullable;
import org.renranex.dbeaver.model.DBPDataSource;
import org.renranex.dbeaver.model.exec.DBCException;
import org.renranex.dbeaver.model.exec.DBCExecutionContext;
import org.renranex.dbeaver.model.qm.QMUtils;
import org.renranex.dbeaver.model.runtime.DBRProgressMonitor;

public abstract class AbstractExecutionContext<DATASOURCE extends DBPDataSource> implements DBCExecutionContext {

    @NotNull
    protected final DATASOURCE dataSource;
    @NotNull
    protected final String purpose;

    public AbstractExecutionContext(@NotNull DATASOURCE dataSource, @NotNull String purpose) {
        this.dataSource = dataSource;
        this.purpose = purpose;
    }

    @NotNull
    @Override
    public String getContextName() {
        return purpose;
    }

    @NotNull
    @Override
    public DATASOURCE getDataSource() {
        return dataSource;
    }

    public void connect(DBRProgressMonitor monitor) throws DBCException {
        connect(monitor, null, null);
    }

    public void connect(DBRProgressMonitor monitor, Boolean autoCommit, @Nullable Integer txnLevel) throws DBCException {
    }

    /**
     * Called once the connection of the context is open: the context starts its life in the query manager.
     */
    protected void initContextBootstrap(@NotNull DBRProgressMonitor monitor, boolean autoCommit) throws DBCException {
        QMUtils.getDefaultHandler().handleContextOpen(this, !autoCommit);
    }

    /**
     * Called when the context closes: it ends its life in the query manager.
     */
    protected void closeContext() {
        QMUtils.getDefaultHandler().handleContextClose(this);
    }

    @Override
    public String toString() {
        return dataSource.getContainer().getName() + " - " + purpose;
    }
}
