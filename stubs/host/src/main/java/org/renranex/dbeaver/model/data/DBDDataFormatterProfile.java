// Stand-in for the host platform: the locale and formatters values are shown with.
package org.renranex.dbeaver.model.data;

import java.util.Locale;

public interface DBDDataFormatterProfile {

    Locale getLocale();

    /**
     * Creates the formatter of a kind of values: "number" or "timestamp".
     */
    DBDDataFormatter createFormatter(String typeId);
}
