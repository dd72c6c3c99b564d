// Stand-in for the host platform: a generic JDBC data source: one execution context on a connection it opens and releases.
package org.renranex.dbeaver.ext.generic.model;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import org.renranex.code.NotNull;
import org.renranex.dbeaver.DBException;
import org.renranex.dbeaver.Log;
import org.renranex.dbeaver.ext.generic.model.meta.GenericMetaModel;
import org.renranex.dbeaver.model.DBPDataSource;
import org.renranex.dbeaver.model.DBPDataSourceContainer;
import org.renranex.dbeaver.model.DBPDataSourceInfo;
import org.renranex.dbeaver.model.connection.DBPConnectionConfiguration;
import org.renranex.dbeaver.model.exec.DBCException;
import org.renranex.dbeaver.model.exec.DBCExecutionContext;
import org.renranex.dbeaver.model.runtime.DBRProgressMonitor;

public class GenericDataSource implements DBPDataSource {

    private static final Log log = Log.getLog(GenericDataSource.class);

    private final DBPDataSourceContainer container;
    private final GenericExecutionContext executionContext;

    /**
     * Opens the main context, so a connection failure aborts creating the data source.
     */
    public GenericDataSource(DBRProgressMonitor monitor, DBPDataSourceContainer container, GenericMetaModel metaModel) throws DBException {
        this.container = container;
        this.executionContext = new GenericExecutionContext(this, "Main");
        this.executionContext.connect(monitor);
    }

    /**
     * Opens a connection of a context through the JDBC driver of the configured URL.
     */
    protected Connection openConnection(@NotNull DBRProgressMonitor monitor, @NotNull String purpose) throws DBCException {
        DBPConnectionConfiguration configuration = container.getActualConnectionConfiguration();
        try {
            return DriverManager.getConnection(configuration.getUrl(), configuration.getUserName(), configuration.getUserPassword());
        } catch (SQLException e) {
            throw new DBCException(e, this);
        }
    }

    /**
     * Releases a connection of a context that closes.
     */
    protected void closeConnection(Connection connection) {
        try {
            connection.close();
        } catch (SQLException e) {
            log.warn("Error closing connection", e);
        }
    }

    @NotNull
    @Override
    public DBPDataSourceContainer getContainer() {
        return container;
    }

    /**
     * The stand-in reads nothing of the database: null.
     */
    @Override
    public DBPDataSourceInfo getInfo() {
        return null;
    }

    @Override
    public void initialize(@NotNull DBRProgressMonitor monitor) throws DBException {
    }

    @NotNull
    @Override
    public GenericExecutionContext getDefaultContext(boolean meta) {
        return executionContext;
    }

    @NotNull
    @Override
    public DBCExecutionContext[] getAllContexts() {
        return new DBCExecutionContext[] {executionContext};
    }

    @NotNull
    @Override
    public DBCExecutionContext openIsolatedContext(@NotNull DBRProgressMonitor monitor, @NotNull String purpose) throws DBException {
        GenericExecutionContext context = new GenericExecutionContext(this, purpose);
        context.connect(monitor);
        return context;
    }

    @Override
    public void close() {
        executionContext.close();
    }
}
