package com.renranex.dbeaver.ent.mongodb.data.handlers;

import com.renranex.dbeaver.ent.mongodb.exec.MongoCustomStatement;
import com.renranex.dbeaver.ent.mongodb.exec.MongoSession;

import org.bson.types.ObjectId;
import org.renranex.code.NotNull;
import org.renranex.dbeaver.model.exec.DBCException;
import org.renranex.dbeaver.model.exec.DBCSession;
import org.renranex.dbeaver.model.struct.DBSTypedObject;

/**
 * Shared stateless singleton for ROWID attributes (the document "_id"). An ObjectId becomes its
 * string form, as MongoUtils.wrapMongoValue gives it; ids of other types stay as they are.
 */
public class MongoIdValueHandler extends MongoBaseValueHandler {
    /**
     * Every ROWID attribute shares this one instance, so it must never hold per-column or
     * per-session state.
     */
    public static final MongoIdValueHandler INSTANCE = new MongoIdValueHandler();

    @NotNull
    @Override
    public Class<Object> getValueObjectType(@NotNull DBSTypedObject column) {
        return Object.class;
    }

    @Override
    public Object getValueFromObject(@NotNull DBCSession session, @NotNull DBSTypedObject type, Object object, boolean copy) throws DBCException {
        // Only an ObjectId is turned into text. Null and ids of any other type come back as the
        // same object, so callers can receive a non-String value here.
        return object instanceof ObjectId ? object.toString() : object;
    }

    @Override
    protected void bindParameter(MongoSession session, MongoCustomStatement statement, DBSTypedObject paramType, int paramIndex, Object value) throws DBCException {

    }
}
