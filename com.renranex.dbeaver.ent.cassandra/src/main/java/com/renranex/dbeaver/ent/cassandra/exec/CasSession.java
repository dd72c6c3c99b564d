/*
 * Ties a DBeaver session to a Cassandra execution context: the driver Session, the data source and
 * the context itself all come from the context given to the constructor. Every statement it
 * prepares is a CasSimpleStatement over the query text, so callers get asynchronous execution with
 * tracing enabled.
 */
package com.renranex.dbeaver.ent.cassandra.exec;

import com.datastax.driver.core.Session;
import com.renranex.dbeaver.ent.cassandra.model.CasDataSource;
import com.renranex.dbeaver.ent.cassandra.model.CasExecutionContext;

import org.renranex.code.NotNull;
import org.renranex.dbeaver.DBException;
import org.renranex.dbeaver.model.exec.DBCException;
import org.renranex.dbeaver.model.exec.DBCExecutionPurpose;
import org.renranex.dbeaver.model.exec.DBCStatement;
import org.renranex.dbeaver.model.exec.DBCStatementType;
import org.renranex.dbeaver.model.impl.AbstractSession;
import org.renranex.dbeaver.model.runtime.DBRProgressMonitor;

public class CasSession extends AbstractSession {

    private final CasExecutionContext executionContext;

    public CasSession(DBRProgressMonitor monitor, DBCExecutionPurpose purpose, String taskTitle, CasExecutionContext executionContext) {
        super(monitor, purpose, taskTitle);
        this.executionContext = executionContext;
    }

    /**
     * Looked up from the execution context on each call instead of being cached in this session.
     */
    public Session getImpl() {
        return executionContext.getSession();
    }

    @NotNull
    @Override
    public CasExecutionContext getExecutionContext() {
        return executionContext;
    }

    @NotNull
    @Override
    public CasDataSource getDataSource() {
        return executionContext.getDataSource();
    }

    @NotNull
    @Override
    public DBCStatement prepareStatement(@NotNull DBCStatementType type, @NotNull String query, boolean scrollable, boolean updatable, boolean returnGeneratedKeys) throws DBCException {
        // The statement type and the scrollable, updatable and generated-keys flags do not affect
        // the result; each call returns a new simple statement.
        return new CasSimpleStatement(this, query);
    }

    @Override
    public void cancelBlock() throws DBException {

    }
}
