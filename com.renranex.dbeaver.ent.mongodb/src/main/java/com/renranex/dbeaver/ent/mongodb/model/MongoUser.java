/*
 * Models a database user as a name attached to its owning database, from which it takes its data
 * source. It always reports itself as persisted, and setPersisted does nothing, so the flag cannot
 * change.
 */
package com.renranex.dbeaver.ent.mongodb.model;

import org.renranex.code.NotNull;
import org.renranex.dbeaver.Log;
import org.renranex.dbeaver.model.DBPDataSource;
import org.renranex.dbeaver.model.DBPSaveableObject;
import org.renranex.dbeaver.model.access.DBAUser;
import org.renranex.dbeaver.model.meta.Property;
import org.renranex.dbeaver.model.struct.DBSObject;

public class MongoUser implements DBAUser, DBPSaveableObject {

    static final Log log = Log.getLog(MongoUser.class);

    private MongoDatabase database;
    private String name;

    public MongoUser(MongoDatabase database, String name)
    {
        this.database = database;
        this.name = name;
    }

    @Override
    @NotNull
    @Property(viewable = true, order = 1)
    public String getName()
    {
        return name;
    }

    @Override
    public boolean isPersisted()
    {
        return true;
    }

    @Override
    public void setPersisted(boolean persisted)
    {

    }

    @Override
    public String getDescription()
    {
        return null;
    }

    @Override
    public DBSObject getParentObject()
    {
        return database;
    }

    @NotNull
    @Override
    public DBPDataSource getDataSource()
    {
        // Delegates to the owning database, so the user belongs to whichever data source that
        // database belongs to.
        return database.getDataSource();
    }
}
