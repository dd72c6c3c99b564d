// Stand-in for the host platform: a structured value: named attributes with values.
package org.renranex.dbeaver.model.data;

import org.renranex.code.NotNull;
import org.renranex.code.Nullable;
import org.renranex.dbeaver.model.exec.DBCException;
import org.renranex.dbeaver.model.struct.DBSAttributeBase;
import org.renranex.dbeaver.model.struct.DBSDataType;

public interface DBDComposite extends DBDValue {

    DBSDataType getDataType();

    @NotNull
    DBSAttributeBase[] getAttributes();

    @Nullable
    Object getAttributeValue(@NotNull DBSAttributeBase attribute) throws DBCException;

    void setAttributeValue(@NotNull DBSAttributeBase attribute, @Nullable Object value);
}
