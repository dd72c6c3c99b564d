// Stand-in for the host platform: a column of an index.
package org.renranex.dbeaver.model.struct.rdb;

import org.renranex.code.NotNull;
import org.renranex.code.Nullable;
import org.renranex.dbeaver.model.struct.DBSEntityAttributeRef;
import org.renranex.dbeaver.model.struct.DBSObject;

public interface DBSTableIndexColumn extends DBSEntityAttributeRef, DBSObject {

    @NotNull
    DBSTableIndex getIndex();

    int getOrdinalPosition();

    boolean isAscending();

    @Nullable
    DBSTableColumn getTableColumn();
}
