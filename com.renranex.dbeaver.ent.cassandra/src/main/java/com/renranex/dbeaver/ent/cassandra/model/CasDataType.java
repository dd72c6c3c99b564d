/*
 * Represents one built-in Cassandra type from the driver's DataType.Name enum, as created for the
 * data source's type map. Its type ID comes from CasUtils, and its data kind is resolved back
 * through the owning data source.
 */
package com.renranex.dbeaver.ent.cassandra.model;

import com.datastax.driver.core.DataType;
import com.renranex.dbeaver.ent.cassandra.CasUtils;

import org.renranex.dbeaver.model.DBPDataKind;
import org.renranex.dbeaver.model.impl.struct.AbstractDataType;

/**
 * CasDataType
 */
public class CasDataType extends AbstractDataType<CasDataSource> {

    private final DataType.Name dataTypeName;

    public CasDataType(CasDataSource dataSource, DataType.Name type) {
        super(dataSource);
        this.dataTypeName = type;
    }

    @Override
    public String getTypeName() {
        return dataTypeName.toString();
    }

    @Override
    public int getTypeID() {
        return CasUtils.getTypeNameID(dataTypeName);
    }

    public DBPDataKind getDataKind() {
        // Passes the enum constant's name, which resolveDataKind upper-cases and maps back to the
        // same constant.
        return getDataSource().resolveDataKind(dataTypeName.name(), getTypeID());
    }

}
