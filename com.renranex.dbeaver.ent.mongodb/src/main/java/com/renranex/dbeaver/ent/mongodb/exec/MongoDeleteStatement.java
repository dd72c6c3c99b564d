/*
 * Deletes the documents that match a row's key values. The constructor passes a readable DELETE
 * text, built by makeQuery, to the base statement, and keeps the collection, the key attributes
 * and the row values. executeStatement builds an equality filter from the same key and value
 * pairs, which are matched by index, and removes the matching documents.
 */
package com.renranex.dbeaver.ent.mongodb.exec;

import com.renranex.dbeaver.ent.mongodb.MongoUtils;
import com.renranex.dbeaver.ent.mongodb.model.MGCollection;
import com.mongodb.BasicDBObject;
import com.mongodb.DBObject;

import org.renranex.dbeaver.model.DBPEvaluationContext;
import org.renranex.dbeaver.model.exec.DBCException;
import org.renranex.dbeaver.model.struct.DBSAttributeBase;

/**
 * Mongo delete statement impl
 */
public class MongoDeleteStatement extends MongoBaseStatement {

    private DBSAttributeBase[] keyAttributes;
    private Object[] rowValues;

    public MongoDeleteStatement(MongoSession session, MGCollection collection, DBSAttributeBase[] keyAttributes, Object[] rowValues) {
        super(session, makeQuery(collection, keyAttributes, rowValues));

        this.collection = collection;
        this.keyAttributes = keyAttributes;
        this.rowValues = rowValues;
    }

    @Override
    public boolean executeStatement() throws DBCException {
        beforeExecute();

        try {
            DBObject where = new BasicDBObject();
            // Each row value is converted through unwrapMongoValue for its attribute. For example,
            // a single _id key yields {_id: <converted value>}.
            for (int i = 0; i < keyAttributes.length; i++) {
                where.put(collection.getAttributeName(keyAttributes[i]), MongoUtils.unwrapMongoValue(keyAttributes[i], rowValues[i]));
            }
            writeResult = collection.getCollection().remove(where);
            // A delete that matched no document is reported as an error instead of passing
            // silently.
            if (writeResult.getN() == 0) {
                throw new DBCException("Document wasn't deleted: " + writeResult);
            }
        } catch (Throwable e) {
            throw handleExecuteError(e);
        } finally {
            afterExecute();
        }

        // A delete produces no result set.
        return false;
    }

    /**
     * Builds text that is handed to the base statement as the query string; this text is never
     * sent to MongoDB. With no key attributes the WHERE clause is left out.
     */
    private static String makeQuery(MGCollection collection, DBSAttributeBase[] keyAttributes, Object[] rowValues) {
        StringBuilder query = new StringBuilder();
        query.append("DELETE FROM ").append(collection.getFullyQualifiedName(DBPEvaluationContext.DML));
        if (keyAttributes.length > 0) {
            query.append(" WHERE ");
            for (int i = 0; i < keyAttributes.length; i++) {
                if (i > 0) query.append(" AND ");
                query.append(collection.getAttributeName(keyAttributes[i])).append("=").append(collection.getAttributeValue(keyAttributes[i], rowValues[i]));
            }
        }
        return query.toString();
    }
}
