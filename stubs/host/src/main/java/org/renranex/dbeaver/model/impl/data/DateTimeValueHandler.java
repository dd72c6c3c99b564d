// Stand-in for the host platform: the base of date/time value handlers, showing dates as
// year-month-day hours:minutes:seconds.milliseconds in the local time zone.
package org.renranex.dbeaver.model.impl.data;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.renranex.code.NotNull;
import org.renranex.dbeaver.Log;
import org.renranex.dbeaver.model.data.DBDDisplayFormat;
import org.renranex.dbeaver.model.struct.DBSTypedObject;

public abstract class DateTimeValueHandler extends BaseValueHandler {

    protected static final Log log = Log.getLog(DateTimeValueHandler.class);

    @NotNull
    @Override
    public Class<Date> getValueObjectType(@NotNull DBSTypedObject attribute) {
        return Date.class;
    }

    @NotNull
    @Override
    public String getValueDisplayString(@NotNull DBSTypedObject column, Object value, @NotNull DBDDisplayFormat format) {
        if (value instanceof Date) {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format((Date) value);
        }
        return super.getValueDisplayString(column, value, format);
    }
}
