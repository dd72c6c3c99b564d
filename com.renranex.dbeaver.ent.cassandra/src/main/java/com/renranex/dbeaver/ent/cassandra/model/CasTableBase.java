/*
 * Provides the shared model for Cassandra tables: a column list plus reading, counting, inserting,
 * updating and deleting rows over CQL. Columns are built lazily from driver ColumnMetadata that
 * subclasses supply through getMetaColumns, and they are kept in a per-table ColumnCache that both
 * getAttributes and getAttribute go through. readData and countData build a CQL string from the
 * fully qualified name and pass it through CasUtils.transformCQL with the data filter. They then
 * run it as a CasSimpleStatement and stream or read the rows. The insert, update and delete
 * methods return ExecuteBatchImpl objects whose prepareStatement builds a parameterised CQL string
 * and prepares it on the driver session, and whose bindStatement binds each value by position.
 * Driver exceptions are wrapped in DBCException tied to this data source.
 */
package com.renranex.dbeaver.ent.cassandra.model;

import com.datastax.driver.core.ColumnMetadata;
import com.datastax.driver.core.exceptions.DriverException;
import com.renranex.dbeaver.ent.cassandra.CasUtils;
import com.renranex.dbeaver.ent.cassandra.exec.CasPreparedStatement;
import com.renranex.dbeaver.ent.cassandra.exec.CasResultSet;
import com.renranex.dbeaver.ent.cassandra.exec.CasSession;
import com.renranex.dbeaver.ent.cassandra.exec.CasSimpleStatement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.renranex.code.NotNull;
import org.renranex.code.Nullable;
import org.renranex.dbeaver.DBException;
import org.renranex.dbeaver.Log;
import org.renranex.dbeaver.model.DBPEvaluationContext;
import org.renranex.dbeaver.model.DBUtils;
import org.renranex.dbeaver.model.data.DBDDataFilter;
import org.renranex.dbeaver.model.data.DBDDataReceiver;
import org.renranex.dbeaver.model.data.DBDValueHandler;
import org.renranex.dbeaver.model.exec.DBCException;
import org.renranex.dbeaver.model.exec.DBCExecutionSource;
import org.renranex.dbeaver.model.exec.DBCSession;
import org.renranex.dbeaver.model.exec.DBCStatement;
import org.renranex.dbeaver.model.exec.DBCStatistics;
import org.renranex.dbeaver.model.impl.AbstractObjectCache;
import org.renranex.dbeaver.model.impl.data.ExecuteBatchImpl;
import org.renranex.dbeaver.model.meta.Property;
import org.renranex.dbeaver.model.runtime.DBRProgressMonitor;
import org.renranex.dbeaver.model.struct.DBSAttributeBase;
import org.renranex.dbeaver.model.struct.DBSDataContainer;
import org.renranex.dbeaver.model.struct.DBSDataManipulator;
import org.renranex.dbeaver.model.struct.rdb.DBSTable;
import org.renranex.dbeaver.model.struct.rdb.DBSTableForeignKey;
import org.renranex.utils.ArrayUtils;

/**
 * Subclasses only supply getMetaColumns; naming, data reading and the DML statements are
 * implemented here on top of it.
 */
public abstract class CasTableBase implements DBSTable, DBSDataContainer, DBSDataManipulator, CasCQLObject {

    final private static Log log = Log.getLog(CasTableBase.class);

    /**
     * Fills itself from getMetaColumns on the first full request, then serves the cached list for
     * as long as the cache stays fully cached.
     */
    class ColumnCache extends AbstractObjectCache<CasTableBase, CasTableColumn> {
        @NotNull
        @Override
        public Collection<CasTableColumn> getAllObjects(@NotNull DBRProgressMonitor monitor, @Nullable CasTableBase table) throws DBException {
            if (!this.isFullyCached()) {
                List<CasTableColumn> columns = new ArrayList<>();
                List<ColumnMetadata> metaColumns = getMetaColumns();
                // The index i in the driver's list is handed to each column, so column positions
                // follow the metadata list order.
                for (int i = 0; i < metaColumns.size(); i++) {
                    columns.add(new CasTableColumn(table, metaColumns.get(i), i));
                    // The cancel check runs after the current column is added. On cancel, the
                    // columns read so far are returned without caching them.
                    if (monitor.isCanceled()) {
                        return columns;
                    }
                }
                // The cache is stored only after the whole loop finishes, so a cancelled load is
                // rebuilt on the next call instead of leaving a partial list cached.
                this.setCache(columns);
            }
            // Reached both right after a fresh load and when the cache was already full.
            return this.getCachedObjects();
        }

        @Override
        public CasTableColumn getObject(@NotNull DBRProgressMonitor monitor, @Nullable CasTableBase table, @NotNull String name) throws DBException {
            // The lookup goes through getAllObjects, so asking for a single column loads the whole
            // column list first.
            return DBUtils.findObject(this.getAllObjects(monitor, table), name);
        }
    }

    /**
     * The owning keyspace; it is also the parent object and the route to the data source.
     */
    private final CasKeyspace keyspace;
    /**
     * One cache per table instance, so each table loads its columns at most once while cached.
     */
    private final ColumnCache columnCache = new ColumnCache();

    protected CasTableBase(CasKeyspace keyspace)
    {
        this.keyspace = keyspace;
    }

    @Property(viewable = true, order = 2)
    public CasKeyspace getKeyspace()
    {
        return keyspace;
    }

    @Override
    public CasKeyspace getParentObject() {
        return keyspace;
    }

    @NotNull
    @Override
    public CasDataSource getDataSource() {
        return keyspace.getDataSource();
    }

    @Override
    public Collection<CasTableColumn> getAttributes(@NotNull DBRProgressMonitor monitor) throws DBException {
        return columnCache.getAllObjects(monitor, this);
    }

    @Override
    public CasTableColumn getAttribute(@NotNull DBRProgressMonitor monitor, @NotNull String attributeName) throws DBException {
        return columnCache.getObject(monitor, this, attributeName);
    }

    @Override
    public Collection<? extends DBSTableForeignKey> getAssociations(@NotNull DBRProgressMonitor monitor) throws DBException {
        // No foreign keys are modelled; callers get null here, not an empty collection.
        return null;
    }

    @Override
    public Collection<? extends DBSTableForeignKey> getReferences(@NotNull DBRProgressMonitor monitor) throws DBException {
        return null;
    }

    @Override
    public boolean isPersisted() {
        return true;
    }

    @NotNull
    @Override
    public String getFullyQualifiedName(DBPEvaluationContext context) {
        // Built from the data source, the keyspace and this table; the evaluation context argument
        // is not used.
        return DBUtils.getFullQualifiedName(getDataSource(), keyspace, this);
    }

    @Override
    public int getSupportedFeatures() {
        // Bitmask of supported data features
        return 458757;
    }

    @NotNull
    @Override
    public DBCStatistics readData(@NotNull DBCExecutionSource source, @NotNull DBCSession session, @NotNull DBDDataReceiver dataReceiver, @Nullable DBDDataFilter dataFilter, long firstRow, long maxRows, long flags)
        throws DBCException {
        try {
            CasSession casSession = (CasSession) session;
            DBCStatistics statistics = new DBCStatistics();

            // Filter conditions are merged in by CasUtils.transformCQL before any LIMIT is
            // appended.
            String queryString = "SELECT * FROM " + getFullyQualifiedName(DBPEvaluationContext.DML);
            queryString = CasUtils.transformCQL(getDataSource(), queryString, dataFilter);
            // The LIMIT counts from the table's first row, so it has to reach the end of the
            // requested window. For example, firstRow 100 and maxRows 200 give LIMIT 300, and a
            // negative firstRow counts as 0. With maxRows of 0 or less, no LIMIT is added.
            if (maxRows > 0) {
                queryString += " LIMIT " + (maxRows + (firstRow < 0 ? 0 : firstRow));
            }
            try (CasSimpleStatement statement = new CasSimpleStatement(casSession, queryString)) {
                statement.setStatementSource(source);
                // The window is also handed to the statement; the LIMIT above only caps how many
                // rows come back from the start.
                statement.setLimit(firstRow, maxRows);

                // The statistics take the query text as held by the statement object.
                statistics.setQueryText(statement.getQueryString());

                // If execution reports no result set, nothing is fetched and the statistics come
                // back holding only the query text.
                if (statement.executeStatement()) {
                    try (CasResultSet resultSet = statement.openResultSet()) {
                        // Fetch data
                        dataReceiver.fetchStart(casSession, resultSet, firstRow, maxRows);
                        try {
                            while (resultSet.nextRow()) {
                                // Cancellation stops fetching between rows; rows already sent stay
                                // with the receiver.
                                if (session.getProgressMonitor().isCanceled()) {
                                    break;
                                }

                                // Send row to the consumer
                                dataReceiver.fetchRow(casSession, resultSet);
                            }
                        } finally {
                            // fetchEnd is in a finally block, so the receiver is closed out even
                            // when fetchRow throws or the loop stops on cancel.
                            dataReceiver.fetchEnd(casSession, resultSet);
                        }
                    }

                }
            }
            return statistics;
        } catch (DriverException e) {
            throw new DBCException(e, getDataSource());
        }
    }

    @Override
    public long countData(@NotNull DBCExecutionSource source, @NotNull DBCSession session, @Nullable DBDDataFilter dataFilter) throws DBCException {
        try {
            CasSession casSession = (CasSession) session;
            DBCStatistics statistics = new DBCStatistics();

            // Uses the same filter transform as readData but adds no LIMIT, since one count row is
            // expected.
            String queryString = "SELECT count(*) FROM " + getFullyQualifiedName(DBPEvaluationContext.DML);
            queryString = CasUtils.transformCQL(getDataSource(), queryString, dataFilter);
            try (CasSimpleStatement statement = new CasSimpleStatement(casSession, queryString)) {
                statement.setStatementSource(source);
                statistics.setQueryText(statement.getQueryString());
                if (statement.executeStatement()) {
                    try (CasResultSet resultSet = statement.openResultSet()) {
                        if (resultSet.nextRow()) {
                            // The count is the first column of the first row, read through Number
                            // so any numeric type the result set returns is accepted.
                            return ((Number)resultSet.getAttributeValue(0)).longValue();
                        }
                    }
                }
            }
            // -1 means no count was read, either because execution gave no result set or because
            // that result set had no rows.
            return -1;
        } catch (DriverException e) {
            throw new DBCException(e, getDataSource());
        }
    }

    @NotNull
    @Override
    public DBSDataManipulator.ExecuteBatch insertData(@NotNull DBCSession session, @NotNull final DBSAttributeBase[] attributes, @Nullable DBDDataReceiver keysReceiver, @NotNull final DBCExecutionSource source)
        throws DBCException
    {
        try {
            // The handlers later passed to bindStatement line up by index with these attributes
            // and with the placeholders built below.
            return new ExecuteBatchImpl(attributes, keysReceiver, true) {
                @NotNull
                @Override
                protected DBCStatement prepareStatement(@NotNull DBCSession session, Object[] values) throws DBCException {
                    final CasSession casSession = (CasSession) session;

                    final StringBuilder query = new StringBuilder();
                    // Example: attributes a and b give INSERT INTO <table> (a,b) VALUES (?,?),
                    // with each name passed through getAttributeName.
                    query.append("INSERT INTO ").append(getFullyQualifiedName(DBPEvaluationContext.DML)).append(" (");
                    for (int i = 0; i < attributes.length; i++) {
                        if (i > 0) query.append(",");
                        query.append(getAttributeName(attributes[i]));
                    }
                    query.append(") VALUES (");
                    for (int i = 0; i < attributes.length; i++) {
                        if (i > 0) query.append(',');
                        query.append('?');
                    }
                    query.append(")");

                    // Each call prepares a fresh driver statement from the built text and wraps it
                    // with the execution source attached.
                    com.datastax.driver.core.PreparedStatement impl = casSession.getImpl().prepare(query.toString());
                    CasPreparedStatement statement = new CasPreparedStatement(casSession, impl);
                    statement.setStatementSource(source);
                    return statement;
                }

                @Override
                protected void bindStatement(@NotNull DBDValueHandler[] valueHandlers, @NotNull DBCStatement statement, Object[] values) throws DBCException {
                    for (int i = 0; i < valueHandlers.length; i++) {
                        // Value i goes to placeholder i, so the values array must follow the
                        // attributes order.
                        valueHandlers[i].bindValueObject(statement.getSession(), statement, attributes[i], i, values[i]);
                    }
                }
            };
        } catch (DriverException e) {
            throw new DBCException(e, getDataSource());
        }
    }

    @NotNull
    @Override
    public DBSDataManipulator.ExecuteBatch updateData(@NotNull DBCSession session, @NotNull final DBSAttributeBase[] updateAttributes, @NotNull final DBSAttributeBase[] keyAttributes, @Nullable DBDDataReceiver keysReceiver, @NotNull final DBCExecutionSource source)
        throws DBCException
    {
        try {
            // Update columns come first and key columns after, which matches the order of the ?
            // marks in SET and then WHERE. For example, update [v] and keys [id] give UPDATE
            // <table> SET v=? WHERE id=?, with values[0] bound to v and values[1] to id.
            final DBSAttributeBase[] allAttrs = ArrayUtils.concatArrays(updateAttributes, keyAttributes);
            return new ExecuteBatchImpl(allAttrs, keysReceiver, true) {
                @NotNull
                @Override
                protected DBCStatement prepareStatement(@NotNull DBCSession session, Object[] values) throws DBCException {
                    final CasSession casSession = (CasSession) session;

                    final StringBuilder query = new StringBuilder();
                    query.append("UPDATE ").append(getFullyQualifiedName(DBPEvaluationContext.DML)).append(" SET ");
                    for (int i = 0; i < updateAttributes.length; i++) {
                        if (i > 0) query.append(",");
                        query.append(getAttributeName(updateAttributes[i])).append("=?");
                    }
                    // With no key attributes, the WHERE clause is left out entirely.
                    if (keyAttributes.length > 0) {
                        query.append(" WHERE ");
                        for (int i = 0; i < keyAttributes.length; i++) {
                            if (i > 0) query.append(" AND ");
                            query.append(getAttributeName(keyAttributes[i])).append("=?");
                        }
                    }

                    com.datastax.driver.core.PreparedStatement impl = casSession.getImpl().prepare(query.toString());
                    CasPreparedStatement statement = new CasPreparedStatement(casSession, impl);
                    statement.setStatementSource(source);
                    return statement;
                }

                @Override
                protected void bindStatement(@NotNull DBDValueHandler[] valueHandlers, @NotNull DBCStatement statement, Object[] values) throws DBCException {
                    for (int i = 0; i < valueHandlers.length; i++) {
                        // Here attributes is the combined allAttrs array passed to the batch, so
                        // the indexes run across the SET part and then the WHERE part.
                        valueHandlers[i].bindValueObject(statement.getSession(), statement, attributes[i], i, values[i]);
                    }
                }
            };
        } catch (DriverException e) {
            throw new DBCException(e, getDataSource());
        }
    }

    @NotNull
    @Override
    public DBSDataManipulator.ExecuteBatch deleteData(@NotNull DBCSession session, @NotNull final DBSAttributeBase[] keyAttributes, @NotNull final DBCExecutionSource source)
        throws DBCException
    {
        try {
            // A null keys receiver is passed, so a delete reports no generated keys back.
            return new ExecuteBatchImpl(keyAttributes, null, true) {
                @NotNull
                @Override
                protected DBCStatement prepareStatement(@NotNull DBCSession session, Object[] values) throws DBCException {
                    final CasSession casSession = (CasSession)session;

                    final StringBuilder query = new StringBuilder();
                    // Example: keys k1 and k2 give DELETE FROM <table> WHERE k1=? AND k2=?.
                    query.append("DELETE FROM ").append(getFullyQualifiedName(DBPEvaluationContext.DML)).append(" WHERE ");
                    for (int i = 0; i < keyAttributes.length; i++) {
                        if (i > 0) query.append(" AND ");
                        query.append(getAttributeName(keyAttributes[i])).append("=?");
                    }

                    com.datastax.driver.core.PreparedStatement impl = casSession.getImpl().prepare(query.toString());
                    CasPreparedStatement statement = new CasPreparedStatement(casSession, impl);
                    statement.setStatementSource(source);
                    return statement;
                }

                @Override
                protected void bindStatement(@NotNull DBDValueHandler[] valueHandlers, @NotNull DBCStatement statement, Object[] values) throws DBCException {
                    for (int i = 0; i < valueHandlers.length; i++) {
                        // Values bind to the WHERE placeholders in keyAttributes order.
                        valueHandlers[i].bindValueObject(statement.getSession(), statement, attributes[i], i, values[i]);
                    }
                }
            };
        } catch (DriverException e) {
            throw new DBCException(e, getDataSource());
        }
    }

    private String getAttributeName(DBSAttributeBase attribute) {
        // Quoted by the data source's identifier rules, so names that need quoting still parse in
        // the generated CQL.
        return DBUtils.getQuotedIdentifier(getDataSource(), attribute.getName());
    }


    /**
     * Supplies the driver's column metadata; ColumnCache calls it on each uncached load, and the
     * list order becomes the column positions.
     */
    protected abstract List<ColumnMetadata> getMetaColumns();

}
