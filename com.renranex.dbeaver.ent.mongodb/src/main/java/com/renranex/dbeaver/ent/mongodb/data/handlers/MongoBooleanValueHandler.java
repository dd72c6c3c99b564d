/*
 * Value handler for MongoDB boolean fields, shared through one INSTANCE. It reports Boolean as the
 * value type and turns any incoming object into a Boolean through CommonUtils.toBoolean.
 */
package com.renranex.dbeaver.ent.mongodb.data.handlers;

import com.renranex.dbeaver.ent.mongodb.exec.MongoCustomStatement;
import com.renranex.dbeaver.ent.mongodb.exec.MongoSession;

import org.renranex.code.NotNull;
import org.renranex.dbeaver.model.exec.DBCException;
import org.renranex.dbeaver.model.exec.DBCSession;
import org.renranex.dbeaver.model.struct.DBSTypedObject;
import org.renranex.utils.CommonUtils;

public class MongoBooleanValueHandler extends MongoBaseValueHandler {
    public static final MongoBooleanValueHandler INSTANCE = new MongoBooleanValueHandler();

    @NotNull
    @Override
    public Class<Boolean> getValueObjectType(@NotNull DBSTypedObject column) {
        return Boolean.class;
    }

    /**
     * The copy flag is ignored here, because the result is always a newly converted Boolean, and
     * Boolean values cannot be changed.
     */
    @Override
    public Boolean getValueFromObject(@NotNull DBCSession session, @NotNull DBSTypedObject type, Object object, boolean copy) throws DBCException {
        return CommonUtils.toBoolean(object);
    }

    @Override
    protected void bindParameter(MongoSession session, MongoCustomStatement statement, DBSTypedObject paramType, int paramIndex, Object value) throws DBCException {

    }
}
