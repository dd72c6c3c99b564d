/*
 * Presents a driver ResultSet as a forward-only DBeaver result set. The constructor skips the
 * statement's offset rows and reports the result set as opened. Each nextRow call moves curRow
 * forward and caches its column definitions, and getAttributeValue reads from that cached row by
 * choosing a typed getter from the column's CQL type. Metadata is built lazily, the number of
 * fetched rows is reported to the query manager on close, and getExecutionTrace exposes the
 * driver's execution info.
 */
package com.renranex.dbeaver.ent.cassandra.exec;

import com.datastax.driver.core.CodecRegistry;
import com.datastax.driver.core.ColumnDefinitions;
import com.datastax.driver.core.DataType;
import com.datastax.driver.core.ExecutionInfo;
import com.datastax.driver.core.ResultSet;
import com.datastax.driver.core.Row;
import com.datastax.driver.core.TypeCodec;
import com.google.common.reflect.TypeToken;
import com.renranex.dbeaver.ent.cassandra.data.CasContentBytes;
import com.renranex.dbeaver.ent.cassandra.data.CasListValue;
import com.renranex.dbeaver.ent.cassandra.data.CasMapValue;
import com.renranex.dbeaver.ent.cassandra.data.CasSetValue;
import com.renranex.dbeaver.ent.cassandra.data.CasUDTValue;
import com.renranex.dbeaver.ent.cassandra.model.CasResultSetMetaData;

import java.util.Iterator;

import org.renranex.code.NotNull;
import org.renranex.dbeaver.model.data.DBDValueMeta;
import org.renranex.dbeaver.model.exec.DBCException;
import org.renranex.dbeaver.model.exec.DBCResultSet;
import org.renranex.dbeaver.model.exec.DBCResultSetTrace;
import org.renranex.dbeaver.model.exec.DBCSession;
import org.renranex.dbeaver.model.exec.trace.DBCTrace;
import org.renranex.dbeaver.model.qm.QMUtils;
import org.renranex.utils.CommonUtils;

public class CasResultSet implements DBCResultSet, DBCResultSetTrace {

    private final CasBaseStatement statement;
    private final ResultSet resultSet;
    private final Iterator<Row> rowIterator;
    private CasResultSetMetaData metaData;

    private Row curRow;
    private ColumnDefinitions columnDefinitions;
    private long rowCount = 0;

    /**
     * Skips the offset rows by advancing the iterator and stops early if the rows run out: with
     * offset 3 and only 2 rows, both rows are consumed and the first nextRow returns false.
     */
    public CasResultSet(CasBaseStatement statement, ResultSet resultSet) {
        this.statement = statement;
        this.resultSet = resultSet;

        this.rowIterator = resultSet.iterator();
        long offset = statement.getOffset();
        if (offset > 0) {
            for (int i = 0; i < offset; i++) {
                if (!rowIterator.hasNext()) {
                    break;
                }
                rowIterator.next();
            }
        }
        ExecutionInfo executionInfo = this.resultSet.getExecutionInfo();
        if (executionInfo != null && !CommonUtils.isEmpty(executionInfo.getWarnings())) {
            for (String warn : executionInfo.getWarnings()) {
            }
        }
        QMUtils.getDefaultHandler().handleResultSetOpen(this);
    }

    @Override
    public DBCSession getSession() {
        return statement.getSession();
    }

    @Override
    public CasBaseStatement getSourceStatement() {
        return statement;
    }

    /**
     * Requires a prior nextRow that returned true. A NULL value is null; otherwise the column's
     * CQL type selects the getter. Collections and UDTs are wrapped in value objects bound to the
     * data source.
     */
    @Override
    public Object getAttributeValue(int index) throws DBCException {
        // curRow is null before the first nextRow call and again after nextRow has returned false.
        if (curRow == null) {
            throw new DBCException("You have to fetch a row");
        }
        if (curRow.isNull(index)) {
            return null;
        }
        // columnDefinitions is refreshed by nextRow together with curRow, so the index refers to
        // the current row's columns.
        DataType columnType = columnDefinitions.getType(index);

        switch (columnType.getName()) {
            case ASCII:
            case TEXT:
            case VARCHAR:
                return curRow.getString(index);
            case BIGINT: {
                return curRow.getLong(index);
            }
            case BOOLEAN: {
                return curRow.getBool(index);
            }
            // Counters are 64-bit in CQL, so they are read with getLong just like BIGINT.
            case COUNTER: {
                return curRow.getLong(index);
            }
            case DECIMAL:
                return curRow.getDecimal(index);
            case DOUBLE:
                return curRow.getDouble(index);
            case FLOAT:
                return curRow.getFloat(index);
            case INET: {
                return curRow.getInet(index);
            }
            case INT:
                return curRow.getInt(index);
            case TIMESTAMP: {
                return curRow.getTimestamp(index);
            }
            case UUID:
            case TIMEUUID: {
                return curRow.getUUID(index);
            }
            case VARINT: {
                return curRow.getVarint(index);
            }
            case LIST: {
                // The element's Java type comes from type argument 0 through getClassFromType, and
                // the collection is wrapped with the data source and the full column type.
                return new CasListValue(statement.getSession().getDataSource(), curRow.getList(index, getClassFromType(columnType.getTypeArguments().get(0))), columnType);
            }
            case SET: {
                return new CasSetValue(statement.getSession().getDataSource(), curRow.getSet(index, getClassFromType(columnType.getTypeArguments().get(0))), columnType);
            }
            case MAP: {
                // For a map, type argument 0 gives the key type and type argument 1 gives the
                // value type.
                return new CasMapValue(statement.getSession().getDataSource(), curRow.getMap(index, getClassFromType(columnType.getTypeArguments().get(0)), getClassFromType(columnType.getTypeArguments().get(1))), columnType);
            }
            case UDT: {
                return new CasUDTValue(statement.getSession().getDataSource(), curRow.getUDTValue(index));
            }
            // Tuples are returned as the driver's own value object, without a wrapper.
            case TUPLE: {
                return curRow.getTupleValue(index);
            }
            case SMALLINT: {
                return curRow.getShort(index);
            }
            case TINYINT: {
                return curRow.getByte(index);
            }
            case DATE: {
                return curRow.getDate(index);
            }
            case TIME: {
                return curRow.getTime(index);
            }
            default:
                // Any type not listed here is returned as raw serialized bytes wrapped in
                // CasContentBytes.
                return new CasContentBytes(statement.getSession().getDataSource(), curRow.getBytesUnsafe(index));
        }
    }

    /**
     * Asks the default codec registry for the Java type that matches a CQL type; when the registry
     * returns no codec, the type falls back to Object.
     */
    public static TypeToken<Object> getClassFromType(DataType elementType) {
        TypeCodec<Object> typeCodec = CodecRegistry.DEFAULT_INSTANCE.codecFor(elementType);
        if (typeCodec == null) {
            return TypeToken.of(Object.class);
        }
        return typeCodec.getJavaType();
    }

    @Override
    public Object getAttributeValue(String name) throws DBCException {
        if (curRow == null) {
            throw new DBCException("You have to fetch a row");
        }
        if (curRow.isNull(name)) {
            return null;
        }
        DataType columnType = columnDefinitions.getType(name);

        switch (columnType.getName()) {
            case ASCII:
            case TEXT:
            case VARCHAR:
                return curRow.getString(name);
            case BIGINT: {
                return curRow.getLong(name);
            }
            case BOOLEAN: {
                return curRow.getBool(name);
            }
            case COUNTER: {
                return curRow.getLong(name);
            }
            case DECIMAL:
                return curRow.getDecimal(name);
            case DOUBLE:
                return curRow.getDouble(name);
            case FLOAT:
                return curRow.getFloat(name);
            case INET: {
                return curRow.getInet(name);
            }
            case INT:
                return curRow.getInt(name);
            case TIMESTAMP: {
                return curRow.getTimestamp(name);
            }
            case UUID:
            case TIMEUUID: {
                return curRow.getUUID(name);
            }
            case VARINT: {
                return curRow.getVarint(name);
            }
            case LIST: {
                return curRow.getList(name, getClassFromType(columnType.getTypeArguments().get(0)));
            }
            case SET: {
                return curRow.getSet(name, getClassFromType(columnType.getTypeArguments().get(0)));
            }
            case MAP: {
                return curRow.getMap(name, getClassFromType(columnType.getTypeArguments().get(0)), getClassFromType(columnType.getTypeArguments().get(1)));
            }
            case UDT: {
                return curRow.getUDTValue(name);
            }
            case TUPLE: {
                return curRow.getTupleValue(name);
            }
            case SMALLINT: {
                return curRow.getShort(name);
            }
            case TINYINT: {
                return curRow.getByte(name);
            }
            case DATE: {
                return curRow.getDate(name);
            }
            case TIME: {
                return curRow.getTime(name);
            }
            default:
                // Returns the raw ByteBuffer itself instead of a CasContentBytes.
                return curRow.getBytesUnsafe(name);
        }
    }

    @Override
    public DBDValueMeta getAttributeValueMeta(int index) throws DBCException {
        return null;
    }

    @Override
    public DBDValueMeta getRowMeta() throws DBCException {
        return null;
    }

    @Override
    public boolean nextRow() throws DBCException {
        // At the end, the row and column definitions are cleared, so any later getAttributeValue
        // call throws.
        if (!rowIterator.hasNext()) {
            curRow = null;
            columnDefinitions = null;
            return false;
        }
        curRow = rowIterator.next();
        columnDefinitions = curRow.getColumnDefinitions();
        // Counts only rows that were actually fetched; the skipped offset rows are not counted.
        // close reports this count.
        rowCount++;

        return true;
    }

    @Override
    public boolean moveTo(int index) throws DBCException {
        // Random positioning is not supported, so this always reports failure.
        return false;
    }

    @NotNull
    @Override
    public CasResultSetMetaData getMeta() throws DBCException {
        // Created on the first request and reused afterwards.
        if (metaData == null) {
            metaData = new CasResultSetMetaData(statement, resultSet);
        }
        return metaData;
    }

    @Override
    public String getResultSetName() throws DBCException {
        return null;
    }

    @Override
    public void close() {
        QMUtils.getDefaultHandler().handleResultSetClose(this, rowCount);
    }

    @Override
    public DBCTrace getExecutionTrace() {
        // A new trace wrapper is created on each call over the driver's execution info.
        return new CasQueryTrace(resultSet.getExecutionInfo());
    }
}
