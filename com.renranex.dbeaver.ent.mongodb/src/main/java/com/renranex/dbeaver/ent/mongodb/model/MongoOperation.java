/*
 * Wraps one in-progress operation document as a server session row, reading each displayed
 * property straight from the document on every call.
 */
package com.renranex.dbeaver.ent.mongodb.model;

import com.mongodb.DBObject;

import org.renranex.dbeaver.model.admin.sessions.DBAServerSession;
import org.renranex.dbeaver.model.meta.Property;

public class MongoOperation implements DBAServerSession
{
    private final MongoDataSource dataSource;
    private final DBObject operation;

    public MongoOperation(MongoDataSource dataSource, DBObject operation)
    {
        this.dataSource = dataSource;
        this.operation = operation;
    }

    @Property(viewable = true, order = 1)
    public Integer getId()
    {
        // The casts here and in getConnectionId assume the server stores these fields as integers;
        // a value of another type throws ClassCastException.
        return (Integer) operation.get("opid");
    }

    @Property(viewable = true, order = 2)
    public String getOperation()
    {
        return (String) operation.get("op");
    }

    @Property(viewable = true, order = 3)
    public String getNs()
    {
        return (String) operation.get("ns");
    }

    @Property(viewable = true, order = 4)
    public String getClient()
    {
        return (String) operation.get("client");
    }

    @Property(viewable = true, order = 5)
    public Integer getConnectionId()
    {
        return (Integer) operation.get("connectionId");
    }

    @Property(viewable = true, order = 6)
    public String getDescription()
    {
        return (String) operation.get("desc");
    }

    @Property(viewable = true, order = 7)
    public boolean isActive()
    {
        // Unboxing requires the active field to be present, since a missing field throws
        // NullPointerException.
        return (Boolean) operation.get("active");
    }

    @Override
    public String getActiveQuery()
    {
        return getOperation();
    }

    @Override
    public String toString()
    {
        return getNs() + " " + getOperation() + " @" + getClient();
    }
}
