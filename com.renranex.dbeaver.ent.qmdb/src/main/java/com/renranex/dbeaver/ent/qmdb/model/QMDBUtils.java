/*
 * Small JDBC helpers for the query-manager model: reading one numeric query result as a Long,
 * running an insert and returning its generated key, and a 64-bit string hash.
 * executeInsertAutoIncrement prepares the statement with generated keys requested, which
 * getGeneratedKey then relies on.
 */
package com.renranex.dbeaver.ent.qmdb.model;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.renranex.dbeaver.model.impl.jdbc.JDBCUtils;

public class QMDBUtils {

    public static Long queryLong(Connection connection, String query, Object... params) throws SQLException
    {
        Number result = JDBCUtils.executeQuery(connection, query, params);
        // Null when the query yields no value, otherwise the number converted to long.
        return result == null ? null : result.longValue();
    }

    public static long executeInsertAutoIncrement(Connection connection, String query, Object ... params) throws SQLException
    {
        try (PreparedStatement dbStat = connection.prepareStatement(query, Statement.RETURN_GENERATED_KEYS)) {
            if (params != null) {
                for (int i = 0; i < params.length; i++) {
                    // JDBC parameter indexes start at 1, so params[0] binds to the first
                    // placeholder.
                    dbStat.setObject(i + 1, params[i]);
                }
            }
            dbStat.execute();
            // Must be read before try-with-resources closes the statement, since the key result
            // set belongs to it.
            return getGeneratedKey(dbStat);
        }
    }

    public static long getGeneratedKey(PreparedStatement dbStat) throws SQLException
    {
        try (ResultSet generatedKeys = dbStat.getGeneratedKeys()) {
            generatedKeys.next();
            // Reads the first column of the first generated-key row.
            return generatedKeys.getLong(1);
        }
    }

    /**
     * Calculates a 64-bit polynomial hash code of a string.
     */
    public static long getHashCode(String key)
    {
        // Starts from a fixed seed; an empty key returns the seed, and "a" yields 31 * seed + 97,
        // with overflow wrapping silently as Java long arithmetic does.
        long h = 1125899906842597L;

        for (int i = 0, n = key.length(); i < n; i++) {
            h = 31 * h + key.charAt(i);
        }

        return h;
    }


}
