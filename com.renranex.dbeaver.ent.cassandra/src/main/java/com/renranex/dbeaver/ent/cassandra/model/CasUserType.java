/*
 * Models a Cassandra user-defined type as both a data type and an entity whose attributes are the
 * type's fields. The constructor reads the driver UserType once and builds one
 * CasUserTypeAttribute per field, in field order. Lookups, the data type and the definition text
 * are all answered from that stored metadata. Constraints, associations and references are not
 * modelled.
 */
package com.renranex.dbeaver.ent.cassandra.model;

import com.datastax.driver.core.DataType;
import com.datastax.driver.core.UserType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.renranex.code.NotNull;
import org.renranex.code.Nullable;
import org.renranex.dbeaver.DBException;
import org.renranex.dbeaver.model.DBPDataKind;
import org.renranex.dbeaver.model.DBPScriptObject;
import org.renranex.dbeaver.model.DBUtils;
import org.renranex.dbeaver.model.impl.struct.AbstractDataType;
import org.renranex.dbeaver.model.meta.Property;
import org.renranex.dbeaver.model.runtime.DBRProgressMonitor;
import org.renranex.dbeaver.model.struct.DBSEntity;
import org.renranex.dbeaver.model.struct.DBSEntityAssociation;
import org.renranex.dbeaver.model.struct.DBSEntityAttribute;
import org.renranex.dbeaver.model.struct.DBSEntityConstraint;
import org.renranex.dbeaver.model.struct.DBSEntityType;

/**
 * Cassandra user defined type
 */
public class CasUserType extends AbstractDataType<CasDataSource> implements CasTypedObject, DBSEntity, DBPScriptObject {

    private final CasKeyspace keyspace;
    private final UserType metadata;
    /**
     * Filled only in the constructor, one entry per field.
     */
    private final List<CasUserTypeAttribute> attributes = new ArrayList<>();

    public CasUserType(CasKeyspace keyspace, UserType metadata) {
        super(keyspace.getDataSource());
        this.keyspace = keyspace;
        this.metadata = metadata;
        // Positions start at 1 and follow getFieldNames order; fields a, b, c get positions 1, 2
        // and 3.
        int position = 1;
        for (String fieldName : metadata.getFieldNames()) {
            CasUserTypeAttribute attribute = new CasUserTypeAttribute(
                this,
                position++,
                fieldName,
                metadata.getFieldType(fieldName));
            this.attributes.add(attribute);
        }
    }

    @Nullable
    @Override
    public CasKeyspace getParentObject() {
        return keyspace;
    }

    @Property(viewable = true)
    @Override
    public String getTypeName() {
        return metadata.getTypeName();
    }

    @Override
    public int getTypeID() {
        // The ID is the UserType's hashCode, not a fixed type code, so it is only as stable as
        // that hash.
        return metadata.hashCode();
    }

    @Override
    public DBPDataKind getDataKind() {
        // Always STRUCT, since a user type is a set of named fields.
        return DBPDataKind.STRUCT;
    }

    @NotNull
    @Override
    public DBSEntityType getEntityType() {
        return DBSEntityType.TYPE;
    }

    @Nullable
    @Override
    public List<CasUserTypeAttribute> getAttributes(@NotNull DBRProgressMonitor monitor) throws DBException {
        // Returns the stored list itself, not a copy.
        return this.attributes;
    }

    @Nullable
    @Override
    public DBSEntityAttribute getAttribute(@NotNull DBRProgressMonitor monitor, @NotNull String attributeName) throws DBException {
        // A lookup by name in the stored attributes; @Nullable marks the case where no field
        // matches.
        return DBUtils.findObject(this.attributes, attributeName);
    }

    @Nullable
    @Override
    public Collection<? extends DBSEntityConstraint> getConstraints(@NotNull DBRProgressMonitor monitor) throws DBException {
        // This method and the two below return null rather than an empty collection.
        return null;
    }

    @Nullable
    @Override
    public Collection<? extends DBSEntityAssociation> getAssociations(@NotNull DBRProgressMonitor monitor) throws DBException {
        return null;
    }

    @Nullable
    @Override
    public Collection<? extends DBSEntityAssociation> getReferences(@NotNull DBRProgressMonitor monitor) throws DBException {
        return null;
    }

    @NotNull
    @Override
    public DataType getCasDataType() {
        // The driver UserType is itself a DataType, so it is returned as is.
        return metadata;
    }

    @Override
    public String getObjectDefinitionText(DBRProgressMonitor monitor) throws DBException {
        // The definition text is the driver's own exportAsString output for the type.
        return metadata.exportAsString();
    }
}
