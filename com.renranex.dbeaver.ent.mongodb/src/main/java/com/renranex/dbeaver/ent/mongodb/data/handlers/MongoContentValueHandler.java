/*
 * Wraps MongoDB binary field values as MongoContentBytes objects tied to the session's data source
 * and builds their display text. Conversion accepts null, existing content, a ByteBuffer or a byte
 * array, and any other type is rejected with a DBCException.
 */
package com.renranex.dbeaver.ent.mongodb.data.handlers;

import com.renranex.dbeaver.ent.mongodb.data.MongoContentBytes;
import com.renranex.dbeaver.ent.mongodb.exec.MongoCustomStatement;
import com.renranex.dbeaver.ent.mongodb.exec.MongoSession;

import java.nio.ByteBuffer;

import org.renranex.code.NotNull;
import org.renranex.dbeaver.model.data.DBDContent;
import org.renranex.dbeaver.model.data.DBDDisplayFormat;
import org.renranex.dbeaver.model.exec.DBCException;
import org.renranex.dbeaver.model.exec.DBCSession;
import org.renranex.dbeaver.model.struct.DBSTypedObject;

public class MongoContentValueHandler extends MongoBaseValueHandler {
    public static final MongoContentValueHandler INSTANCE = new MongoContentValueHandler();

    @NotNull
    @Override
    public Class<DBDContent> getValueObjectType(@NotNull DBSTypedObject column) {
        return DBDContent.class;
    }

    /**
     * Binary value handler accepts different kind of data providers:
     * <li>null</li>
     * <li>{@link MongoContentBytes}</li>
     * <li>{@link ByteBuffer}</li>
     * <li>{@code (byte[])}</li>
     */
    @Override
    public MongoContentBytes getValueFromObject(@NotNull DBCSession session, @NotNull DBSTypedObject type, Object object, boolean copy) throws DBCException {
        // The cast assumes a Mongo session, and each new wrapper below takes that session's data
        // source.
        MongoSession mongoSession = (MongoSession) session;
        if (object == null) {
            // A null input yields a content object built from only the data source, not null, so
            // callers always get a content object back.
            return new MongoContentBytes(mongoSession.getDataSource());
        } else if (object instanceof MongoContentBytes) {
            MongoContentBytes content = (MongoContentBytes) object;
            // With copy set, a new wrapper is built from content.getData(). Otherwise the same
            // instance is returned, and changes to it show in the source.
            return copy ? new MongoContentBytes(mongoSession.getDataSource(), content.getData()) : content;
        } else if (object instanceof ByteBuffer) {
            return new MongoContentBytes(mongoSession.getDataSource(), (ByteBuffer) object);
        } else if (object instanceof byte[]) {
            // ByteBuffer.wrap shares the array instead of copying it, so later writes to the array
            // are seen by the content.
            return new MongoContentBytes(mongoSession.getDataSource(), ByteBuffer.wrap((byte[]) object));
        } else {
            throw new DBCException("Unsupported struct type: " + object.getClass().getName());
        }
    }

    @Override
    protected void bindParameter(MongoSession session, MongoCustomStatement statement, DBSTypedObject paramType, int paramIndex, Object value) throws DBCException {

    }

    @NotNull
    @Override
    public String getValueDisplayString(@NotNull DBSTypedObject column, Object value, @NotNull DBDDisplayFormat format) {
        if (value instanceof DBDContent) {
            String displayString = ((DBDContent) value).getDisplayString(format);
            // When the content has no display string, the base text for a null value is used, so
            // such a cell shows like a null cell.
            if (displayString == null) {
                displayString = super.getValueDisplayString(column, null, format);
            }
            return displayString;
        }
        return super.getValueDisplayString(column, value, format);
    }
}
