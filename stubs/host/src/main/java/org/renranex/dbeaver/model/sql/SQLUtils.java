// Stand-in for the host platform: its helpers that write the conditions and order of a data filter as SQL.
package org.renranex.dbeaver.model.sql;

import org.renranex.code.NotNull;
import org.renranex.code.Nullable;
import org.renranex.dbeaver.model.DBPDataSource;
import org.renranex.dbeaver.model.DBUtils;
import org.renranex.dbeaver.model.data.DBDAttributeConstraint;
import org.renranex.dbeaver.model.data.DBDDataFilter;
import org.renranex.utils.CommonUtils;

public class SQLUtils {

    /**
     * Appends the filter's conditions joined by AND: for each attribute with a condition, the quoted
     * attribute name, the operator and the value, written as a literal of the dialect when
     * inlineCriteria is set, else as a parameter mark; then the condition text the user typed, as it
     * is (in parentheses after attribute conditions).
     */
    public static void appendConditionString(@NotNull DBDDataFilter filter, @NotNull DBPDataSource dataSource, @Nullable String conditionTable,
        @NotNull StringBuilder query, boolean inlineCriteria) {
        String delimiter = "";
        for (DBDAttributeConstraint constraint : filter.getConstraints()) {
            if (constraint.getOperator() == null) {
                continue;
            }
            query.append(delimiter);
            // Conditions are always joined with AND here. The host's helper uses OR when the
            // filter is set to match any constraint.
            delimiter = " AND ";
            appendAttributeName(dataSource, conditionTable, constraint, query);
            query.append(' ').append(constraint.getOperator()).append(' ');
            Object value = constraint.getValue();
            if (!inlineCriteria) {
                query.append('?');
            } else if (value == null) {
                query.append("NULL");
            } else {
                query.append(((SQLDataSource) dataSource).getSQLDialect().escapeScriptValue(constraint.getAttribute(), value, value.toString()));
            }
        }
        if (!CommonUtils.isEmptyTrimmed(filter.getWhere())) {
            query.append(delimiter.isEmpty() ? filter.getWhere().trim() : delimiter + "(" + filter.getWhere().trim() + ")");
        }
    }

    /**
     * Appends the filter's order: the quoted attribute names by order position, DESC where descending.
     */
    public static void appendOrderString(@NotNull DBDDataFilter filter, @NotNull DBPDataSource dataSource, @Nullable String conditionTable,
        @NotNull StringBuilder query) {
        String delimiter = "";
        for (DBDAttributeConstraint constraint : filter.getOrderConstraints()) {
            query.append(delimiter);
            delimiter = ", ";
            appendAttributeName(dataSource, conditionTable, constraint, query);
            if (constraint.isOrderDescending()) {
                query.append(" DESC");
            }
        }
    }

    /**
     * The attribute's name as the dialect writes it, after the table alias when one is given.
     */
    private static void appendAttributeName(DBPDataSource dataSource, String conditionTable, DBDAttributeConstraint constraint, StringBuilder query) {
        if (conditionTable != null) {
            query.append(conditionTable).append('.');
        }
        query.append(DBUtils.getQuotedIdentifier(dataSource, constraint.getAttribute().getName()));
    }
}
