// Stand-in for the host platform: a data source that knows its data types.
package org.renranex.dbeaver.model;

import java.util.Collection;

import org.renranex.code.NotNull;
import org.renranex.dbeaver.DBException;
import org.renranex.dbeaver.model.runtime.DBRProgressMonitor;
import org.renranex.dbeaver.model.struct.DBSDataType;

public interface DBPDataTypeProvider {

    @NotNull
    DBPDataKind resolveDataKind(@NotNull String typeName, int typeID);

    DBSDataType resolveDataType(@NotNull DBRProgressMonitor monitor, @NotNull String typeFullName) throws DBException;

    Collection<? extends DBSDataType> getLocalDataTypes();

    DBSDataType getLocalDataType(String typeName);

    String getDefaultDataTypeName(@NotNull DBPDataKind dataKind);
}
