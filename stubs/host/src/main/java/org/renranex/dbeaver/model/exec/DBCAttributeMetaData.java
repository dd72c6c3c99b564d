// Stand-in for the host platform: one column of a result set.
package org.renranex.dbeaver.model.exec;

import org.renranex.code.NotNull;
import org.renranex.code.Nullable;
import org.renranex.dbeaver.model.struct.DBSAttributeBase;

public interface DBCAttributeMetaData extends DBSAttributeBase {

    @Nullable
    Object getSource();

    @NotNull
    String getLabel();

    String getEntityName();

    boolean isReadOnly();

    @Nullable
    DBCEntityMetaData getEntityMetaData();
}
