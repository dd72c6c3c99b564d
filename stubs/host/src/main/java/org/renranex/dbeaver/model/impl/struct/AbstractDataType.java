// Stand-in for the host platform: the base of data types, named by their type name.
package org.renranex.dbeaver.model.impl.struct;

import org.renranex.code.NotNull;
import org.renranex.dbeaver.model.DBPDataSource;
import org.renranex.dbeaver.model.struct.DBSDataType;
import org.renranex.dbeaver.model.struct.DBSObject;

public abstract class AbstractDataType<DS extends DBPDataSource> implements DBSDataType {

    private final DS dataSource;

    protected AbstractDataType(DS dataSource) {
        this.dataSource = dataSource;
    }

    @NotNull
    @Override
    public DS getDataSource() {
        return dataSource;
    }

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
        return dataSource.getContainer();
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
