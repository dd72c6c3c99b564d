// Stand-in for the host platform: one column of an index, with its direction.
package org.renranex.dbeaver.model.struct.rdb;

import org.renranex.code.NotNull;
import org.renranex.code.Nullable;
import org.renranex.dbeaver.model.struct.DBSEntityAttribute;
import org.renranex.dbeaver.model.struct.DBSObject;

public interface DBSTableIndexColumn extends DBSObject {

    DBSEntityAttribute getAttribute();

    @NotNull
    DBSTableIndex getIndex();

    int getOrdinalPosition();

    boolean isAscending();

    @Nullable
    DBSTableColumn getTableColumn();
}
