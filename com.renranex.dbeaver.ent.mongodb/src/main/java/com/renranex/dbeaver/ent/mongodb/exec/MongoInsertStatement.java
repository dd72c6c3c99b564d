/*
 * Inserts one document built from a row. The constructor passes readable INSERT text, built by
 * makeQuery, to the base statement and keeps the collection, the attributes and the row values.
 * executeStatement either inserts a whole MongoDocument or assembles a new document from attribute
 * and value pairs matched by index, and it keeps the driver's write result.
 */
package com.renranex.dbeaver.ent.mongodb.exec;

import com.renranex.dbeaver.ent.mongodb.MongoUtils;
import com.renranex.dbeaver.ent.mongodb.data.MongoDocument;
import com.renranex.dbeaver.ent.mongodb.model.MGCollection;
import com.mongodb.BasicDBObject;
import com.mongodb.DBObject;

import org.renranex.dbeaver.model.DBPDataKind;
import org.renranex.dbeaver.model.DBPEvaluationContext;
import org.renranex.dbeaver.model.exec.DBCException;
import org.renranex.dbeaver.model.struct.DBSAttributeBase;

/**
 * Mongo insert statement impl
 */
public class MongoInsertStatement extends MongoBaseStatement {

    private DBSAttributeBase[] valueAttributes;
    private Object[] rowValues;

    public MongoInsertStatement(MongoSession session, MGCollection collection, DBSAttributeBase[] valueAttributes, Object[] rowValues) {
        super(session, makeQuery(collection, valueAttributes, rowValues));

        this.collection = collection;
        this.valueAttributes = valueAttributes;
        this.rowValues = rowValues;
    }

    @Override
    public boolean executeStatement() throws DBCException {
        beforeExecute();

        try {
            DBObject document;
            // A single attribute of kind DOCUMENT means rowValues[0] holds a MongoDocument, whose
            // root node is inserted as it is. A value of any other type fails the cast and goes to
            // handleExecuteError.
            if (valueAttributes.length == 1 && valueAttributes[0].getDataKind() == DBPDataKind.DOCUMENT) {
                // Document as a whole
                document = ((MongoDocument) rowValues[0]).getRootNode();
            } else {
                // Document build from columns
                document = new BasicDBObject();
                // For example, attributes name and age with the values "Ann" and 31 produce {name:
                // "Ann", age: 31}, after each value has gone through unwrapMongoValue.
                for (int i = 0; i < valueAttributes.length; i++) {
                    document.put(collection.getAttributeName(valueAttributes[i]), MongoUtils.unwrapMongoValue(valueAttributes[i], rowValues[i]));
                }
            }
            writeResult = collection.getCollection().insert(document);
        } catch (Throwable e) {
            throw handleExecuteError(e);
        } finally {
            afterExecute();
        }

        // An insert produces no result set.
        return false;
    }

    /**
     * Builds display text of the form INSERT INTO <qualified name> (name,age) VALUES (<v1>,<v2>),
     * listing every attribute in both lists in the same order. This text is only handed to the
     * base statement and is never sent to MongoDB.
     */
    private static String makeQuery(MGCollection collection, DBSAttributeBase[] valueAttributes, Object[] rowValues) {
        StringBuilder query = new StringBuilder();
        query.append("INSERT INTO  ").append(collection.getFullyQualifiedName(DBPEvaluationContext.DML)).append(" (");
        for (int i = 0; i < valueAttributes.length; i++) {
            if (i > 0) query.append(",");
            query.append(collection.getAttributeName(valueAttributes[i]));
        }
        query.append(") VALUES (");
        for (int i = 0; i < valueAttributes.length; i++) {
            if (i > 0) query.append(",");
            query.append(collection.getAttributeValue(valueAttributes[i], rowValues[i]));
        }
        query.append(")");
        return query.toString();
    }

}
