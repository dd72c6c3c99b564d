// Stand-in for the host platform: the base of value handlers: plain text, every filter operator.
package org.renranex.dbeaver.model.impl.data;

import org.renranex.code.NotNull;
import org.renranex.dbeaver.model.DBUtils;
import org.renranex.dbeaver.model.data.DBDDisplayFormat;
import org.renranex.dbeaver.model.data.DBDValueHandler;
import org.renranex.dbeaver.model.struct.DBSTypedObject;

public abstract class BaseValueHandler implements DBDValueHandler {

    @NotNull
    @Override
    public String getValueDisplayString(@NotNull DBSTypedObject column, Object value, @NotNull DBDDisplayFormat format) {
        return DBUtils.getDefaultValueDisplayString(value, format);
    }
}
