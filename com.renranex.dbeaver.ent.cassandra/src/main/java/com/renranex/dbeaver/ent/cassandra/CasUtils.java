/*
 * Static helpers that sit between the DataStax driver's values and the data model. They map a CQL
 * type to a numeric type ID and a data kind, add a data filter's WHERE and ORDER BY clauses to a
 * query, and convert values each way. wrapValue turns raw ByteBuffer values into CasContentBytes
 * for display and editing, and unwrapValue turns the wrapper types back into driver values before
 * they are written.
 */
package com.renranex.dbeaver.ent.cassandra;

import com.datastax.driver.core.DataType;
import com.renranex.dbeaver.ent.cassandra.data.CasContentBytes;
import com.renranex.dbeaver.ent.cassandra.data.CasMapValue;
import com.renranex.dbeaver.ent.cassandra.data.CasSetValue;
import com.renranex.dbeaver.ent.cassandra.model.CasDataSource;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;

import org.renranex.dbeaver.Log;
import org.renranex.dbeaver.model.DBPDataKind;
import org.renranex.dbeaver.model.data.DBDDataFilter;
import org.renranex.dbeaver.model.sql.SQLUtils;

public class CasUtils {
    private static final Log log = Log.getLog(CasUtils.class);

    /**
     * Reflective handle to the driver enum's protocolId field. It stays null when the lookup
     * fails, and getTypeNameID then falls back to the enum ordinal.
     */
    private static Field typeProtocolField;

    static {
        try {
            // setAccessible lets get() read the declared field below even when the field is not
            // public.
            typeProtocolField = DataType.Name.class.getDeclaredField("protocolId");
            typeProtocolField.setAccessible(true);
        } catch (NoSuchFieldException e) {
            // A missing field is only logged, so the class still loads and type IDs come from
            // ordinals.
            log.debug(e);
        }
    }

    public static int getTypeNameID(DataType dataType) {
        return getTypeNameID(dataType.getName());
    }

    /**
     * Returns the driver's protocol ID when reflection works; otherwise, or if the read throws,
     * returns the enum ordinal, which can differ from the protocol ID.
     */
    public static int getTypeNameID(DataType.Name dataType) {
        if (typeProtocolField != null) {
            try {
                return (Integer) typeProtocolField.get(dataType);
            } catch (Exception e) {
                log.debug("Error reading type ID", e);
            }
        }
        return dataType.ordinal();
    }

    public static DBPDataKind getDataKind(DataType dataType) {
        return getDataKind(dataType.getName());
    }

    /**
     * Sorts CQL type names into data kinds. Lists, sets and maps all count as ARRAY, and UDT
     * counts as STRUCT. Any name not listed falls to BINARY.
     */
    public static DBPDataKind getDataKind(DataType.Name dataType) {
        switch (dataType) {
            case ASCII:
            case TEXT:
            case VARCHAR: return DBPDataKind.STRING;
            case BIGINT:
            case COUNTER:
            case DECIMAL:
            case DOUBLE:
            case FLOAT:
            case INT:
            case VARINT:
            case SMALLINT:
            case TINYINT: return DBPDataKind.NUMERIC;
            case BOOLEAN: return DBPDataKind.BOOLEAN;
            case INET:
            case UUID:
            case TIMEUUID:
            case CUSTOM:
            case TUPLE: return DBPDataKind.OBJECT;
            case TIMESTAMP:
            case DATE:
            case TIME: return DBPDataKind.DATETIME;
            case LIST:
            case SET: return DBPDataKind.ARRAY;
            case MAP: return DBPDataKind.ARRAY;
            case UDT: return DBPDataKind.STRUCT;
            default: return DBPDataKind.BINARY;
        }
    }

    /**
     * Appends clauses to the given query text, so the query must end where a WHERE can follow and
     * must not have its own WHERE or ORDER BY. For example, "SELECT * FROM t" with one condition
     * and one ordering becomes "SELECT * FROM t WHERE <conditions> ORDER BY <order>". A null
     * filter returns the query unchanged.
     */
    public static String transformCQL(CasDataSource dataSource, String query, DBDDataFilter filter) {
        StringBuilder qs = new StringBuilder(query);
        if (filter != null && filter.hasConditions()) {
            qs.append(" WHERE ");
            SQLUtils.appendConditionString(filter, dataSource, null, qs, true);
        }
        if (filter != null && filter.hasOrdering()) {
            qs.append(" ORDER BY ");
            SQLUtils.appendOrderString(filter, dataSource, null, qs);
        }
        return qs.toString();
    }

    /**
     * Only ByteBuffer values are wrapped. Anything else, including collections, is returned as it
     * is.
     */
    public static Object wrapValue(CasDataSource dataSource, Object value) {
        if (value instanceof ByteBuffer) {
            return new CasContentBytes(dataSource, (ByteBuffer) value);
        } else {
            return value;
        }
    }

    /**
     * Reverses wrapValue for binary content and also turns set and map wrappers into plain
     * collections. Other values, including CasListValue, pass through unchanged.
     */
    public static Object unwrapValue(CasDataSource dataSource, Object value) {
        if (value instanceof CasContentBytes) {
            return ((CasContentBytes) value).getData();
        } else if (value instanceof CasSetValue) {
            return ((CasSetValue)value).makeSet();
        } else if (value instanceof CasMapValue) {
            return ((CasMapValue)value).makeMap();
        } else {
            return value;
        }
    }

}
