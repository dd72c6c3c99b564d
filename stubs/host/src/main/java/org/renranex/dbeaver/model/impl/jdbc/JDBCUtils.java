// Stand-in for the host platform: its helpers on JDBC connections.
package org.renranex.dbeaver.model.impl.jdbc;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class JDBCUtils {

    /**
     * Runs the query with the parameters bound in order and returns the first column of its first
     * row, or null when there is no row.
     */
    @SuppressWarnings("unchecked")
    public static <T> T executeQuery(Connection connection, String query, Object... params) throws SQLException {
        try (PreparedStatement dbStat = prepare(connection, query, params); ResultSet dbResult = dbStat.executeQuery()) {
            return dbResult.next() ? (T) dbResult.getObject(1) : null;
        }
    }

    /**
     * Runs the statement with the parameters bound in order.
     */
    public static void executeSQL(Connection connection, String sql, Object... params) throws SQLException {
        try (PreparedStatement dbStat = prepare(connection, sql, params)) {
            dbStat.execute();
        }
    }

    private static PreparedStatement prepare(Connection connection, String sql, Object... params) throws SQLException {
        PreparedStatement dbStat = connection.prepareStatement(sql);
        for (int i = 0; i < params.length; i++) {
            dbStat.setObject(i + 1, params[i]);
        }
        return dbStat;
    }
}
