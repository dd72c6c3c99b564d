// Stand-in for the host platform: a collection value: items of one component type.
package org.renranex.dbeaver.model.data;

import org.renranex.code.NotNull;
import org.renranex.dbeaver.model.struct.DBSDataType;

public interface DBDCollection extends DBDValue {

    @NotNull
    DBSDataType getComponentType();

    @NotNull
    DBDValueHandler getComponentValueHandler();

    int getItemCount();

    Object getItem(int index);

    // The members below are implemented by some plug-ins' collections only.

    default void setItem(int index, Object item) {
        throw new UnsupportedOperationException("The collection can't be changed");
    }

    default void setContents(Object[] items) {
        throw new UnsupportedOperationException("The collection can't be changed");
    }
}
