// Stand-in for the host platform: the formatter of values of one kind (number, timestamp ...).
package org.renranex.dbeaver.model.data;

import java.text.ParseException;

public interface DBDDataFormatter {

    String formatValue(Object value);

    /**
     * Parses a text into a value, of the given type when the formatter can tell.
     */
    Object parseValue(String value, Class<?> typeHint) throws ParseException;
}
