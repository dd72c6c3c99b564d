/*
 * Number value handler that is built from a formatter profile rather than shared as a single
 * instance. It shows numbers with the profile's "number" formatter, except in native and edit
 * formats, and parses input that is not a number with the same formatter.
 */
package com.renranex.dbeaver.ent.mongodb.data.handlers;

import com.renranex.dbeaver.ent.mongodb.exec.MongoCustomStatement;
import com.renranex.dbeaver.ent.mongodb.exec.MongoSession;

import org.renranex.code.NotNull;
import org.renranex.code.Nullable;
import org.renranex.dbeaver.Log;
import org.renranex.dbeaver.model.DBUtils;
import org.renranex.dbeaver.model.data.DBDDataFormatter;
import org.renranex.dbeaver.model.data.DBDDataFormatterProfile;
import org.renranex.dbeaver.model.data.DBDDisplayFormat;
import org.renranex.dbeaver.model.exec.DBCException;
import org.renranex.dbeaver.model.exec.DBCSession;
import org.renranex.dbeaver.model.impl.data.formatters.DefaultDataFormatter;
import org.renranex.dbeaver.model.struct.DBSTypedObject;

public class MongoNumberValueHandler extends MongoBaseValueHandler {
    private static final Log log = Log.getLog(MongoNumberValueHandler.class);
    /**
     * Set once in the constructor and used for both display and parsing.
     */
    private DBDDataFormatter formatter;

    public MongoNumberValueHandler(DBDDataFormatterProfile formatterProfile) {
        try {
            formatter = formatterProfile.createFormatter("number");
        } catch (Exception e) {
            log.error("Can't create formatter for number value handler", e);
            // If the profile cannot create a formatter, the error is logged and the default
            // formatter is used, so the handler always has a formatter.
            formatter = DefaultDataFormatter.INSTANCE;
        }
    }

    @Override
    @NotNull
    public synchronized String getValueDisplayString(@NotNull DBSTypedObject column, @Nullable Object value, @NotNull DBDDisplayFormat format) {
        if (value == null) {
            return DBUtils.getDefaultValueDisplayString(null, format);
        }
        // NATIVE and EDIT show the raw toString form. For example, 1234.5 shows as "1234.5", while
        // other formats depend on the profile's formatter.
        if (format == DBDDisplayFormat.NATIVE || format == DBDDisplayFormat.EDIT) {
            return value.toString();
        } else {
            return formatter.formatValue(value);
        }
    }

    @NotNull
    @Override
    public Class<Number> getValueObjectType(@NotNull DBSTypedObject attribute) {
        return Number.class;
    }

    @Nullable
    @Override
    public Object getValueFromObject(@NotNull DBCSession session, @NotNull DBSTypedObject type, Object object, boolean copy) throws DBCException {
        if (object == null) {
            return null;
        } else if (object instanceof Number) {
            // A Number is returned as it is, whatever the copy flag says.
            return object;
        } else {
            // Any other object is read through toString and the formatter. A string such as "42"
            // therefore becomes whatever number DBUtils.convertStringToNumber produces for it.
            return DBUtils.convertStringToNumber(object.toString(), Number.class, formatter);
        }
    }

    /**
     * Returns Number.class for every attribute, without looking at the attribute.
     */
    public Class<? extends Number> getNumberType(DBSTypedObject attribute) {
        return Number.class;
    }

    @Override
    protected void bindParameter(MongoSession session, MongoCustomStatement statement, DBSTypedObject paramType, int paramIndex, Object value) throws DBCException {

    }
}
