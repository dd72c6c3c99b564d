// Stand-in for the host platform: what the number editor asks of a number value handler.
package org.renranex.dbeaver.model.impl.data.editors;

import java.util.Locale;

import org.renranex.dbeaver.model.data.DBDDataFormatter;
import org.renranex.dbeaver.model.struct.DBSTypedObject;

public interface NumberEditorHelper {

    Locale getLocale();

    DBDDataFormatter getFormatter();

    /**
     * The number class of values of the type, or of the original value when given.
     */
    Class<? extends Number> getNumberType(DBSTypedObject type, Object original);
}
