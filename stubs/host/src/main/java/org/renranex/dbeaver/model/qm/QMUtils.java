// Stand-in for the host platform: the query manager's entry points.
package org.renranex.dbeaver.model.qm;

import org.renranex.code.NotNull;
import org.renranex.dbeaver.model.exec.DBCExecutionContext;
import org.renranex.dbeaver.model.exec.DBCResultSet;
import org.renranex.dbeaver.model.exec.DBCStatement;

public class QMUtils {

    private static final QMExecutionHandler DEFAULT_HANDLER = new QMExecutionHandler() {
        @Override
        public void handleContextOpen(DBCExecutionContext context, boolean transactional) {
        }

        @Override
        public void handleContextClose(DBCExecutionContext context) {
        }

        @Override
        public void handleStatementOpen(DBCStatement statement) {
        }

        @Override
        public void handleStatementExecuteBegin(DBCStatement statement) {
        }

        @Override
        public void handleStatementExecuteEnd(DBCStatement statement, long rows, Throwable error) {
        }

        @Override
        public void handleStatementClose(DBCStatement statement, long rows) {
        }

        @Override
        public void handleResultSetOpen(DBCResultSet resultSet) {
        }

        @Override
        public void handleResultSetClose(DBCResultSet resultSet, long rowCount) {
        }
    };

    /**
     * The handler that all contexts, statements and result sets report to; never null.
     */
    @NotNull
    public static QMExecutionHandler getDefaultHandler() {
        return DEFAULT_HANDLER;
    }
}
