/*
 * Wraps the driver metadata of one aggregate function as a read-only object that can be browsed
 * under a keyspace. Every getter forwards to the AggregateMetadata it was given, and the
 * description and the signature property both return the same signature string.
 */
package com.renranex.dbeaver.ent.cassandra.model;

import com.datastax.driver.core.AggregateMetadata;
import com.datastax.driver.core.DataType;

import java.util.List;

import org.renranex.code.NotNull;
import org.renranex.code.Nullable;
import org.renranex.dbeaver.model.DBPDataSource;
import org.renranex.dbeaver.model.meta.Property;
import org.renranex.dbeaver.model.struct.DBSObject;

/**
 * CasAggregate
 */
public class CasAggregate implements DBSObject {

    /**
     * Parent keyspace; getDataSource delegates to it.
     */
    private final CasKeyspace keyspace;
    private final AggregateMetadata metadata;

    public CasAggregate(CasKeyspace keyspace, AggregateMetadata metadata)
    {
        this.keyspace = keyspace;
        this.metadata = metadata;
    }

    @Nullable
    @Override
    public String getDescription()
    {
        return metadata.getSignature();
    }

    @Nullable
    @Override
    public CasKeyspace getParentObject()
    {
        return keyspace;
    }

    @NotNull
    @Override
    public DBPDataSource getDataSource()
    {
        return keyspace.getDataSource();
    }

    @Property(viewable = true)
    @NotNull
    @Override
    public String getName()
    {
        return metadata.getSimpleName();
    }

    /**
     * Always reports persisted, since the object only reflects metadata read from the cluster.
     */
    @Override
    public boolean isPersisted()
    {
        return true;
    }

    @Property(viewable = true)
    public String getSignature()
    {
        return metadata.getSignature();
    }

    /**
     * Argument types in the order the driver lists them.
     */
    @Property
    public List<DataType> getArgumentTypes()
    {
        return metadata.getArgumentTypes();
    }

    @Property
    public DataType getReturnType()
    {
        return metadata.getReturnType();
    }

    @Property
    public DataType getStateType()
    {
        return metadata.getStateType();
    }

}
