/*
 * Runs a read over a single collection, optionally narrowed and ordered by a data filter. The
 * constructor also turns the collection and filter into SQL-like text for the base statement.
 * Execution builds a Mongo query from the filter, opens a find cursor on the collection, and
 * attaches a sort document when the filter has ordering.
 */
package com.renranex.dbeaver.ent.mongodb.exec;

import com.renranex.dbeaver.ent.mongodb.MongoUtils;
import com.renranex.dbeaver.ent.mongodb.model.MGCollection;
import com.mongodb.BasicDBObject;
import com.mongodb.DBObject;

import org.renranex.code.NotNull;
import org.renranex.code.Nullable;
import org.renranex.dbeaver.model.DBPEvaluationContext;
import org.renranex.dbeaver.model.DBUtils;
import org.renranex.dbeaver.model.data.DBDAttributeConstraint;
import org.renranex.dbeaver.model.data.DBDDataFilter;
import org.renranex.dbeaver.model.exec.DBCException;

/**
 * Mongo: select statement.
 * <p>
 * It is used when select specific table or collection.
 */
public class MongoSelectStatement extends MongoBaseStatement {

    /**
     * May be null, in which case the query built from it and the ordering step are both skipped.
     */
    @Nullable
    private final DBDDataFilter dataFilter;

    public MongoSelectStatement(
        @NotNull MongoSession session,
        @NotNull MGCollection collection,
        @Nullable DBDDataFilter dataFilter) {
        super(session, MongoUtils.makeSQLQuery(collection, dataFilter));
        this.collection = collection;
        this.dataFilter = dataFilter;
    }

    @Override
    public boolean executeStatement() throws DBCException
    {
        beforeExecute();
        try {
            DBObject query = MongoUtils.makeQueryFromFilter(session.getDataSource(), dataFilter);
            result = collection.getCollection().find(query);
            if (dataFilter != null && dataFilter.hasOrdering()) {
                DBObject orderBy = new BasicDBObject();
                // Each order constraint adds one entry, in constraint order, with -1 for
                // descending and 1 for ascending. For example, name descending then age ascending
                // gives {name: -1, age: 1}. Names are unquoted so that the stored field names
                // match.
                for (DBDAttributeConstraint constraint : dataFilter.getOrderConstraints()) {
                    orderBy.put(MongoUtils.unquote(DBUtils.getObjectFullName(constraint.getAttribute(), DBPEvaluationContext.DML)), constraint.isOrderDescending() ? -1 : 1);
                }
                result.sort(orderBy);
            }
        } catch (Throwable e) {
            throw handleExecuteError(e);
        } finally {
            afterExecute();
        }
        // Returning true tells the caller that a cursor result is available to fetch.
        return true;
    }
}
