/*
 * Lists and kills running server operations for the session-manager view, through the admin
 * database's legacy $cmd.sys pseudo-collections. The list comes from getSessions, while
 * alterSession kills an operation. Option maps passed to these methods steer them with the
 * PROP_SHOW_ALL and PROP_KILL_QUERY keys, and absent keys convert to false.
 */
package com.renranex.dbeaver.ent.mongodb.model;

import com.renranex.dbeaver.ent.mongodb.MongoConstants;
import com.mongodb.BasicDBList;
import com.mongodb.BasicDBObject;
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
import org.renranex.utils.CommonUtils;

public class MGOperationManager implements DBAServerSessionManager<MGOperation>
{

    public static final String PROP_KILL_QUERY = "killQuery";
    public static final String PROP_SHOW_ALL = "showAll";

    private final MongoDataSource dataSource;

    public MGOperationManager(MongoDataSource dataSource) {
        this.dataSource = dataSource;
    }

    @Override
    public DBPDataSource getDataSource() {
        return dataSource;
    }

    /**
     * Reads the "$cmd.sys.inprog" pseudo-collection of the admin database, with "$all" set from the
     * show-all option, so idle operations are listed as well only when it is on.
     */
    @Override
    public Collection<MGOperation> getSessions(DBCSession session, Map<String, Object> options) throws DBException {

        // Throws DBCException through getDB when there is no open connection.
        MGDatabase admin = dataSource.getDatabase(MongoConstants.ADMIN_DATABASE_NAME);
        DBCursor cursor = admin.getDB().getCollection(MongoConstants.COL_NAME_INPROG)
                    .find(
                        new BasicDBObject("$all", CommonUtils.toBoolean(options.get(PROP_SHOW_ALL))));
        List<MGOperation> result = new ArrayList<>();
        try {
            // The server answers with a single document whose "inprog" array holds one entry per
            // operation, so only the first document is read; if the cursor is empty, an empty list
            // is returned.
            if (cursor.hasNext()) {
                DBObject inprog = cursor.next();
                BasicDBList inprogList = (BasicDBList)inprog.get("inprog");
                for (int i = 0; i < inprogList.size(); i++) {
                    // Each array element becomes one MGOperation wrapping that element's document.
                    result.add(new MGOperation(this.dataSource,(DBObject)inprogList.get(i)));
                }
                return result;
            }
        } finally {
            // The cursor is closed on every path, including when a cast above throws.
            cursor.close();
        }
        return result;
    }

    @Override
    public void alterSession(DBCSession session, MGOperation sessionToAlter, Map<String, Object> options) throws DBException {
        // "$cmd.sys.killop" mirrors the listing: a query on it with the operation's id kills it.
        if (CommonUtils.toBoolean(options.get(PROP_KILL_QUERY))) {
            // The findOne result is ignored; without the kill option set, this method does
            // nothing.
            dataSource.getDatabase(MongoConstants.ADMIN_DATABASE_NAME).getDB().getCollection("$cmd.sys.killop")
                .findOne(new BasicDBObject("op", sessionToAlter.getId()));
        }
    }
}
