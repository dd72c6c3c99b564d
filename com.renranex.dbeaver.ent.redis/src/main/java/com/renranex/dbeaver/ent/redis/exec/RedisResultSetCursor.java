/*
 * Pages through a set, sorted set or hash with SSCAN, ZSCAN or HSCAN and serves each returned
 * element as a row. nextRow walks an index through the current page and fetches the next page when
 * that page runs out, carrying the server's cursor forward until Redis returns cursor "0". The
 * column layout built in fillMetaData must match the index and name lookups in the two
 * getAttributeValue methods: sets have one value column, sorted sets have score then value, and
 * hashes have name then value. Only forward reading is supported, and the statement's limit is
 * passed to Redis as the COUNT hint for each page.
 */
package com.renranex.dbeaver.ent.redis.exec;

import com.renranex.dbeaver.ent.redis.model.RedisKeyType;

import java.util.List;
import java.util.Map;

import org.renranex.dbeaver.Log;
import org.renranex.dbeaver.model.DBPDataKind;
import org.renranex.dbeaver.model.exec.DBCAttributeMetaData;
import org.renranex.dbeaver.model.exec.DBCException;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.ScanParams;
import redis.clients.jedis.ScanResult;
import redis.clients.jedis.Tuple;

/**
 * SSCAN ZSCAN HSCAN results
 */
public class RedisResultSetCursor extends RedisBaseResultSet {

    private static final Log log = Log.getLog(RedisResultSetCursor.class);

    public static final String ATTR_SCORE = "score";
    public static final String ATTR_NAME = "name";
    public static final String ATTR_VALUE = "value";

    private String keyName;
    private RedisKeyType keyType;
    /**
     * Redis scans start at cursor "0" and report "0" again when the scan is complete, so this
     * field is both the start position and the end marker.
     */
    private String cursorId = "0";
    private ScanResult scanResult;
    /**
     * Index of the current row inside the current page; -1 means no row of that page has been read
     * yet.
     */
    private int scanPosition = -1;

    public RedisResultSetCursor(RedisBaseStatement statement, String keyName, RedisKeyType keyType) {
        super(statement);
        this.keyName = keyName;
        this.keyType = keyType;
    }

    @Override
    public Object getAttributeValue(int index) throws DBCException {
        // Valid only after nextRow has returned true; before the first call scanResult is null.
        Object element = scanResult.getResult().get(scanPosition);
        switch (keyType) {
            case set:
                if (index == 0) {
                    return element;
                }
                break;
            case zset: {
                if (index == 0) {
                    // Sorted-set rows are Tuple objects: column 0 is the score and column 1 is the
                    // member, matching fillMetaData.
                    return ((Tuple) element).getScore();
                }
                if (index == 1) {
                    return ((Tuple) element).getElement();
                }
                break;
            }
            case hash: {
                if (index == 0) {
                    // Hash rows are map entries: column 0 is the field name and column 1 is its
                    // value.
                    return ((Map.Entry<String, String>)element).getKey();
                }
                if (index == 1) {
                    return ((Map.Entry<String, String>)element).getValue();
                }
                break;
            }

        }
        // Reached for an index the key type does not define, such as index 1 for a set.
        throw new DBCException("Bad attribute index: " + index);
    }

    @Override
    public Object getAttributeValue(String name) throws DBCException {
        Object element = scanResult.getResult().get(scanPosition);
        switch (keyType) {
            case set:
                if (ATTR_VALUE.equals(name)) {
                    return element;
                }
                break;
            case zset: {
                if (ATTR_SCORE.equals(name)) {
                    return ((Tuple) element).getScore();
                }
                if (ATTR_VALUE.equals(name)) {
                    return ((Tuple) element).getElement();
                }
                break;
            }
            case hash: {
                if (ATTR_NAME.equals(name)) {
                    return ((Map.Entry<String, String>)element).getKey();
                }
                if (ATTR_VALUE.equals(name)) {
                    return ((Map.Entry<String, String>)element).getValue();
                }
                break;
            }
        }
        throw new DBCException("Bad attribute name: '" + name + "'");
    }

    @Override
    public boolean nextRow() throws DBCException {
        // The counter goes up even when no row follows.
        rowNumber++;
        if (scanResult == null || scanPosition + 1 >= scanResult.getResult().size()) {
            // Leaves only when a page has already been read and the server cursor is back at "0".
            // On the very first call scanResult is null, so a new scan starts from cursor "0" and
            // is not mistaken for a finished one.
            if (scanResult != null && cursorId.equals("0")) {
                // The last page is used up
                return false;
            }
            // Get next page
            scanResult = null;
            scanPosition = -1;
            boolean lastScan = cursorId.equals("0");
            // Skips empty pages, which SCAN may return mid-scan, until a page has elements or the
            // cursor returns to "0". Example: pages with cursor "17" and 0 elements, then cursor
            // "0" and 2 elements, take two scans and give 2 rows.
            do {
                nextScan();
                lastScan = scanResult == null || scanResult.getStringCursor().equals("0");
            } while (!lastScan && scanResult.getResult().isEmpty());
        }
        if (scanResult == null) {
            return false;
        }
        scanPosition++;
        // Covers a final page that came back empty, such as a scan of an empty key.
        if (scanPosition >= scanResult.getResult().size()) {
            return false;
        }
        return true;
    }

    private void nextScan() throws DBCException {
        Jedis jedis = getSession().getJedis();
        ScanParams scanParams = new ScanParams();
        // Without a positive limit no COUNT is sent and Redis uses its default page size; COUNT is
        // only a hint, so pages can hold more or fewer elements.
        if (statement.getLimit() > 0) {
            scanParams.count((int) statement.getLimit());
        }
        try {
            switch (keyType) {
                case set:
                    scanResult = jedis.sscan(keyName, cursorId, scanParams);
                    break;
                case zset:
                    scanResult = jedis.zscan(keyName, cursorId, scanParams);
                    break;
                case hash:
                    scanResult = jedis.hscan(keyName, cursorId, scanParams);
                    break;
                default:
                    throw new DBCException("Unsupported key type: " + keyType);
            }
        } catch (Exception e) {
            throw new DBCException("Error scanning key '" + keyName + "' as " + keyType, e);
        }
        // Stored before the next page is read, so the nextRow check for "0" refers to the page
        // just fetched.
        cursorId = scanResult.getStringCursor();
    }

    @Override
    public boolean moveTo(int rowNumber) throws DBCException {
        // Refuses any jump, since a SCAN cursor can only move forward.
        throw new DBCException("Scrolling not supported");
    }

    @Override
    protected void fillMetaData(List<DBCAttributeMetaData> columns) {
        // The layout here decides which columns the index lookups above may serve.
        if (keyType == RedisKeyType.set) {
            columns.add(new OutputAttribute(ATTR_VALUE, 0, 1, DBPDataKind.OBJECT));
        } else if (keyType == RedisKeyType.zset) {
            columns.add(new OutputAttribute(ATTR_SCORE, 0, 2, DBPDataKind.NUMERIC));
            columns.add(new OutputAttribute(ATTR_VALUE, 1, 1, DBPDataKind.OBJECT));
        } else {
            columns.add(new OutputAttribute(ATTR_NAME, 0, 1, DBPDataKind.STRING));
            columns.add(new OutputAttribute(ATTR_VALUE, 1, 1, DBPDataKind.OBJECT));
        }
    }
}
