/*
 * Holds one driver Session for a Cassandra data source and hands out CasSession objects over it.
 * connect opens the session, bootstraps the context and registers it with the data source, so
 * later keyspace changes call reconnect on it; close releases the session and unregisters it. Each
 * session opens in whatever keyspace the data source has selected at that moment.
 */
package com.renranex.dbeaver.ent.cassandra.model;

import com.datastax.driver.core.Session;
import com.renranex.dbeaver.ent.cassandra.exec.CasSession;

import org.renranex.code.NotNull;
import org.renranex.dbeaver.DBException;
import org.renranex.dbeaver.model.exec.DBCException;
import org.renranex.dbeaver.model.exec.DBCExecutionPurpose;
import org.renranex.dbeaver.model.exec.DBExecUtils;
import org.renranex.dbeaver.model.impl.AbstractExecutionContext;
import org.renranex.dbeaver.model.runtime.DBRProgressMonitor;
import org.renranex.utils.CommonUtils;

/**
 * Cassandra execution context
 */
public class CasExecutionContext extends AbstractExecutionContext<CasDataSource> {

    /**
     * Null before connect and after close; replaced on every reconnect.
     */
    private Session session;

    public CasExecutionContext(CasDataSource dataSource, String purpose) {
        super(dataSource, purpose);
    }

    public Session getSession() {
        return session;
    }

    public void connect(DBRProgressMonitor monitor) throws DBCException {
        DBExecUtils.startContextInitiation(this);

        // Any exception from opening or bootstrapping is wrapped in DBCException, and initiation
        // is finished in finally either way.
        try {
            monitor.subTask("Open cluster session");

            reconnect();

            // Init context
            initContextBootstrap(monitor, false);
            // Registered only after the session and bootstrap both succeed, so a failed connect
            // leaves nothing in allContexts.
            dataSource.allContexts.add(this);
        } catch (Exception e) {
            throw new DBCException(e, dataSource);
        } finally {
            DBExecUtils.finishContextInitiation(this);
        }
    }

    @NotNull
    @Override
    public CasSession openSession(@NotNull DBRProgressMonitor monitor, @NotNull DBCExecutionPurpose purpose, @NotNull String taskTitle) {
        return new CasSession(monitor, purpose, taskTitle, this);
    }

    @Override
    public void isContextAlive(DBRProgressMonitor monitor) throws DBException {

    }

    @Override
    public boolean isConnected() {
        // Reports connected regardless of the session's state.
        return true;
    }

    @NotNull
    @Override
    public InvalidateResult invalidateContext(@NotNull DBRProgressMonitor monitor) throws DBException {
        throw new DBException("Connection invalidate not supported");
    }

    public void close() {
        synchronized (this) {
            if (session != null) {
                session.close();
                session = null;
            }
            super.closeContext();
        }
        // Unregistering happens outside the lock on this context.
        dataSource.allContexts.remove(this);
    }

    public void reconnect() {
        // The old session is closed before the new one opens, so this context never holds two live
        // sessions; an empty keyspace name opens a session not bound to any keyspace.
        if (session != null) {
            session.close();
            session = null;
        }
        String selectedKeyspaceName = dataSource.getSelectedKeyspaceName();
        if (CommonUtils.isEmpty(selectedKeyspaceName)) {
            session = dataSource.getCluster().connect();
        } else {
            session = dataSource.getCluster().connect(selectedKeyspaceName);
        }
    }
}
