/*
 * Describes one data type of the Mongo data source by a display name, a numeric type id and a
 * JavaScript type name. The data kind is not stored but resolved through the data source.
 */
package com.renranex.dbeaver.ent.mongodb.model;

import org.renranex.dbeaver.model.DBPDataKind;
import org.renranex.dbeaver.model.impl.struct.AbstractDataType;

public class MongoDataType extends AbstractDataType<MongoDataSource> {

    private final int valueType;
    private final String name;
    private final String jsName;

    public MongoDataType(MongoDataSource dataSource, int valueType, String name, String jsName) {
        super(dataSource);
        this.valueType = valueType;
        this.name = name;
        this.jsName = jsName;
    }

    @Override
    public String getTypeName() {
        return name;
    }

    @Override
    public int getTypeID()
    {
        return valueType;
    }

    public String getJsName() {
        return jsName;
    }

    @Override
    public DBPDataKind getDataKind()
    {
        // Resolved on every call from the type name and id, so the data source decides the kind
        // each time.
        return getDataSource().resolveDataKind(name, valueType);
    }
}
