/*
 * Everything happens inside start. The preferences are printed first. Then the descriptor
 * connects, and one raw JDBC connection from its default context serves every query that print
 * issues: the fixed report queries and then the --sql texts. Filter history goes through the
 * viewer's static filter manager instead of that connection. A DBException or SQLException from
 * any step skips the steps after it and prints one error line, while the finally block disconnects
 * in every case.
 */
package com.renranex.dbeaver.ent.examples;

import com.renranex.dbeaver.ent.qmdb.QMDBActivator;
import com.renranex.dbeaver.ent.qmdb.QMDBConstants;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.renranex.dbeaver.DBException;
import org.renranex.dbeaver.ext.generic.model.GenericDataSource;
import org.renranex.dbeaver.model.connection.DBPConnectionConfiguration;
import org.renranex.dbeaver.model.runtime.VoidProgressMonitor;
import org.renranex.dbeaver.registry.DataSourceDescriptor;
import org.renranex.dbeaver.registry.DataSourceProviderRegistry;
import org.renranex.dbeaver.ui.controls.resultset.IResultSetFilterManager;
import org.renranex.dbeaver.ui.controls.resultset.ResultSetViewer;

/**
 * Does the host's part for the query manager database, which started with the program: prints its
 * preferences, opens it as a data source through the registered provider, prints what it recorded
 * (schema version, runs, connections, statements), saves, deletes and lists the filter history of
 * a query through the filter manager registered with the result viewer, and runs each given SQL.
 * <p>
 * Arguments: [--query TEXT [--save FILTER]... [--delete FILTER]...] [--sql SQL]...
 */
public class QMDBExample implements IApplication {

    @Override
    public Object start(IApplicationContext context) throws Exception {
        ExampleArguments args = new ExampleArguments(context);
        // Printed before connecting, so the preferences still show when the connection fails.
        System.out.println("preferences embedded=" + QMDBActivator.getDefault().getPreferences().getBoolean(QMDBConstants.PREF_USE_EMBEDDED_DATABASE)
            + " schema=" + QMDBActivator.getDefault().getPreferences().getString(QMDBConstants.PREF_DATABASE_SCHEMA));
        // The provider's driver is looked up by its id, and the connection configuration is left
        // empty.
        DataSourceDescriptor container = new DataSourceDescriptor("qmdb-example", "QM database",
            DataSourceProviderRegistry.findDriver("qmdb"), new DBPConnectionConfiguration());
        try {
            container.connect(VoidProgressMonitor.INSTANCE);
            // The cast requires the qmdb data source to be a GenericDataSource; this connection is
            // shared by every print call below and is not closed on its own, only through
            // disconnect.
            Connection connection = ((GenericDataSource) container.getDataSource()).getDefaultContext(false).getConnection();
            print(connection, "schema", "SELECT VERSION FROM QM_INFO");
            print(connection, "run", "SELECT R.RUN_ID, V.VERSION_NAME, W.WORKSPACE_PATH, R.START_TIME, R.STOP_TIME FROM QM_DBEAVER_RUN R" +
                " JOIN QM_DBEAVER_VERSION V ON V.VERSION_ID = R.VERSION_ID JOIN QM_DBEAVER_WORKSPACE W ON W.WORKSPACE_ID = R.WORKSPACE_ID ORDER BY R.RUN_ID");
            print(connection, "connection", "SELECT C.CONNECTION_ID, C.RUN_ID, D.NAME, D.URL, D.DRIVER, C.CONTEXT_NAME, C.DISCONNECT_TIME" +
                " FROM QM_CONNECTION C JOIN QM_DATASOURCE D ON D.DATASOURCE_ID = C.DATASOURCE_ID ORDER BY C.CONNECTION_ID");
            // The LEFT JOIN keeps statements that have no event with the same id as the statement;
            // their CONNECTION_ID prints as null.
            print(connection, "statement", "SELECT E.CONNECTION_ID, S.STATEMENT_PURPOSE, Q.QUERY_TEXT, S.ROW_COUNT, S.ERROR_CODE, S.ERROR_MESSAGE," +
                " S.EXECUTE_TIME, S.FETCH_TIME FROM QM_STATEMENT S JOIN QM_QUERY Q ON Q.QUERY_ID = S.QUERY_ID" +
                " LEFT JOIN QM_EVENT E ON E.EVENT_ID = S.STATEMENT_ID ORDER BY S.STATEMENT_ID");
            String query = args.get("query");
            if (query != null) {
                IResultSetFilterManager filterManager = ResultSetViewer.getFilterManager();
                // Saves run before deletes and the history is read last, so the printed history
                // shows the outcome of both.
                for (String filter : args.getAll("save")) {
                    filterManager.saveQueryFilterValue(query, filter);
                }
                for (String filter : args.getAll("delete")) {
                    filterManager.deleteQueryFilterValue(query, filter);
                }
                System.out.println("filters " + filterManager.getQueryFilterHistory(query));
            }
            // The label is a single space and print adds one more, so a row of these results
            // prints as "  N=1" under its run line.
            for (String sql : args.getAll("sql")) {
                System.out.println("run " + sql);
                print(connection, " ", sql);
            }
        } catch (DBException | SQLException e) {
            // Other exception types are not caught here; they leave start after the finally block
            // has disconnected.
            System.out.println("error " + e.getMessage());
        } finally {
            container.disconnect();
        }
        return IApplication.EXIT_OK;
    }

    /**
     * Prints each row of the query's result as the label and the row's "COLUMN=value" pairs, or the
     * update count of a statement without a result.
     */
    private static void print(Connection connection, String label, String sql) throws SQLException {
        try (Statement statement = connection.createStatement()) {
            // execute returns false when the first result is an update count or there is no
            // result; JDBC then reports getUpdateCount as -1 when there is no result at all.
            if (!statement.execute(sql)) {
                System.out.println(label + " updated " + statement.getUpdateCount());
                return;
            }
            // Only the first result is read; further results of a multi-result statement are not
            // printed.
            try (ResultSet resultSet = statement.getResultSet()) {
                ResultSetMetaData meta = resultSet.getMetaData();
                while (resultSet.next()) {
                    StringBuilder row = new StringBuilder(label);
                    for (int i = 1; i <= meta.getColumnCount(); i++) {
                        // JDBC numbers columns from 1, and getColumnLabel gives the AS alias when
                        // one is set, so "SELECT 1 AS N" with label schema prints "schema N=1".
                        row.append(' ').append(meta.getColumnLabel(i)).append('=').append(resultSet.getObject(i));
                    }
                    System.out.println(row);
                }
            }
        }
    }

    /**
     * Nothing to release, because start connects and disconnects within its own call.
     */
    @Override
    public void stop() {
    }
}
