// Stand-in for the host platform: the base of data types of a data source.
package org.renranex.dbeaver.model.impl.struct;

import org.renranex.code.NotNull;
import org.renranex.dbeaver.model.DBPDataSource;
import org.renranex.dbeaver.model.struct.DBSDataType;
import org.renranex.dbeaver.model.struct.DBSObject;

public abstract class AbstractDataType<DATASOURCE extends DBPDataSource> implements DBSDataType {

    private final DATASOURCE dataSource;

    protected AbstractDataType(DATASOURCE dataSource) {
        this.dataSource = dataSource;
    }

    @NotNull
    @Override
    public DATASOURCE getDataSource() {
        return dataSource;
    }

    /**
     * The name of a data type is its type name.
     */
    @NotNull
    @Override
    public String getName() {
        return getTypeName();
    }

    @Override
    public String getFullTypeName() {
        return getTypeName();
    }

    @Override
    public String getDescription() {
        return null;
    }

    @Override
    public DBSObject getParentObject() {
        return null;
    }

    @Override
    public boolean isPersisted() {
        return true;
    }

    @Override
    public int getScale() {
        return 0;
    }

    @Override
    public int getPrecision() {
        return 0;
    }

    @Override
    public long getMaxLength() {
        return 0;
    }
}
