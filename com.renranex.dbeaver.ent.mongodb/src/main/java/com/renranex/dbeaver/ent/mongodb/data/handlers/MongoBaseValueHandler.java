/*
 * Shared base for the MongoDB value handlers in this package. It reads a column value from a
 * result set, sends parameter binding to a subclass hook, and decides which filter operators each
 * data kind offers. Subclasses supply the value type, the conversion and bindParameter. Because
 * bindValueObject is final, every binding goes through the same casts and exception wrapping.
 */
package com.renranex.dbeaver.ent.mongodb.data.handlers;

import com.renranex.dbeaver.ent.mongodb.exec.MongoCustomStatement;
import com.renranex.dbeaver.ent.mongodb.exec.MongoEvalStatement;
import com.renranex.dbeaver.ent.mongodb.exec.MongoResultSet;
import com.renranex.dbeaver.ent.mongodb.exec.MongoSession;

import java.util.ArrayList;
import java.util.List;

import org.renranex.code.NotNull;
import org.renranex.dbeaver.Log;
import org.renranex.dbeaver.model.DBPDataKind;
import org.renranex.dbeaver.model.exec.DBCException;
import org.renranex.dbeaver.model.exec.DBCLogicalOperator;
import org.renranex.dbeaver.model.exec.DBCResultSet;
import org.renranex.dbeaver.model.exec.DBCSession;
import org.renranex.dbeaver.model.exec.DBCStatement;
import org.renranex.dbeaver.model.impl.data.BaseValueHandler;
import org.renranex.dbeaver.model.struct.DBSTypedObject;

public abstract class MongoBaseValueHandler extends BaseValueHandler {
    private static final Log log = Log.getLog(MongoBaseValueHandler.class);

    @Override
    public Object fetchValueObject(@NotNull DBCSession session, @NotNull DBCResultSet resultSet, @NotNull DBSTypedObject type, int index) throws DBCException {
        // An eval or SQL statement yields its whole current row at index 0 (a listed row, such as
        // a count, too), so that column gets the row object instead of an attribute value. The
        // cast assumes the result set is a MongoResultSet.
        if (index == 0 && (resultSet.getSourceStatement() instanceof MongoEvalStatement || resultSet.getSourceStatement() instanceof MongoCustomStatement)) {
            return ((MongoResultSet) resultSet).getCurRow();
        } else {
            // Every other case reads the attribute at that position, so index 0 of a plain query
            // is an ordinary field.
            return resultSet.getAttributeValue(index);
        }
    }

    /**
     * The session and statement are cast to their Mongo types before the hook runs. A failed cast
     * and any exception from bindParameter both come out as one DBCException, with the cause
     * attached.
     */
    @Override
    public final void bindValueObject(@NotNull DBCSession session, @NotNull DBCStatement statement, @NotNull DBSTypedObject type, int index, Object value) throws DBCException {
        try {
            bindParameter((MongoSession) session, (MongoCustomStatement) statement, type, index, value);
        } catch (Exception e) {
            throw new DBCException("Error binding statement parameter", e);
        }
    }

    /**
     * Subclass hook that is reached only through bindValueObject, so callers never see a raw
     * exception from it.
     */
    protected abstract void bindParameter(MongoSession session, MongoCustomStatement statement, DBSTypedObject paramType, int paramIndex, Object value) throws DBCException;

    /**
     * The operators depend only on the data kind. BOOLEAN gets EQUALS and NOT_EQUALS. NUMERIC,
     * DATETIME, STRING and ROWID also get GREATER, LESS and IN, and STRING adds LIKE, for six in
     * all. Any other kind, such as BINARY or DOCUMENT, gets an empty array.
     */
    @NotNull
    @Override
    public DBCLogicalOperator[] getSupportedOperators(@NotNull DBSTypedObject attribute) {
        List<DBCLogicalOperator> ops = new ArrayList<>();
        final DBPDataKind dataKind = attribute.getDataKind();
        if (dataKind == DBPDataKind.BOOLEAN) {
            ops.add(DBCLogicalOperator.EQUALS);
            ops.add(DBCLogicalOperator.NOT_EQUALS);
        } else if (dataKind == DBPDataKind.NUMERIC || dataKind == DBPDataKind.DATETIME || dataKind == DBPDataKind.STRING || dataKind == DBPDataKind.ROWID) {
            ops.add(DBCLogicalOperator.EQUALS);
            ops.add(DBCLogicalOperator.NOT_EQUALS);
            ops.add(DBCLogicalOperator.GREATER);
            ops.add(DBCLogicalOperator.LESS);
            ops.add(DBCLogicalOperator.IN);
            if (dataKind == DBPDataKind.STRING) {
                ops.add(DBCLogicalOperator.LIKE);
            }
        }
        // The list is copied into an array whose size matches the number of operators added, so it
        // has no trailing empty slots.
        return ops.toArray(new DBCLogicalOperator[ops.size()]);
    }
}
