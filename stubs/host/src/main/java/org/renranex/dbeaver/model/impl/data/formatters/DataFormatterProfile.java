// Stand-in for the host platform: the formatter profile: the default locale, numbers as their text and
// timestamps in the pattern yyyy-MM-dd HH:mm:ss.SSS.
package org.renranex.dbeaver.model.impl.data.formatters;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.renranex.dbeaver.model.data.DBDDataFormatter;
import org.renranex.dbeaver.model.data.DBDDataFormatterProfile;

/**
 * Gives formatters by type id: "number" gets the shared text formatter and "timestamp" a
 * SimpleDateFormat in the default locale, locked per call because that class is not thread-safe;
 * any other id throws.
 */
public class DataFormatterProfile implements DBDDataFormatterProfile {

    public static final String TIMESTAMP_PATTERN = "yyyy-MM-dd HH:mm:ss.SSS";

    private final Locale locale = Locale.getDefault();

    @Override
    public Locale getLocale() {
        return locale;
    }

    @Override
    public DBDDataFormatter createFormatter(String typeId) {
        switch (typeId) {
            case "number":
                return DefaultDataFormatter.INSTANCE;
            case "timestamp":
                return new DBDDataFormatter() {
                    private final SimpleDateFormat format = new SimpleDateFormat(TIMESTAMP_PATTERN, locale);

                    @Override
                    public synchronized String formatValue(Object value) {
                        return value == null ? null : format.format(value);
                    }

                    @Override
                    public synchronized Object parseValue(String value, Class<?> typeHint) throws ParseException {
                        return format.parse(value);
                    }
                };
            default:
                throw new IllegalArgumentException("No formatter of " + typeId);
        }
    }
}
