/*
 * Presents one entry of the server's in-progress operation list as a read-only session row. Each
 * getter reads its field from the wrapped document at call time and casts it, so a field holding
 * another type fails only when that getter is called.
 */
package com.renranex.dbeaver.ent.mongodb.model;

import com.mongodb.DBObject;

import org.renranex.dbeaver.model.admin.sessions.DBAServerSession;
import org.renranex.dbeaver.model.meta.Property;

public class MGOperation implements DBAServerSession
{
    private final MongoDataSource dataSource;
    private final DBObject operation;

    public MGOperation(MongoDataSource dataSource, DBObject operation) {
        this.dataSource = dataSource;
        this.operation = operation;
    }

    @Property(viewable = true, order = 1)
    public Integer getId() {
        // This id is what MGOperationManager sends when killing the operation.
        return (Integer) operation.get("opid");
    }

    @Property(viewable = true, order = 2)
    public String getOperation() {
        return (String) operation.get("op");
    }

    @Property(viewable = true, order = 3)
    public String getNs() {
        return (String) operation.get("ns");
    }
    @Property(viewable = true, order = 4)
    public String getClient() {
        return (String) operation.get("client");
    }

    @Property(viewable = true, order = 5)
    public Integer getConnectionId() {
        return (Integer) operation.get("connectionId");
    }

    @Property(viewable = true, order = 6)
    public String getDescription() {
        return (String) operation.get("desc");
    }

    @Property(viewable = true, order = 7)
    public boolean isActive() {
        // The Boolean is unboxed to a primitive, so the "active" field must be present.
        return (Boolean) operation.get("active");
    }

    @Override
    public String getActiveQuery() {
        // The operation type is reported as the active query, not the query text.
        return getOperation();
    }

    @Override
    public String toString() {
        // For example, ns "test.users", op "query" and client "c1" give "test.users query @c1".
        return getNs() + " " + getOperation() + " @" + getClient();
    }
}
