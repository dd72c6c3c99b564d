// Stand-in for the host platform: a batch of rows executed one by one: the subclass prepares the statement
// and binds each row's values through the attributes' value handlers.
package org.renranex.dbeaver.model.impl.data;

import java.util.ArrayList;
import java.util.List;

import org.renranex.code.NotNull;
import org.renranex.code.Nullable;
import org.renranex.dbeaver.model.DBUtils;
import org.renranex.dbeaver.model.data.DBDDataReceiver;
import org.renranex.dbeaver.model.data.DBDValueHandler;
import org.renranex.dbeaver.model.exec.DBCException;
import org.renranex.dbeaver.model.exec.DBCSession;
import org.renranex.dbeaver.model.exec.DBCStatement;
import org.renranex.dbeaver.model.exec.DBCStatistics;
import org.renranex.dbeaver.model.struct.DBSAttributeBase;
import org.renranex.dbeaver.model.struct.DBSDataManipulator;

public abstract class ExecuteBatchImpl implements DBSDataManipulator.ExecuteBatch {

    @NotNull
    protected final DBSAttributeBase[] attributes;
    private final boolean reuseStatement;
    private final List<Object[]> values = new ArrayList<>();

    /**
     * The stand-in reads no generated keys, so the keys receiver is not kept. With reuseStatement, one
     * statement is prepared for all rows.
     */
    protected ExecuteBatchImpl(@NotNull DBSAttributeBase[] attributes, @Nullable DBDDataReceiver keysReceiver, boolean reuseStatement) {
        this.attributes = attributes;
        this.reuseStatement = reuseStatement;
    }

    @Override
    public void add(@NotNull Object[] attributeValues) throws DBCException {
        values.add(attributeValues);
    }

    /**
     * Executes the rows added and forgets them.
     */
    @NotNull
    @Override
    public DBCStatistics execute(@NotNull DBCSession session) throws DBCException {
        DBDValueHandler[] handlers = new DBDValueHandler[attributes.length];
        for (int i = 0; i < attributes.length; i++) {
            handlers[i] = DBUtils.findValueHandler(session.getDataSource(), attributes[i]);
        }
        DBCStatistics statistics = new DBCStatistics();
        DBCStatement statement = null;
        try {
            for (Object[] rowValues : values) {
                if (statement == null || !reuseStatement) {
                    if (statement != null) {
                        statement.close();
                    }
                    statement = prepareStatement(session, rowValues);
                    statistics.setQueryText(statement.getQueryString());
                }
                bindStatement(handlers, statement, rowValues);
                statement.executeStatement();
                statistics.setStatementsCount(statistics.getStatementsCount() + 1);
            }
        } finally {
            if (statement != null) {
                statement.close();
            }
            values.clear();
        }
        return statistics;
    }

    @Override
    public void close() {
        values.clear();
    }

    @NotNull
    protected abstract DBCStatement prepareStatement(@NotNull DBCSession session, Object[] values) throws DBCException;

    protected abstract void bindStatement(@NotNull DBDValueHandler[] handlers, @NotNull DBCStatement statement, Object[] values) throws DBCException;
}
