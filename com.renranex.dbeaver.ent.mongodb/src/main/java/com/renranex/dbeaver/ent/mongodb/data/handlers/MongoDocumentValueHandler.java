/*
 * Handles MongoDB embedded document values. It wraps driver DBObjects and maps into MongoDocument
 * objects bound to the session's MongoDataSource, shows them as their own text, and reports JSON
 * as the content type. fetchValueObject reads through the base class and wraps the raw DBObject it
 * gets. getValueFromObject turns the supported inputs into a MongoDocument.
 */
package com.renranex.dbeaver.ent.mongodb.data.handlers;

import com.renranex.dbeaver.ent.mongodb.MongoUtils;
import com.renranex.dbeaver.ent.mongodb.data.MongoDocument;
import com.renranex.dbeaver.ent.mongodb.exec.MongoCustomStatement;
import com.renranex.dbeaver.ent.mongodb.exec.MongoSession;
import com.renranex.dbeaver.ent.mongodb.model.MongoDataSource;
import com.mongodb.BasicDBObject;
import com.mongodb.DBObject;

import java.util.Map;

import org.renranex.code.NotNull;
import org.renranex.dbeaver.model.data.DBDDisplayFormat;
import org.renranex.dbeaver.model.data.DBDValueHandlerComposite;
import org.renranex.dbeaver.model.exec.DBCException;
import org.renranex.dbeaver.model.exec.DBCResultSet;
import org.renranex.dbeaver.model.exec.DBCSession;
import org.renranex.dbeaver.model.struct.DBSTypedObject;

public class MongoDocumentValueHandler extends MongoBaseValueHandler implements DBDValueHandlerComposite {
    public static final MongoDocumentValueHandler INSTANCE = new MongoDocumentValueHandler();

    @NotNull
    @Override
    public Class<DBObject> getValueObjectType(@NotNull DBSTypedObject column) {
        return DBObject.class;
    }

    @NotNull
    @Override
    public String getValueContentType(@NotNull DBSTypedObject type) {
        return "text/json";
    }

    @NotNull
    @Override
    public String getValueDisplayString(@NotNull DBSTypedObject column, Object value, @NotNull DBDDisplayFormat format) {
        // Only MongoDocument values render their own text (JSON). Everything else shows the
        // "#document" placeholder.
        if (value instanceof MongoDocument) {
            return value.toString();
        } else {
            return "#document";
        }
    }

    @Override
    public Object getValueFromObject(@NotNull DBCSession session, @NotNull DBSTypedObject type, Object object, boolean copy) throws DBCException {
        // A null input becomes a MongoDocument around a new, empty BasicDBObject instead of null.
        if (object == null) {
            return new MongoDocument((MongoDataSource) session.getDataSource(), new BasicDBObject());
        } else if (object instanceof DBObject) {
            // Only when copy is set is the object passed through MongoUtils.cloneObject. Without
            // it, the new wrapper holds the same DBObject as the input.
            if (copy) {
                object = MongoUtils.cloneObject(object);
            }
            return new MongoDocument((MongoDataSource) session.getDataSource(), (DBObject) object);
        } else if (object instanceof Map) {
            // A plain map is turned into a BasicDBObject built from its entries before it is
            // wrapped.
            return new MongoDocument((MongoDataSource) session.getDataSource(), new BasicDBObject((Map) object));
        } else if (object instanceof MongoDocument) {
            // An existing MongoDocument keeps its own data source and has its raw value cloned,
            // whatever the copy flag says.
            return new MongoDocument(((MongoDocument) object).getDataSource(), MongoUtils.cloneObject(((MongoDocument) object).getRawValue()));
        } else {
            throw new DBCException("Unsupported struct type: " + object.getClass().getName());
        }
    }

    @Override
    public final Object fetchValueObject(@NotNull DBCSession session, @NotNull DBCResultSet resultSet, @NotNull DBSTypedObject type, int index) throws DBCException {
        // The cast assumes the base fetch returns a DBObject. At index 0 of an eval or custom
        // statement, that is the whole current row.
        DBObject value = (DBObject) super.fetchValueObject(session, resultSet, type, index);
        return new MongoDocument((MongoDataSource) session.getDataSource(), value);
    }

    @Override
    protected void bindParameter(MongoSession session, MongoCustomStatement statement, DBSTypedObject paramType, int paramIndex, Object value) throws DBCException {
    }

}
