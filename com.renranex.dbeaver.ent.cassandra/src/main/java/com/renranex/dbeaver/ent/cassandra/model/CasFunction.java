/*
 * Wraps one user-defined function's driver metadata as a read-only browser object under its
 * CasKeyspace, which creates it while filling its function cache. Every getter reads straight from
 * the FunctionMetadata captured at construction, so values reflect that snapshot and nothing is
 * fetched from the server here.
 */
package com.renranex.dbeaver.ent.cassandra.model;

import com.datastax.driver.core.DataType;
import com.datastax.driver.core.FunctionMetadata;

import java.util.Map;

import org.renranex.code.NotNull;
import org.renranex.code.Nullable;
import org.renranex.dbeaver.DBException;
import org.renranex.dbeaver.model.DBPDataSource;
import org.renranex.dbeaver.model.DBPScriptObject;
import org.renranex.dbeaver.model.meta.Property;
import org.renranex.dbeaver.model.runtime.DBRProgressMonitor;
import org.renranex.dbeaver.model.struct.DBSObject;

public class CasFunction implements DBSObject, DBPScriptObject {

    private final CasKeyspace keyspace;
    private final FunctionMetadata metadata;

    public CasFunction(CasKeyspace keyspace, FunctionMetadata metadata) {
        this.keyspace = keyspace;
        this.metadata = metadata;
    }

    @Nullable
    @Override
    public String getDescription() {
        // The description is the full signature rather than a comment, so a listing shows argument
        // types next to the name.
        return metadata.getSignature();
    }

    @Nullable
    @Override
    public CasKeyspace getParentObject() {
        return keyspace;
    }

    @NotNull
    @Override
    public DBPDataSource getDataSource() {
        return keyspace.getDataSource();
    }

    @Property(viewable = true)
    @NotNull
    @Override
    public String getName() {
        // Overloads of one function share this simple name; getSignature adds the argument types
        // that tell them apart.
        return metadata.getSimpleName();
    }

    @Override
    public boolean isPersisted() {
        return true;
    }

    @Property(viewable = true)
    public String getSignature() {
        return metadata.getSignature();
    }

    @Property
    public Map<String, DataType> getArgumentTypes() {
        return metadata.getArguments();
    }

    @Property
    public DataType getReturnType() {
        return metadata.getReturnType();
    }

    @Property
    public String getLanguage() {
        return metadata.getLanguage();
    }

    @Override
    public String getObjectDefinitionText(DBRProgressMonitor monitor) throws DBException {
        // Returns only the body text the driver holds for the function, not a complete CREATE
        // FUNCTION statement.
        return metadata.getBody();
    }
}
