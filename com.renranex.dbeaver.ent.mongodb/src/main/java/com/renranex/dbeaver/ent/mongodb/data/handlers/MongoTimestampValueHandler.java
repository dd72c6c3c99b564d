package com.renranex.dbeaver.ent.mongodb.data.handlers;

import com.renranex.dbeaver.ent.mongodb.exec.MongoEvalStatement;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.renranex.code.NotNull;
import org.renranex.dbeaver.model.DBPNamedObject;
import org.renranex.dbeaver.model.exec.DBCException;
import org.renranex.dbeaver.model.exec.DBCResultSet;
import org.renranex.dbeaver.model.exec.DBCSession;
import org.renranex.dbeaver.model.exec.DBCStatement;
import org.renranex.dbeaver.model.impl.data.DateTimeValueHandler;
import org.renranex.dbeaver.model.struct.DBSTypedObject;

/**
 * Extends the generic date/time handler, not MongoBaseValueHandler. It therefore has its own fetch
 * and refuses binding.
 */
public class MongoTimestampValueHandler extends DateTimeValueHandler {

    public static final MongoTimestampValueHandler INSTANCE = new MongoTimestampValueHandler();

    @Override
    public Object fetchValueObject(@NotNull DBCSession session, @NotNull DBCResultSet resultSet, @NotNull DBSTypedObject type, int index) throws DBCException {
        // For eval statements the value is looked up by attribute name, not by position. In that
        // case type must be a DBPNamedObject.
        if (resultSet.getSourceStatement() instanceof MongoEvalStatement) {
            return resultSet.getAttributeValue(((DBPNamedObject)type).getName());
        } else {
            return resultSet.getAttributeValue(index);
        }
    }


    @Override
    public final void bindValueObject(@NotNull DBCSession session, @NotNull DBCStatement statement, @NotNull DBSTypedObject type, int index, Object value) throws DBCException {
        // Binding is always refused.
        throw new DBCException("Not Supported");
    }

    @Override
    public Date getValueFromObject(@NotNull DBCSession session, @NotNull DBSTypedObject type, Object object, boolean copy) throws DBCException {
        if (object == null) {
            return null;
        } else if (object instanceof Date) {
            return (Date) object;
        //iso date, then date-time without zone, then pure date
        } else if (object instanceof String) {
            try {
                // Patterns are tried from the most specific to the least. The first reads the zone
                // ('Z' is UTC); the other two parse in the JVM default time zone. parse(String)
                // needs only a matching prefix, so the last pattern accepts any string that starts
                // with a date.
                return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssX").parse(object.toString());
            } catch (ParseException e) {
                try {
                    return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(object.toString());
                } catch (ParseException e1) {
                    try {
                        return new SimpleDateFormat("yyyy-MM-dd").parse(object.toString());
                    } catch (ParseException e2) {
                        // could not recognize the string date
                        log.debug(e);
                    }
                }
            }
        }

        // Reached for objects that are neither Date nor String, and for strings that no pattern
        // matches.
        throw new DBCException("Unsupported Mongo date/time value: " + object);
    }
}
