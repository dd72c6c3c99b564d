/*
 * Wraps one Cassandra driver session for a data source and hands out CasSession objects that point
 * back to this context. connect marks this context as active, opens the session through reconnect
 * and then runs bootstrap. reconnect replaces any open session with a new one, bound to the data
 * source's selected keyspace if there is one. close releases the session under a lock on this
 * context and then closes the base context.
 */
package com.renranex.dbeaver.ent.cassandra.exec;

import com.datastax.driver.core.Session;
import com.renranex.dbeaver.ent.cassandra.model.CasDataSource;
import com.renranex.dbeaver.ent.cassandra.model.CasKeyspace;

import org.renranex.code.NotNull;
import org.renranex.dbeaver.DBException;
import org.renranex.dbeaver.Log;
import org.renranex.dbeaver.model.exec.DBCException;
import org.renranex.dbeaver.model.exec.DBCExecutionContext;
import org.renranex.dbeaver.model.exec.DBCExecutionPurpose;
import org.renranex.dbeaver.model.impl.AbstractExecutionContext;
import org.renranex.dbeaver.model.runtime.DBRProgressMonitor;

/**
 * Cassandra Execution Context
 * Wraps Cassandra DB connection
 */
public class CasExecutionContext extends AbstractExecutionContext<CasDataSource> {

    static final Log log = Log.getLog(CasExecutionContext.class);

    private Session session;

    public CasExecutionContext(CasDataSource dataSource, String purpose) {
        super(dataSource, purpose);
    }

    public Session getSession() {
        return session;
    }

    public void connect(DBRProgressMonitor monitor) throws DBCException {
        // ACTIVE_CONTEXT holds this context while reconnect and bootstrap run, and the finally
        // block clears it even when they fail.
        ACTIVE_CONTEXT.set(this);
        try {
            monitor.subTask("Open cluster session");
            reconnect();

            initContextBootstrap(monitor, false);
        } catch (Exception e) {
            // Any failure, including driver exceptions from reconnect, reaches callers as a
            // DBCException tied to the data source.
            throw new DBCException(e, dataSource);
        } finally {
            ACTIVE_CONTEXT.remove();
        }
    }

    @Override
    @NotNull
    public CasSession openSession(@NotNull DBRProgressMonitor monitor, @NotNull DBCExecutionPurpose purpose, @NotNull String taskTitle)
    {
        return new CasSession(monitor, purpose, taskTitle, this);
    }

    public boolean isConnected() {
        // Returns true even when no session is open.
        return true;
    }

    @NotNull
    public DBCExecutionContext.InvalidateResult invalidateContext(@NotNull DBRProgressMonitor monitor) throws DBException {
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
    }

    public void reconnect()
    {
        // Any earlier session is closed first, so repeated calls do not leave old sessions open.
        if (session != null) {
            session.close();
            session = null;
        }
        CasKeyspace activeKeyspace = dataSource.getSelectedObject();
        // With no keyspace selected, the session opens with no default keyspace. Otherwise it uses
        // the keyspace's name.
        if (activeKeyspace == null) {
            session = dataSource.getCluster().connect();
        } else {
            session = dataSource.getCluster().connect(activeKeyspace.getName());
        }
    }
}
