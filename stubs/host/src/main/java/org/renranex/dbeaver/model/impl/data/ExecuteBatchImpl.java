// Stand-in for the host platform: a batch of row changes, run as one statement per row.
package org.renranex.dbeaver.model.impl.data;

import java.util.ArrayList;
import java.util.List;

import org.renranex.code.NotNull;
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

    protected final DBSAttributeBase[] attributes;
    private final List<Object[]> values = new ArrayList<>();

    /**
     * @param attributes the attributes of the values of each row, in order
     * @param keysReceiver receiver of generated keys: none are read here
     * @param reuse whether one prepared statement may serve all rows: here each row gets its own
     */
    public ExecuteBatchImpl(@NotNull DBSAttributeBase[] attributes, DBDDataReceiver keysReceiver, boolean reuse) {
        this.attributes = attributes;
    }

    @Override
    public void add(@NotNull Object[] attributeValues) throws DBCException {
        if (attributeValues.length != attributes.length) {
            throw new DBCException("Bad values count: " + attributeValues.length + " values for " + attributes.length + " attributes");
        }
        values.add(attributeValues);
    }

    /**
     * For each row: prepares its statement, binds its values with the attributes' handlers, executes
     * it and closes it. The statistics count the rows the statements changed.
     */
    @NotNull
    @Override
    public DBCStatistics execute(@NotNull DBCSession session) throws DBCException {
        DBDValueHandler[] handlers = new DBDValueHandler[attributes.length];
        for (int i = 0; i < attributes.length; i++) {
            handlers[i] = DBUtils.findValueHandler(session.getDataSource(), attributes[i]);
        }
        DBCStatistics statistics = new DBCStatistics();
        for (Object[] rowValues : values) {
            try (DBCStatement statement = prepareStatement(session, rowValues)) {
                bindStatement(handlers, statement, rowValues);
                statement.executeStatement();
                statistics.setRowsUpdated(statistics.getRowsUpdated() + Math.max(statement.getUpdateRowCount(), 0));
                statistics.setStatementsCount(statistics.getStatementsCount() + 1);
            }
        }
        values.clear();
        return statistics;
    }

    @Override
    public void close() {
        values.clear();
    }

    @NotNull
    protected abstract DBCStatement prepareStatement(@NotNull DBCSession session, Object[] rowValues) throws DBCException;

    protected abstract void bindStatement(@NotNull DBDValueHandler[] handlers, @NotNull DBCStatement statement, Object[] rowValues) throws DBCException;
}
