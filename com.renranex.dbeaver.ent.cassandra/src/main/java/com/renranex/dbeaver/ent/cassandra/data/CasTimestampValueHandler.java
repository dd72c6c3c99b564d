/*
 * Converts Cassandra timestamp values to and from java.util.Date. One formatter, created from the
 * profile's "timestamp" formatter in the constructor, serves both parsing text and displaying
 * dates. bindParameter runs the value through getValueFromObject and sets the result as a
 * timestamp on the statement's bound statement at the given index.
 */
package com.renranex.dbeaver.ent.cassandra.data;

import com.renranex.dbeaver.ent.cassandra.exec.CasPreparedStatement;
import com.renranex.dbeaver.ent.cassandra.exec.CasSession;

import java.text.ParseException;
import java.util.Date;

import org.renranex.code.NotNull;
import org.renranex.code.Nullable;
import org.renranex.dbeaver.model.data.DBDDataFormatter;
import org.renranex.dbeaver.model.data.DBDDataFormatterProfile;
import org.renranex.dbeaver.model.data.DBDDisplayFormat;
import org.renranex.dbeaver.model.exec.DBCException;
import org.renranex.dbeaver.model.exec.DBCSession;
import org.renranex.dbeaver.model.struct.DBSTypedObject;

/**
 * Cassandra timestamp value handler. Values are dates, shown and parsed with the profile's timestamp
 * formatter.
 */
public class CasTimestampValueHandler extends CasBaseValueHandler {

    private final DBDDataFormatter formatter;

    public CasTimestampValueHandler(DBDDataFormatterProfile formatterProfile) {
        this.formatter = formatterProfile.createFormatter("timestamp");
    }

    @Override
    public Class getValueObjectType() {
        return Date.class;
    }

    /**
     * Numbers are milliseconds since the epoch; text is parsed with the formatter.
     */
    @Override
    public Date getValueFromObject(@NotNull DBCSession session, @NotNull DBSTypedObject type, Object object, boolean copy) throws DBCException {
        if (object == null) {
            return null;
        } else if (object instanceof Date) {
            // Date is mutable, so a copy gets a new object with the same milliseconds.
            return copy ? new Date(((Date) object).getTime()) : (Date) object;
        } else if (object instanceof Number) {
            // A number is read as milliseconds since the epoch through longValue, so 1000 gives
            // one second past the epoch and a fraction such as 1.9 drops to 1.
            return new Date(((Number) object).longValue());
        }
        try {
            // Anything else is parsed from its toString text; a ParseException, as for
            // "yesterday", becomes a DBCException.
            return (Date) formatter.parseValue(object.toString(), Date.class);
        } catch (ParseException e) {
            throw new DBCException("Bad timestamp: " + object, e);
        }
    }

    @NotNull
    @Override
    public String getValueDisplayString(@NotNull DBSTypedObject column, @Nullable Object value, @NotNull DBDDisplayFormat format) {
        if (value instanceof Date) {
            return formatter.formatValue(value);
        }
        return super.getValueDisplayString(column, value, format);
    }

    @Override
    protected void bindParameter(CasSession session, CasPreparedStatement statement, DBSTypedObject paramType, int paramIndex, Object value) throws DBCException {
        // A null value binds null, since getValueFromObject returns null for it.
        statement.getBoundStatement().setTimestamp(paramIndex, getValueFromObject(session, paramType, value, false));
    }

}
