// Stand-in for the host platform: the SQL dialect of a data source.
package org.renranex.dbeaver.model.sql;

import org.renranex.code.NotNull;
import org.renranex.dbeaver.model.DBPIdentifierCase;
import org.renranex.dbeaver.model.struct.DBSAttributeBase;

public interface SQLDialect {

    @NotNull
    String getDialectName();

    String getIdentifierQuoteString();

    @NotNull
    DBPIdentifierCase storesUnquotedCase();

    /**
     * The value as a literal of a script, from its text.
     */
    @NotNull
    String escapeScriptValue(DBSAttributeBase attribute, @NotNull Object value, @NotNull String strValue);

    enum MultiValueInsertMode {
        NOT_SUPPORTED
    }
}
