/*
 * Runs a find over one Mongo collection, filtered and optionally sorted by a data filter. The
 * constructor passes an SQL-style query text built from the collection and filter to the base
 * statement. executeStatement turns the same filter into a Mongo query object, stores what find
 * returns in result and applies order constraints as a sort document, bracketed by beforeExecute
 * and afterExecute.
 */
package com.renranex.dbeaver.ent.mongodb.exec;

import com.renranex.dbeaver.ent.mongodb.MongoUtils;
import com.renranex.dbeaver.ent.mongodb.model.MongoCollection;
import com.mongodb.BasicDBObject;
import com.mongodb.DBObject;

import org.renranex.code.NotNull;
import org.renranex.code.Nullable;
import org.renranex.dbeaver.model.DBUtils;
import org.renranex.dbeaver.model.data.DBDAttributeConstraint;
import org.renranex.dbeaver.model.data.DBDDataFilter;
import org.renranex.dbeaver.model.exec.DBCException;

public class MongoCollectionStatement extends MongoBaseStatement {

    /**
     * May be null, in which case no sort is built and makeQueryFromFilter receives null.
     */
    @Nullable
    private final DBDDataFilter dataFilter;

    public MongoCollectionStatement(@NotNull MongoSession mongoSession, @NotNull MongoCollection collection, @Nullable DBDDataFilter dataFilter) {
        super(mongoSession, MongoUtils.makeSQLQuery(collection, dataFilter));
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
                DBObject order = new BasicDBObject();
                for (DBDAttributeConstraint constr : dataFilter.getOrderConstraints()) {
                    // The sort key is the attribute's full name with quoting removed by
                    // MongoUtils.unquote.
                    String name = MongoUtils.unquote(DBUtils.getObjectFullName(constr.getAttribute()));
                    // Mongo sort direction: -1 descending, 1 ascending
                    order.put(
                            name,
                            constr.isOrderDescending() ? -1 : 1
                    );
                }
                // Keys keep insertion order, so descending age then ascending name gives {age: -1,
                // name: 1}, sorting by age first.
                result.sort(order);
            }
            return true;
        } catch (Throwable e) {
            // Any Throwable, errors included, is converted by handleExecuteError and rethrown, and
            // afterExecute still runs.
            throw handleExecuteError(e);
        } finally {
            afterExecute();
        }

    }

}
