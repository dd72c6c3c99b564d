/*
 * Handles MongoDB sub-object values. Fetched DBObjects are wrapped as MongoMapValue and shown as
 * JSON, while getValueFromObject works on plain java.util.Map values and returns them as maps.
 */
package com.renranex.dbeaver.ent.mongodb.data.handlers;

import com.renranex.dbeaver.ent.mongodb.data.MongoMapValue;
import com.renranex.dbeaver.ent.mongodb.exec.MongoCustomStatement;
import com.renranex.dbeaver.ent.mongodb.exec.MongoSession;
import com.renranex.dbeaver.ent.mongodb.model.MongoDataSource;
import com.mongodb.DBObject;

import java.util.HashMap;
import java.util.Map;

import org.renranex.code.NotNull;
import org.renranex.dbeaver.model.data.DBDDisplayFormat;
import org.renranex.dbeaver.model.data.DBDValueHandlerComposite;
import org.renranex.dbeaver.model.exec.DBCException;
import org.renranex.dbeaver.model.exec.DBCResultSet;
import org.renranex.dbeaver.model.exec.DBCSession;
import org.renranex.dbeaver.model.struct.DBSTypedObject;

public class MongoMapValueHandler extends MongoBaseValueHandler implements DBDValueHandlerComposite {
    public static final MongoMapValueHandler INSTANCE = new MongoMapValueHandler();

    @NotNull
    @Override
    public Class<Map> getValueObjectType(@NotNull DBSTypedObject column) {
        return Map.class;
    }

    @NotNull
    @Override
    public String getValueDisplayString(@NotNull DBSTypedObject column, Object value, @NotNull DBDDisplayFormat format) {
        if (value instanceof MongoMapValue) {
            return ((MongoMapValue) value).toJson();
        } else {
            // Any other value, including a plain map returned by getValueFromObject, shows the
            // "#map" placeholder.
            return "#map";
        }
    }

    @Override
    public Object getValueFromObject(@NotNull DBCSession session, @NotNull DBSTypedObject type, Object object, boolean copy) throws DBCException {
        if (object == null) {
            // A null input becomes a new, empty HashMap, not a MongoMapValue.
            return new HashMap<>();
        } else if (object instanceof Map) {
            // The copy is shallow. The HashMap copy constructor copies only the top-level entries,
            // so nested maps stay shared, and the entry order is not kept.
            return copy ? new HashMap<>((Map) object) : object;
        } else {
            throw new DBCException("Unsupported struct type: " + object.getClass().getName());
        }
    }

    @Override
    public final Object fetchValueObject(@NotNull DBCSession session, @NotNull DBCResultSet resultSet, @NotNull DBSTypedObject type, int index) throws DBCException {
        // The cast assumes the base fetch returns a DBObject, and the result is wrapped with the
        // session's data source.
        DBObject value = (DBObject) super.fetchValueObject(session, resultSet, type, index);
        return new MongoMapValue((MongoDataSource) session.getDataSource(), value, null);
    }

    @Override
    protected void bindParameter(MongoSession session, MongoCustomStatement statement, DBSTypedObject paramType, int paramIndex, Object value) throws DBCException {

    }
}
