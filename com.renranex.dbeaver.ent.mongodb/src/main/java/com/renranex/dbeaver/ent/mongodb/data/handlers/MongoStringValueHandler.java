/*
 * Turns any Mongo attribute value into text through its toString, keeping null as null. The class
 * has no fields, so the one INSTANCE is shared by every caller; the copy flag is ignored because a
 * String cannot change.
 */
package com.renranex.dbeaver.ent.mongodb.data.handlers;

import com.renranex.dbeaver.ent.mongodb.exec.MongoCustomStatement;
import com.renranex.dbeaver.ent.mongodb.exec.MongoSession;

import org.renranex.code.NotNull;
import org.renranex.dbeaver.model.exec.DBCException;
import org.renranex.dbeaver.model.exec.DBCSession;
import org.renranex.dbeaver.model.struct.DBSTypedObject;

/**
 * Shared stateless singleton for STRING attributes and for kinds no other handler takes. Values
 * become their text; null stays null.
 */
public class MongoStringValueHandler extends MongoBaseValueHandler {
    public static final MongoStringValueHandler INSTANCE = new MongoStringValueHandler();

    @NotNull
    @Override
    public Class<String> getValueObjectType(@NotNull DBSTypedObject column) {
        return String.class;
    }

    @Override
    public String getValueFromObject(@NotNull DBCSession session, @NotNull DBSTypedObject type, Object object, boolean copy) throws DBCException {
        // An Integer 5 gives "5" and a Boolean true gives "true"; the type argument plays no part.
        return object == null ? null : object.toString();
    }

    @Override
    protected void bindParameter(MongoSession session, MongoCustomStatement statement, DBSTypedObject paramType, int paramIndex, Object value) throws DBCException {

    }
}
