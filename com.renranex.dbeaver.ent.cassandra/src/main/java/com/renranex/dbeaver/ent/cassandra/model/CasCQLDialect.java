/*
 * Describes CQL to the SQL layer: unquoted identifiers are stored lower-case, and multi-row
 * inserts, subqueries and aliases in UPDATE are reported as unsupported. The data source hands out
 * the single shared INSTANCE, and script values are quoted by type before falling back to the
 * basic dialect.
 */
package com.renranex.dbeaver.ent.cassandra.model;

import java.util.Date;
import java.util.UUID;

import org.renranex.code.NotNull;
import org.renranex.dbeaver.model.DBPIdentifierCase;
import org.renranex.dbeaver.model.impl.sql.BasicSQLDialect;
import org.renranex.dbeaver.model.struct.DBSAttributeBase;

/**
 * CasCQLDialect
 */
public class CasCQLDialect extends BasicSQLDialect {

    public static final CasCQLDialect INSTANCE = new CasCQLDialect();

    @NotNull
    @Override
    public String getDialectName() {
        return "CQL";
    }

    @NotNull
    @Override
    public DBPIdentifierCase storesUnquotedCase() {
        return DBPIdentifierCase.LOWER;
    }

    @NotNull
    @Override
    public MultiValueInsertMode getMultiValueInsertMode() {
        return MultiValueInsertMode.NOT_SUPPORTED;
    }

    @Override
    public int getCatalogUsage() {
        return Integer.MAX_VALUE;
    }

    @Override
    public boolean supportsSubqueries() {
        return false;
    }

    @Override
    public boolean supportsAliasInUpdate() {
        return false;
    }

    @NotNull
    @Override
    public String escapeScriptValue(DBSAttributeBase attribute, @NotNull Object value, @NotNull String strValue) {
        if (value instanceof UUID) {
            // Do not escape UUIDs
            return strValue;
        }
        // Dates are wrapped in single quotes around their already formatted text; every type other
        // than UUID and Date is escaped by the base dialect.
        if (value instanceof Date) {
            return '\'' + strValue + '\'';
        }
        return super.escapeScriptValue(attribute, value, strValue);
    }
}
