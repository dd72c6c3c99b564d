// Stand-in for the host platform: the formatter that shows values as their text and parses texts by the type.
package org.renranex.dbeaver.model.impl.data.formatters;

import org.renranex.dbeaver.model.data.DBDDataFormatter;
import org.renranex.dbeaver.utils.GeneralUtils;

public class DefaultDataFormatter implements DBDDataFormatter {

    public static final DefaultDataFormatter INSTANCE = new DefaultDataFormatter();

    @Override
    public String formatValue(Object value) {
        return value == null ? null : value.toString();
    }

    @Override
    public Object parseValue(String value, Class<?> typeHint) {
        return typeHint == null ? value : GeneralUtils.convertString(value, typeHint);
    }
}
