/*
 * Wraps a MongoDB query result as a row-by-row result set. Rows come either from a live driver
 * cursor or from a list of documents already in memory. nextRow advances through whichever source
 * the constructor supplied and stores the row in curRow; the attribute getters read only that
 * stored row. Each constructor reports the open to the query manager and starts a progress-monitor
 * block, and close ends that block and reports how many rows were fetched, so every opened result
 * set needs a matching close.
 */
package com.renranex.dbeaver.ent.mongodb.exec;

import com.mongodb.DBCursor;
import com.mongodb.DBObject;

import java.util.Iterator;
import java.util.List;

import org.renranex.code.NotNull;
import org.renranex.dbeaver.DBException;
import org.renranex.dbeaver.Log;
import org.renranex.dbeaver.model.data.DBDValueMeta;
import org.renranex.dbeaver.model.exec.DBCException;
import org.renranex.dbeaver.model.exec.DBCResultSet;
import org.renranex.dbeaver.model.exec.DBCResultSetMetaData;
import org.renranex.dbeaver.model.qm.QMUtils;
import org.renranex.dbeaver.model.runtime.DBRBlockingObject;

/**
 * Mongo: result set.
 */
public class MongoResultSet implements DBCResultSet, DBRBlockingObject {

    private static final Log log = Log.getLog(MongoResultSet.class);

    private final MongoBaseStatement statement;
    /**
     * Set only by the cursor constructor; the list constructor leaves it null, and getMeta and
     * cancelBlock use that null to tell the two modes apart.
     */
    private final DBCursor cursor;
    /**
     * Set only by the list constructor; a non-null list makes nextRow and getAttributeValue(int)
     * index documents by position.
     */
    private final List<DBObject> list;
    private DBCResultSetMetaData metaData;
    /**
     * Null until nextRow first succeeds, and reset to null when the cursor runs out;
     * checkRowFetched relies on this.
     */
    private DBObject curRow;
    /**
     * Counts rows returned so far. In list mode it is also the index of the next document, and
     * close reports it as the fetched total.
     */
    private long rowCount = 0;

    public MongoResultSet(MongoBaseStatement statement, DBCursor cursor)
    {
        this.statement = statement;
        this.cursor = cursor;
        this.list = null;
        // Offset and limit from the statement are applied to the cursor before any row is read;
        // zero or a negative value leaves that bound unset.
        long offset = statement.getOffset();
        if (offset > 0) {
            cursor.skip((int) offset);
        }
        long limit = statement.getLimit();
        if (limit > 0) {
            cursor.limit((int) limit);
        }

        // Opening is reported here and closing in close, so the two reports pair up only if close
        // is called.
        QMUtils.getDefaultHandler().handleResultSetOpen(this);
        statement.getSession().getProgressMonitor().startBlock(this, "Fetch result");
    }

    public MongoResultSet(MongoBaseStatement statement, List<DBObject> list)
    {
        this.statement = statement;
        this.cursor = null;
        this.list = list;

        QMUtils.getDefaultHandler().handleResultSetOpen(this);
        statement.getSession().getProgressMonitor().startBlock(this, "Fetch result");
    }

    @Override
    public MongoSession getSession()
    {
        return statement.getSession();
    }

    @Override
    public MongoBaseStatement getSourceStatement()
    {
        return statement;
    }

    /**
     * Guards every value read, because nextRow may not have been called yet or may already have
     * returned false.
     */
    private void checkRowFetched() throws DBCException {
        if (curRow == null) {
            throw new DBCException("Row not fetched");
        }
    }

    /**
     * In list mode the index selects the index-th key of the current document in its key order.
     * For example, with keys _id, name, age, index 1 walks past _id and returns the value of name,
     * and index 3 throws. In cursor mode the whole document is the only attribute, so only index 0
     * is valid.
     */
    @Override
    public Object getAttributeValue(int index) throws DBCException
    {
        checkRowFetched();
        if (list != null) {
            Iterator<String> keyIterator = curRow.keySet().iterator();
            for (int i = 0; i < index; i++) {
                if (!keyIterator.hasNext()) {
                    throw new DBCException("Index [" + index + "] out of bounds: " + curRow.keySet().size());
                }
                keyIterator.next();
            }
            if (!keyIterator.hasNext()) {
                throw new DBCException("Index [" + index + "] out of bounds: " + curRow.keySet().size());
            }
            String key = keyIterator.next();
            return curRow.get(key);
        }

        if (index == 0) {
            return curRow;
        } else {
            throw new DBCException("Index out of range (" + index + ")");
        }
    }

    /**
     * Looks the name up directly in the current document and does not depend on the key order.
     */
    @Override
    public Object getAttributeValue(String name) throws DBCException {
        checkRowFetched();
        return curRow.get(name);
    }

    @Override
    public DBDValueMeta getAttributeValueMeta(int index) throws DBCException {
        return null;
    }

    @Override
    public DBDValueMeta getRowMeta() throws DBCException {
        return null;
    }

    public DBObject getCurRow() {
        return curRow;
    }

    /**
     * For a list of three documents, the calls return rows 0, 1 and 2 while rowCount goes to 3,
     * and the fourth call returns false.
     */
    @Override
    public boolean nextRow() throws DBCException {
        if (list != null) {
            if (list.size() > rowCount) {
                curRow = list.get((int) rowCount);
                rowCount++;
                return true;
            } else {
                return false;
            }
        } else {
            if (!cursor.hasNext()) {
                curRow = null;
                return false;
            }
            curRow = cursor.next();
            rowCount++;
            return true;
        }
    }

    /**
     * Random positioning is not offered; the call always returns false and does not move.
     */
    @Override
    public boolean moveTo(int rowIndex) throws DBCException
    {
        return false;
    }

    @NotNull
    @Override
    public DBCResultSetMetaData getMeta() throws DBCException
    {
        // Metadata is built on first request and cached. Cursor mode asks the statement without
        // data, while list mode lets the statement derive it from the in-memory documents.
        if (metaData == null) {
            metaData = (cursor != null ? statement.createMetadata() : statement.createMetadata(list));
        }
        return metaData;
    }

    @Override
    public String getResultSetName() throws DBCException {
        return null;
    }

    @Override
    public void close()
    {
        statement.getSession().getProgressMonitor().endBlock();
        QMUtils.getDefaultHandler().handleResultSetClose(this, rowCount);
    }

    /**
     * Called when a fetch is cancelled through the progress block; closing the cursor stops
     * further reading from the server.
     */
    @Override
    public void cancelBlock() throws DBException {
        // List-based result sets have no cursor to close
        if (cursor != null) {
            cursor.close();
        }
    }

}
