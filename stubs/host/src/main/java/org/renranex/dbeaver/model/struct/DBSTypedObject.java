// Stand-in for the host platform: an object with a data type.
package org.renranex.dbeaver.model.struct;

import org.renranex.dbeaver.model.DBPDataKind;

public interface DBSTypedObject {

    String getTypeName();

    String getFullTypeName();

    int getTypeID();

    DBPDataKind getDataKind();

    int getScale();

    int getPrecision();

    long getMaxLength();
}
