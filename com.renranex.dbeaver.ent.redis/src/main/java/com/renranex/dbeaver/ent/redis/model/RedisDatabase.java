/*
 * Represents one numbered Redis database named after its INFO keyspace entry. The constructor
 * derives a numeric id from that name, and the data source uses the id to find the default
 * database and to run SELECT. Keys are fetched through RedisUtils.getKeys on first request, as a
 * flat list or a tree. Each form is cached separately and nothing in this class clears either
 * cache. getChildren returns null, so keys are reached only through the two key associations.
 */
package com.renranex.dbeaver.ent.redis.model;

import com.renranex.dbeaver.ent.redis.RedisUtils;

import java.util.Collection;
import java.util.List;

import org.renranex.code.NotNull;
import org.renranex.dbeaver.DBException;
import org.renranex.dbeaver.Log;
import org.renranex.dbeaver.model.DBPSaveableObject;
import org.renranex.dbeaver.model.DBPSystemObject;
import org.renranex.dbeaver.model.exec.DBCException;
import org.renranex.dbeaver.model.impl.DBObjectNameCaseTransformer;
import org.renranex.dbeaver.model.meta.Association;
import org.renranex.dbeaver.model.meta.Property;
import org.renranex.dbeaver.model.runtime.DBRProgressMonitor;
import org.renranex.dbeaver.model.struct.DBSObject;
import org.renranex.dbeaver.model.struct.rdb.DBSCatalog;

public class RedisDatabase implements DBSCatalog, DBPSaveableObject, DBPSystemObject {

    private static final Log log = Log.getLog(RedisDatabase.class);

    private final RedisDataSource dataSource;
    private final String dbName;
    private boolean persisted;
    private List<RedisKey> keyList;
    private List<RedisKey> keyTree;
    /**
     * Stays 0 when the name lacks the "db" prefix or its suffix is not an integer, so such a
     * database takes the same id as database 0. For example, "db3" gives 3.
     */
    private int id;

    public RedisDatabase(RedisDataSource dataSource, String dbName) {
        this.dataSource = dataSource;
        this.dbName = dbName;
        // Keyspace names look like "db<N>"
        if (this.dbName.startsWith("db")) {
            try {
                // substring(2) drops the "db" prefix before parsing. A parse failure is logged and
                // leaves id at 0.
                this.id = Integer.parseInt(this.dbName.substring(2));
            } catch (Exception e) {
                log.error("Can't extract DB id", e);
            }
        }
        // Marked persisted because the database was found on the server rather than created
        // locally.
        persisted = true;
    }

    @NotNull
    @Override
    public RedisDataSource getDataSource()
    {
        return dataSource;
    }

    @Override
    @Property(viewable = true, editable = true, valueTransformer = DBObjectNameCaseTransformer.class, order = 1)
    @NotNull
    public String getName() {
        return dbName;
    }

    public int getId()
    {
        return id;
    }

    @Override
    public String getDescription() {
        return null;
    }

    @Override
    public DBSObject getParentObject() {
        return dataSource.getContainer();
    }

    @Override
    public boolean isPersisted() {
        return persisted;
    }

    @Override
    public void setPersisted(boolean persisted) {
        this.persisted = persisted;
    }

    @Override
    public Collection<DBSObject> getChildren(@NotNull DBRProgressMonitor monitor) throws DBException {
        // Returns null, not an empty collection.
        return null;
    }

    @Override
    public DBSObject getChild(@NotNull DBRProgressMonitor monitor, @NotNull String name) throws DBException {
        return null;
    }

    @Override
    public Class<DBSObject> getChildType(@NotNull DBRProgressMonitor monitor) throws DBException {
        return DBSObject.class;
    }

    @Override
    public void cacheStructure(@NotNull DBRProgressMonitor monitor, int scope) throws DBException {

    }

    @Override
    public String toString() {
        return getName();
    }

    @Override
    public boolean isSystem() {
        return false;
    }

    @Association
    public List<RedisKey> getKeyList(DBRProgressMonitor monitor) throws DBCException {
        if (keyList == null) {
            // The final false asks for the flat listing. The first result is cached, so later
            // calls return the same list without contacting the server.
            keyList = RedisUtils.getKeys(monitor, dataSource, this, null, null, false);
        }
        return keyList;
    }

    @Association
    public List<RedisKey> getKeyTree(DBRProgressMonitor monitor) throws DBCException {
        if (keyTree == null) {
            // The final true asks for the tree form. It is cached independently of keyList, so
            // loading one does not fill the other.
            keyTree = RedisUtils.getKeys(monitor, dataSource, this, null, null, true);
        }
        return keyTree;
    }

}
