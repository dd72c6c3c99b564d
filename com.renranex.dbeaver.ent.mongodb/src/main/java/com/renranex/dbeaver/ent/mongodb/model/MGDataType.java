/*
 * Describes one MongoDB value type by a numeric type id, a display name and a JavaScript type
 * name. The data kind is not stored; the data source resolves it from the name and the id on each
 * call.
 */
package com.renranex.dbeaver.ent.mongodb.model;

import org.renranex.dbeaver.model.DBPDataKind;
import org.renranex.dbeaver.model.impl.struct.AbstractDataType;

/**
 * MGDataType
 */
public class MGDataType extends AbstractDataType<MongoDataSource> {

    private final int valueType;
    private final String name;
    private final String jsName;

    public MGDataType(MongoDataSource datasource, int valueType, String name, String jsName) {
        super(datasource);
        this.valueType = valueType;
        this.name = name;
        this.jsName = jsName;
    }

    @Override
    public String getTypeName() {
        return name;
    }

    @Override
    public int getTypeID() {
        return valueType;
    }

    public String getJsName() {
        return jsName;
    }

    @Override
    public DBPDataKind getDataKind() {
        return getDataSource().resolveDataKind(name, valueType);
    }

}
