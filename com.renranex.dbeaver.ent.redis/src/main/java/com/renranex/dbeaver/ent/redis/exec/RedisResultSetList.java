/*
 * Reads a Redis list one element per row with LINDEX, starting at the statement's offset. Each
 * nextRow call moves the row counter and asks Redis for the element at offset plus that counter,
 * stopping when Redis returns null past the end of the list. Only the current element is held, in
 * one value column.
 */
package com.renranex.dbeaver.ent.redis.exec;

import java.util.List;

import org.renranex.dbeaver.Log;
import org.renranex.dbeaver.model.DBPDataKind;
import org.renranex.dbeaver.model.exec.DBCAttributeMetaData;
import org.renranex.dbeaver.model.exec.DBCException;

/**
 * LINDEX
 */
public class RedisResultSetList extends RedisBaseResultSet {

    private static final Log log = Log.getLog(RedisResultSetList.class);

    public static final String ATTR_VALUE = "value";

    /**
     * Created once per result set and reused each time the metadata is filled.
     */
    private final OutputAttribute valueAttribute = new OutputAttribute(ATTR_VALUE, 0, 1, DBPDataKind.OBJECT);
    private String keyName;
    /**
     * Holds the element read by the last nextRow and is null once the list is exhausted.
     */
    private String curValue;

    public RedisResultSetList(RedisBaseStatement statement, String keyName) {
        super(statement);
        this.keyName = keyName;
    }

    @Override
    public Object getAttributeValue(int index) throws DBCException {
        if (index == 0) {
            return curValue;
        }
        throw new DBCException("Bad attribute index '" + index + "'");
    }

    @Override
    public Object getAttributeValue(String name) throws DBCException {
        if (name.equals(ATTR_VALUE)) {
            return curValue;
        }
        throw new DBCException("Attribute '" + name + "' not supported");
    }

    @Override
    public boolean nextRow() throws DBCException {
        try {
            rowNumber++;
            // The index is the statement offset plus the new row counter. Example: with offset 10,
            // the row counter decides which of positions 10, 11, 12 and so on is read.
            curValue = getSession().getJedis().lindex(keyName, statement.getOffset() + rowNumber);
            // LINDEX returns null for an index outside the list, which ends reading. A null
            // element cannot occur in a Redis list, so null marks only the end.
            if (curValue == null) {
                return false;
            } else {
                return true;
            }
        } catch (Exception e) {
            throw new DBCException("Error reading list element", e);
        }
    }

    @Override
    public boolean moveTo(int rowNumber) throws DBCException {
        // Only sets the counter without reading; the next nextRow increments it before reading, so
        // after moveTo(4) with offset 10 the next read is index 15.
        this.rowNumber = rowNumber;
        return true;
    }

    @Override
    protected void fillMetaData(List<DBCAttributeMetaData> columns) {
        columns.add(valueAttribute);
    }
}
