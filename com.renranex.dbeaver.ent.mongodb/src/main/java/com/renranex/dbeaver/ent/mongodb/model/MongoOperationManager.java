/*
 * Lists the server's current operations for the session manager. It queries the in-progress
 * collection of the admin database and wraps each entry of the returned list in a MongoOperation.
 */
package com.renranex.dbeaver.ent.mongodb.model;

import com.renranex.dbeaver.ent.mongodb.MongoConstants;
import com.mongodb.BasicDBList;
import com.mongodb.BasicDBObject;
import com.mongodb.DBCollection;
import com.mongodb.DBCursor;
import com.mongodb.DBObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.renranex.dbeaver.DBException;
import org.renranex.dbeaver.model.DBPDataSource;
import org.renranex.dbeaver.model.admin.sessions.DBAServerSessionManager;
import org.renranex.dbeaver.model.exec.DBCSession;

public class MongoOperationManager implements DBAServerSessionManager<MongoOperation>
{
    public static final String PROP_KILL_QUERY = "killQuery";

    private final MongoDataSource dataSource;

    public MongoOperationManager(MongoDataSource dataSource)
    {
        this.dataSource = dataSource;
    }

    @Override
    public DBPDataSource getDataSource()
    {
        return dataSource;
    }

    @Override
    public Collection<MongoOperation> getSessions(DBCSession session, Map<String, Object> options) throws DBException {
        // The admin database is resolved through the data source; getDB throws DBCException when
        // no client is connected.
        DBCollection inprogCollection = dataSource.getDatabase(MongoConstants.ADMIN_DATABASE_NAME).getDB().getCollection(MongoConstants.COL_NAME_INPROG);
        // Setting $all asks the server to report every operation, idle ones included, not only
        // active ones.
        DBCursor cur = inprogCollection.find(new BasicDBObject("$all", 1));
        List<MongoOperation> operations = new ArrayList<>();
        try {
            // Only the first result document is read, and its "inprog" list holds one document per
            // operation; with no result, an empty list is returned.
            if (cur.hasNext()) {
                BasicDBList inprog = (BasicDBList)cur.next().get("inprog");
                for (int i = 0; i < inprog.size(); i++) {
                    operations.add(new MongoOperation(dataSource, (DBObject) inprog.get(i)));
                }
                return operations;
            }
        } finally {
            // The cursor is closed on both the early return and the fall-through path.
            cur.close();
        }
        return operations;
    }

    @Override
    public void alterSession(DBCSession session, MongoOperation mongoOperation, Map<String, Object> options)
        throws DBException
    {

    }
}
