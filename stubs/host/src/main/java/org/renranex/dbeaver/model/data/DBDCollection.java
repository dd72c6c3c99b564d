// Stand-in for the host platform: a collection value: items of one component type.
package org.renranex.dbeaver.model.data;

import org.renranex.dbeaver.model.struct.DBSDataType;

public interface DBDCollection extends DBDValue {

    DBSDataType getComponentType();

    DBDValueHandler getComponentValueHandler();

    int getItemCount();

    Object getItem(int index);
}
