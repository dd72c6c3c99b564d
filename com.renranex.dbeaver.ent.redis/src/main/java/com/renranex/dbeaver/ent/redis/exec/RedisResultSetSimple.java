/*
 * Turns one Redis reply into a cursor-driven result set. The constructor flattens the reply into
 * outputLines: a string becomes one row per text line, a collection gives one row per element, a
 * map gives one row per entry, and any other non-null value becomes a single row. nextRow, moveTo
 * and getAttributeValue share the inherited rowNumber cursor, which indexes outputLines.
 * fillMetaData looks at the original reply type, so map replies get two columns (name, value) and
 * every other reply gets one output column.
 */
package com.renranex.dbeaver.ent.redis.exec;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.renranex.dbeaver.Log;
import org.renranex.dbeaver.model.DBPDataKind;
import org.renranex.dbeaver.model.exec.DBCAttributeMetaData;
import org.renranex.dbeaver.model.exec.DBCException;

public class RedisResultSetSimple extends RedisBaseResultSet {

    private static final Log log = Log.getLog(RedisResultSetSimple.class);


    /**
     * Kept after flattening because fillMetaData picks the column layout from the reply's type,
     * not from the rows.
     */
    private final Object result;
    /**
     * Rows in reply order. Each element is a text line, a collection element, a Map.Entry or the
     * bare value. The list is empty for a null reply or an empty string.
     */
    private final List<Object> outputLines = new ArrayList<>();

    public RedisResultSetSimple(RedisBaseStatement statement, Object result, long rowNum) {
        super(statement);
        this.result = result;
        // rowNum is 1-based. For example, rowNum 3 puts the cursor on index 2. Zero or negative
        // values leave the inherited cursor unchanged.
        if (rowNum > 0) {
            rowNumber = (int) (rowNum - 1);
        }

        if (result instanceof String) {
            // readLine splits on \n, \r or \r\n and drops the terminators, so "a\r\nb" gives two
            // rows. IOException has to be caught because of the reader API.
            try (BufferedReader reader = new BufferedReader(new StringReader((String) result))) {
                while(true) {
                    String s = reader.readLine();
                    if (s == null) break;
                    outputLines.add(s);
                }
            } catch (IOException e) {
                log.error(e);
            }
        } else if (result instanceof Collection) {
            outputLines.addAll((Collection<?>)result);
        } else if (result instanceof Map) {
            // Each entry stays a Map.Entry, and getAttributeValue later splits it into key (index
            // 0) and value (index 1).
            outputLines.addAll(((Map) result).entrySet());
        } else if (result != null) {
            outputLines.add(result);
        }

    }

    @Override
    public Object getAttributeValue(int index) throws DBCException {
        // Reading needs the cursor on a real row: a negative cursor means nothing has been fetched
        // yet, and size or more means past the last row.
        if (rowNumber < 0) {
            throw new DBCException("Raw wasn't fetched");
        } else if (rowNumber >= outputLines.size()) {
            throw new DBCException("Out of data");
        }
        Object row = outputLines.get(rowNumber);
        // Entry rows have exactly two columns; every other row has only column 0.
        if (row instanceof Map.Entry) {
            if (index == 0) {
                return ((Map.Entry) row).getKey();
            } else if (index == 1) {
                return ((Map.Entry) row).getValue();
            } else {
                throw new DBCException("Index " + index + " out of range (<=1)");
            }
        } else if (index > 0) {
            throw new DBCException("Index " + index + " out of range (<=0)");
        }
        return row;
    }

    public static final String ATTR_OUTPUT = "output";
    public static final String ATTR_NAME = "name";
    public static final String ATTR_VALUE = "value";

    @Override
    public Object getAttributeValue(String name) throws DBCException {
        // Both "output" and "name" read column 0. Asking for "value" on a non-map row fails inside
        // getAttributeValue(int) because index 1 is out of range there.
        if (name.equals(ATTR_OUTPUT) || name.equals(ATTR_NAME)) {
            return getAttributeValue(0);
        } else if (name.equals(ATTR_VALUE)) {
            return getAttributeValue(1);
        } else {
            throw new DBCException("Attribute '" + name + "' not supported");
        }
    }

    @Override
    public boolean nextRow() throws DBCException
    {
        // The cursor stops at size. With 2 rows and the cursor at -1, calls return true (0), true
        // (1), false (2), and every later call returns false with the cursor still at 2.
        if (rowNumber >= outputLines.size()) {
            return false;
        }
        rowNumber++;
        if (rowNumber < outputLines.size()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean moveTo(int pos) throws DBCException {
        // -1 (before the first row) and size (after the last row) are accepted as positions even
        // though reading there throws.
        if (pos < -1 || pos > outputLines.size()) {
            return false;
        }
        rowNumber = pos;
        return true;
    }

    /**
     * A single instance is reused for every non-map reply.
     */
    private final OutputAttribute outputAttribute = new OutputAttribute(ATTR_OUTPUT, 0, 1, DBPDataKind.STRING);

    @Override
    protected void fillMetaData(List<DBCAttributeMetaData> metaData) {
        // This must match the Map.Entry rows that the constructor built from the same reply.
        if (result instanceof Map) {
            metaData.add(new OutputAttribute(ATTR_NAME, 0, 1, DBPDataKind.OBJECT));
            metaData.add(new OutputAttribute(ATTR_VALUE, 1, 1, DBPDataKind.OBJECT));
        } else {
            metaData.add(outputAttribute);
        }
    }

}
