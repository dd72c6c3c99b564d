// Stand-in for the host platform: the formatter that writes a value's plain text.
package org.renranex.dbeaver.model.impl.data.formatters;

import org.renranex.dbeaver.model.data.DBDDataFormatter;

public class DefaultDataFormatter implements DBDDataFormatter {

    public static final DefaultDataFormatter INSTANCE = new DefaultDataFormatter();

    @Override
    public String formatValue(Object value) {
        return String.valueOf(value);
    }
}
