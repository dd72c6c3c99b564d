/*
 * Writes edited values from one row back to a collection. Its constructor also renders the change
 * as SQL-like text for the base statement. rowValues holds the new values first, one for each
 * value attribute in order, followed by one value for each key attribute. A single document-kind
 * value is saved as a whole document. Any other edit becomes a $set update matched on the key
 * attributes.
 */
package com.renranex.dbeaver.ent.mongodb.exec;

import com.renranex.dbeaver.ent.mongodb.MongoConstants;
import com.renranex.dbeaver.ent.mongodb.MongoUtils;
import com.renranex.dbeaver.ent.mongodb.data.MongoDocument;
import com.renranex.dbeaver.ent.mongodb.model.MGCollection;
import com.mongodb.BasicDBObject;
import com.mongodb.DBObject;
import com.mongodb.WriteConcern;

import org.renranex.dbeaver.model.DBPDataKind;
import org.renranex.dbeaver.model.DBPEvaluationContext;
import org.renranex.dbeaver.model.exec.DBCException;
import org.renranex.dbeaver.model.struct.DBSAttributeBase;

/**
 * Mongo: update statement.
 */
public class MongoUpdateStatement extends MongoBaseStatement {

    private DBSAttributeBase[] keyAttributes;
    private DBSAttributeBase[] valueAttributes;
    private Object[] rowValues;

    public MongoUpdateStatement(MongoSession session, MGCollection collection, DBSAttributeBase[] valueAttributes, DBSAttributeBase[] keyAttributes, Object[] rowValues) {
        super(session, makeQuery(collection, valueAttributes, keyAttributes, rowValues));
        this.collection = collection;
        this.keyAttributes = keyAttributes;
        this.valueAttributes = valueAttributes;
        this.rowValues = rowValues;
    }

    @Override
    public boolean executeStatement() throws DBCException {
        beforeExecute();
        try {
            // When the only edited attribute is the whole document, the document's root node
            // replaces the stored document instead of setting individual fields.
            if (valueAttributes.length == 1 && valueAttributes[0].getDataKind() == DBPDataKind.DOCUMENT) {
                DBObject rootNode = ((MongoDocument)rowValues[0]).getRootNode();
                writeResult = collection.getCollection().save(
                    rootNode,
                    WriteConcern.MAJORITY);
                // With the majority write concern, a zero count means nothing was written. If the
                // write reports that no existing document was updated, save inserted a new one,
                // which this path treats as a failure.
                if (writeResult.getN() == 0) {
                    throw new DBCException("Document wasn't updated: " + writeResult.toString());
                } else if (!writeResult.isUpdateOfExisting()) {
                    throw new DBCException("Document wasn't updated but new document was created instead (" + rootNode.get(MongoConstants.ATTR_ID) + ") - unsupported ObjectId format");
                }
                // Returns false here as well, since no result set is produced.
                return false;
            }

            // Key values start after the value slots. For example, with valueAttributes [name,
            // age], keyAttributes [_id] and rowValues ["Bob", 30, id], the filter is {_id: id} and
            // the update is {$set: {name: "Bob", age: 30}}.
            BasicDBObject whereBinder = new BasicDBObject();
            for (int i = 0; i < keyAttributes.length; i++) {
                whereBinder.put(collection.getAttributeName(keyAttributes[i]), MongoUtils.unwrapMongoValue(keyAttributes[i], rowValues[valueAttributes.length + i]));
            }

            BasicDBObject valueBinder = new BasicDBObject();
            BasicDBObject setValues = new BasicDBObject();
            for (int i = 0; i < valueAttributes.length; i++) {
                setValues.put(collection.getAttributeName(valueAttributes[i]), MongoUtils.unwrapMongoValue(valueAttributes[i], rowValues[i]));
            }
            // $set is added only when at least one value attribute was given.
            if (!setValues.isEmpty()) {
                valueBinder.put("$set", setValues);
            }

            // The two false arguments turn off upsert and multi-document update, so at most one
            // matching document changes and none is created.
            writeResult = collection.getCollection().update(
                whereBinder,
                valueBinder,
                false,
                false);
            // A zero count means no document matched the key filter.
            if (writeResult.getN() == 0) {
                throw new DBCException("Document wasn't updated: " + writeResult.toString());
            }
        } catch (Throwable e) {
            throw handleExecuteError(e);
        } finally {
            afterExecute();
        }
        return false;
    }

    /**
     * Builds display text for the base statement, such as UPDATE coll SET name='Bob',age=30 WHERE
     * _id=…, using the same value-then-key split as executeStatement. The WHERE clause is left out
     * when there are no key attributes.
     */
    private static String makeQuery(MGCollection collection, DBSAttributeBase[] valueAttributes, DBSAttributeBase[] keyAttributes, Object[] rowValues) {
        StringBuilder sql = new StringBuilder();
        sql.append("UPDATE ").append(collection.getFullyQualifiedName(DBPEvaluationContext.DML)).append(" SET ");
        for (int i = 0; i < valueAttributes.length; i++) {
            if (i > 0) sql.append(",");
            sql.append(collection.getAttributeName(valueAttributes[i]))
                .append("=")
                .append(collection.getAttributeValue(valueAttributes[i], rowValues[i]));
        }
        if (keyAttributes.length > 0) {
            sql.append(" WHERE ");
            for (int i = 0; i < keyAttributes.length; i++) {
                if (i > 0) sql.append(" AND ");
                sql.append(collection.getAttributeName(keyAttributes[i]))
                    .append("=")
                    .append(collection.getAttributeValue(keyAttributes[i], rowValues[valueAttributes.length + i]));
            }
        }
        return sql.toString();
    }

}
