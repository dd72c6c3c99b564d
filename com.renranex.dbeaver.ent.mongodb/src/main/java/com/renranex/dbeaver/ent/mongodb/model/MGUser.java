/*
 * Represents one database user, known only by name, as a read-only access object. It always
 * reports itself as persisted, and setPersisted changes nothing.
 */
package com.renranex.dbeaver.ent.mongodb.model;

import org.renranex.code.NotNull;
import org.renranex.dbeaver.Log;
import org.renranex.dbeaver.model.DBPDataSource;
import org.renranex.dbeaver.model.DBPSaveableObject;
import org.renranex.dbeaver.model.access.DBAUser;
import org.renranex.dbeaver.model.meta.Property;
import org.renranex.dbeaver.model.struct.DBSObject;

/**
 * MGUser
 */
public class MGUser implements DBAUser, DBPSaveableObject
{
    private static final Log log = Log.getLog(MGUser.class);

    /**
     * The database comes from the argument passed into UsersCache.getAllObjects.
     */
    private MGDatabase database;
    private String name;

    public MGUser(MGDatabase database, String name)
    {
        this.database = database;
        this.name = name;
    }

    @NotNull
    @Override
    @Property(viewable = true, order = 1)
    public String getName()
    {
        return name;
    }

    @Override
    public boolean isPersisted() {
        return true;
    }

    @Override
    public void setPersisted(boolean persisted) {

    }

    @Override
    public String getDescription() {
        return null;
    }

    @Override
    public DBSObject getParentObject() {
        return database;
    }

    @NotNull
    @Override
    public DBPDataSource getDataSource() {
        // Delegates to the owning database, so the database must be non-null.
        return database.getDataSource();
    }
}
