// Stand-in for the host platform: its helpers that write the SQL of a data filter.
package org.renranex.dbeaver.model.sql;

import org.renranex.code.NotNull;
import org.renranex.code.Nullable;
import org.renranex.dbeaver.model.DBPDataSource;
import org.renranex.dbeaver.model.DBPEvaluationContext;
import org.renranex.dbeaver.model.DBUtils;
import org.renranex.dbeaver.model.data.DBDAttributeConstraint;
import org.renranex.dbeaver.model.data.DBDDataFilter;

public class SQLUtils {

    /**
     * Appends the filter's conditions: the condition text the user typed, as it is.
     */
    public static void appendConditionString(@NotNull DBDDataFilter filter, @NotNull DBPDataSource dataSource,
        @Nullable String conditionTable, @NotNull StringBuilder query, boolean inlineCriteria) {
        if (filter.hasConditions()) {
            query.append(filter.getWhere().trim());
        }
    }

    /**
     * Appends the filter's order: "a DESC,b", each attribute by its full name, qualified by the
     * table alias when one is given.
     */
    public static void appendOrderString(@NotNull DBDDataFilter filter, @NotNull DBPDataSource dataSource,
        @Nullable String conditionTable, @NotNull StringBuilder query) {
        boolean first = true;
        for (DBDAttributeConstraint constraint : filter.getOrderConstraints()) {
            query.append(first ? "" : ",");
            if (conditionTable != null) {
                query.append(conditionTable).append('.');
            }
            query.append(DBUtils.getObjectFullName(constraint.getAttribute(), DBPEvaluationContext.DML));
            if (constraint.isOrderDescending()) {
                query.append(" DESC");
            }
            first = false;
        }
    }
}
