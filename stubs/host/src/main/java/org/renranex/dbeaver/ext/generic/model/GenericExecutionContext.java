// Stand-in for the host platform: the execution context of a generic JDBC data source: one JDBC connection.
package org.renranex.dbeaver.ext.generic.model;

import java.sql.Connection;
import java.sql.SQLException;

import org.renranex.code.NotNull;
import org.renranex.code.Nullable;
import org.renranex.dbeaver.DBException;
import org.renranex.dbeaver.model.exec.DBCException;
import org.renranex.dbeaver.model.exec.DBCExecutionPurpose;
import org.renranex.dbeaver.model.exec.DBCSession;
import org.renranex.dbeaver.model.impl.AbstractExecutionContext;
import org.renranex.dbeaver.model.runtime.DBRProgressMonitor;

/**
 * The connection comes from the data source's openConnection and goes back through its
 * closeConnection. The stand-in opens no sessions: the connection is used through JDBC.
 */
public class GenericExecutionContext extends AbstractExecutionContext<GenericDataSource> {

    private Connection connection;

    public GenericExecutionContext(GenericDataSource dataSource, String purpose) {
        super(dataSource, purpose);
    }

    @Override
    public void connect(DBRProgressMonitor monitor, Boolean autoCommit, @Nullable Integer txnLevel) throws DBCException {
        // Ignores autoCommit and txnLevel, so the connection keeps the driver's defaults, unlike
        // the host's JDBC context, which applies the requested auto-commit mode and isolation
        // level.
        connection = dataSource.openConnection(monitor, purpose);
        try {
            initContextBootstrap(monitor, connection.getAutoCommit());
        } catch (SQLException e) {
            throw new DBCException(e, dataSource);
        }
    }

    public Connection getConnection() {
        return connection;
    }

    @Override
    public boolean isConnected() {
        return connection != null;
    }

    @NotNull
    @Override
    public DBCSession openSession(@NotNull DBRProgressMonitor monitor, @NotNull DBCExecutionPurpose purpose, @NotNull String task) {
        throw new UnsupportedOperationException("The stand-in opens no sessions on JDBC connections");
    }

    @Override
    public void isContextAlive(DBRProgressMonitor monitor) throws DBException {
        try {
            if (connection == null || !connection.isValid(0)) {
                throw new DBException("Connection is closed");
            }
        } catch (SQLException e) {
            throw new DBException("Error checking connection", e);
        }
    }

    @NotNull
    @Override
    public InvalidateResult invalidateContext(@NotNull DBRProgressMonitor monitor) throws DBException {
        // Here a dead connection makes this method throw, while the host's JDBC context reconnects
        // instead.
        isContextAlive(monitor);
        return InvalidateResult.ALIVE;
    }

    @Override
    public void close() {
        if (connection != null) {
            dataSource.closeConnection(connection);
            connection = null;
            closeContext();
        }
    }
}
