/*
 * Models one field of a Cassandra user-defined type as an entity attribute. It keeps the field's
 * driver DataType, from which both its type name and its data kind are derived, and gets its data
 * source from the owning user type.
 */
package com.renranex.dbeaver.ent.cassandra.model;

import com.datastax.driver.core.DataType;
import com.renranex.dbeaver.ent.cassandra.CasUtils;

import org.renranex.code.NotNull;
import org.renranex.code.Nullable;
import org.renranex.dbeaver.model.DBPDataKind;
import org.renranex.dbeaver.model.DBPDataSource;
import org.renranex.dbeaver.model.impl.struct.AbstractAttribute;
import org.renranex.dbeaver.model.struct.DBSEntityAttribute;

/**
 * Cassandra user defined type attribute
 */
public class CasUserTypeAttribute extends AbstractAttribute implements CasTypedObject, DBSEntityAttribute {
    private final CasUserType userType;
    private final DataType type;

    public CasUserTypeAttribute(CasUserType userType, int position, String name, DataType type) {
        // The type name is the string form of the driver's DataType.Name and the numeric type ID
        // is that enum value's ordinal.
        super(name, type.getName().toString(), type.getName().ordinal(), position, -1, -1, -1, false, false);
        this.userType = userType;
        this.type = type;
    }

    @NotNull
    @Override
    public CasUserType getParentObject() {
        return userType;
    }

    @NotNull
    @Override
    public DBPDataSource getDataSource() {
        return userType.getDataSource();
    }

    @Override
    public DBPDataKind getDataKind() {
        // The data kind is mapped by CasUtils from the full DataType, not just its name.
        return CasUtils.getDataKind(type);
    }

    @Nullable
    @Override
    public String getDefaultValue() {
        return null;
    }

    @NotNull
    @Override
    public DataType getCasDataType() {
        return type;
    }
}
