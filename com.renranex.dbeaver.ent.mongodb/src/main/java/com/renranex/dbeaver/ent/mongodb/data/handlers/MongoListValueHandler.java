/*
 * Converts MongoDB array values into MongoListValue objects bound to the session's
 * MongoDataSource. Only null, MongoListValue and BasicDBList inputs are accepted.
 */
package com.renranex.dbeaver.ent.mongodb.data.handlers;

import com.renranex.dbeaver.ent.mongodb.data.MongoListValue;
import com.renranex.dbeaver.ent.mongodb.exec.MongoCustomStatement;
import com.renranex.dbeaver.ent.mongodb.exec.MongoSession;
import com.renranex.dbeaver.ent.mongodb.model.MongoDataSource;
import com.mongodb.BasicDBList;

import java.util.List;

import org.renranex.code.NotNull;
import org.renranex.dbeaver.model.data.DBDValueHandlerComposite;
import org.renranex.dbeaver.model.exec.DBCException;
import org.renranex.dbeaver.model.exec.DBCSession;
import org.renranex.dbeaver.model.struct.DBSTypedObject;

public class MongoListValueHandler extends MongoBaseValueHandler implements DBDValueHandlerComposite {
    public static final MongoListValueHandler INSTANCE = new MongoListValueHandler();

    @NotNull
    @Override
    public Class<List> getValueObjectType(@NotNull DBSTypedObject column) {
        return List.class;
    }

    @Override
    public Object getValueFromObject(@NotNull DBCSession session, @NotNull DBSTypedObject type, Object object, boolean copy) throws DBCException {
        MongoDataSource dataSource = (MongoDataSource) session.getDataSource();
        if (object == null) {
            // A null input yields a list value with null contents, not a null result.
            return new MongoListValue(dataSource, null);
        } else if (object instanceof MongoListValue) {
            // With copy set, cloning is left to cloneValue, which gets the session's progress
            // monitor. Otherwise the same instance is returned.
            return copy ? ((MongoListValue) object).cloneValue(session.getProgressMonitor()) : object;
        } else if (object instanceof BasicDBList) {
            // A BasicDBList is wrapped directly, whatever the copy flag says. Any other List, such
            // as an ArrayList, falls through to the exception.
            return new MongoListValue(dataSource, (BasicDBList) object);
        } else {
            throw new DBCException("Unsupported mongo collection type: " + object.getClass().getName());
        }
    }


    @Override
    protected void bindParameter(MongoSession session, MongoCustomStatement statement, DBSTypedObject paramType, int paramIndex, Object value) throws DBCException {

    }
}
