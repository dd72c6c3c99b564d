/*
 * Common base for Mongo statements executed in a session: it keeps the query text, the execution
 * source and the outcome of a run, and reports each stage to the query manager. A subclass runs
 * its command between beforeExecute and afterExecute, stores what came back through one of the
 * setExecutionResult overloads, and turns failures into DBCException with handleExecuteError. The
 * outcome is held as a live cursor, a materialized list of documents or a write result, and
 * openResultSet picks whichever is present. Result metadata describes a single document column,
 * either the collection's document attribute or a free-standing json column.
 */
package com.renranex.dbeaver.ent.mongodb.exec;

import com.renranex.dbeaver.ent.mongodb.MongoConstants;
import com.renranex.dbeaver.ent.mongodb.MongoUtils;
import com.renranex.dbeaver.ent.mongodb.model.MGCollection;
import com.renranex.dbeaver.ent.mongodb.model.MGCollectionAttribute;
import com.mongodb.BasicDBObject;
import com.mongodb.CommandResult;
import com.mongodb.DBCursor;
import com.mongodb.DBObject;
import com.mongodb.WriteResult;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.renranex.code.NotNull;
import org.renranex.code.Nullable;
import org.renranex.dbeaver.DBException;
import org.renranex.dbeaver.Log;
import org.renranex.dbeaver.model.DBPDataKind;
import org.renranex.dbeaver.model.exec.DBCAttributeMetaData;
import org.renranex.dbeaver.model.exec.DBCEntityMetaData;
import org.renranex.dbeaver.model.exec.DBCException;
import org.renranex.dbeaver.model.exec.DBCExecutionSource;
import org.renranex.dbeaver.model.exec.DBCResultSet;
import org.renranex.dbeaver.model.exec.DBCResultSetMetaData;
import org.renranex.dbeaver.model.exec.DBCStatement;
import org.renranex.dbeaver.model.impl.data.AttributeMetaDataProxy;
import org.renranex.dbeaver.model.qm.QMUtils;
import org.renranex.dbeaver.model.struct.DBSObject;

/**
 * Mongo DB abstract statement implementation
 */
public abstract class MongoBaseStatement implements DBCStatement
{
    private static final Log log = Log.getLog(MongoBaseStatement.class);

    protected final MongoSession session;
    protected final String query;
    protected DBCExecutionSource source;
    /**
     * Set when the statement targets one collection and may be null; the per-field column metadata
     * then falls back to the data source's default object.
     */
    protected MGCollection collection;

    /**
     * A run stores its outcome in these: a lazily read cursor, a list of documents built from a
     * command result, or the outcome of a write.
     */
    protected DBCursor result;
    protected List<DBObject> resultList;
    protected WriteResult writeResult;

    /**
     * Remembered by handleExecuteError so that afterExecute can report the failure, and cleared at
     * the start of each run.
     */
    protected Throwable executeError;

    /**
     * Stored by setLimit and exposed through the getters; nothing in this class applies them to a
     * query.
     */
    protected long offset;
    protected long limit;

    protected MongoBaseStatement(MongoSession session, String query)
    {
        this.session = session;
        this.query = query;
        // The statement is registered with the query manager as soon as it is built, and close
        // reports the matching close.
        QMUtils.getDefaultHandler().handleStatementOpen(this);
    }

    @Override
    @NotNull
    public MongoSession getSession() {
        return session;
    }

    @Override
    public String getQueryString() {
        return query;
    }

    @Override
    public DBCExecutionSource getStatementSource() {
        return source;
    }

    @Override
    public void setStatementSource(@Nullable DBCExecutionSource source) {
        this.source = source;
    }

    @Override
    public void addToBatch() throws DBCException {
        throw new DBCException("Not implemented");
    }

    @Override
    public int[] executeStatementBatch() throws DBCException {
        throw new DBCException("Not implemented");
    }

    @Override
    public MongoResultSet openResultSet() throws DBCException {
        // A materialized list wins over a cursor; with neither set, as after a pure write, there
        // is no result set to open.
        if (resultList != null) {
            return new MongoResultSet(this, resultList);
        } else if (result == null) {
            return null;
        } else {
            return new MongoResultSet(this, result);
        }
    }

    @Override
    public boolean nextResults() throws DBCException {
        return false;
    }

    @Override
    public DBCResultSet openGeneratedKeysResultSet() throws DBCException {
        throw new DBCException("Not implemented");
    }

    @Override
    public int getUpdateRowCount() {
        // -1 means no write result is held; otherwise this is the document count the driver
        // reports for the write.
        return writeResult == null ? -1 : writeResult.getN();
    }

    @Override
    public void close() {
        // Drops the result references before reporting the close, which still passes the update
        // count taken from writeResult.
        result = null;
        resultList = null;
        QMUtils.getDefaultHandler().handleStatementClose(this, getUpdateRowCount());
    }

    @Override
    public void setLimit(long offset, long limit) throws DBCException {
        this.offset = offset;
        this.limit = limit;
    }

    @Nullable
    @Override
    public Throwable[] getStatementWarnings() throws DBCException {
        return null;
    }

    @Override
    public void setStatementTimeout(int timeout) throws DBCException {
        // not implemented
    }

    @Override
    public void cancelBlock() throws DBException {
        log.warn("Mongo cancel not implemented");
    }

    public long getOffset() {
        return offset;
    }

    public long getLimit() {
        return limit;
    }

    /**
     * The error is kept for afterExecute; a DBCException is passed through unchanged, and anything
     * else is wrapped with the data source.
     */
    protected DBCException handleExecuteError(Throwable error) {
        executeError = error;
        if (error instanceof DBCException) {
            return (DBCException) error;
        } else {
            return new DBCException(error, session.getDataSource());
        }
    }

    protected void beforeExecute() {
        // Clearing the previous error first keeps a failure from an earlier run from being
        // reported for this one.
        executeError = null;
        QMUtils.getDefaultHandler().handleStatementExecuteBegin(this);
        startBlock();
    }

    protected void afterExecute() {
        // Ends the progress block opened in beforeExecute before reporting the end, passing the
        // update count and any stored error.
        endBlock();
        QMUtils.getDefaultHandler().handleStatementExecuteEnd(this, getUpdateRowCount(), executeError);
    }

    protected void startBlock() {
        session.getProgressMonitor().startBlock(this, getClass().getSimpleName());
    }

    protected void endBlock() {
        session.getProgressMonitor().endBlock();
    }

    @NotNull
    public DBCResultSetMetaData createMetadata() {
        return new DBCResultSetMetaData() {
            @Override
            public List<DBCAttributeMetaData> getAttributes() {
                List<DBCAttributeMetaData> metas = new ArrayList<>(1);
                // One column carries the whole document, taken from the collection's document
                // attribute.
                metas.add(new AttributeMeta(collection.getDocumentAttribute()));
                return metas;
            }
        };
    }

    @NotNull
    public DBCResultSetMetaData createMetadata(final List<DBObject> rows) {
        return new DBCResultSetMetaData() {
            @Override
            public List<DBCAttributeMetaData> getAttributes() {
                List<DBCAttributeMetaData> metas = new ArrayList<>(1);
                metas.add(new DynamicDocumentAttribute());
                return metas;
            }
        };
    }

    /**
     * Turns a command result into rows, with the retval field deciding the shape. A cursor is kept
     * as is for lazy reading. No retval makes the whole command result one row. A collection whose
     * items are all documents gives one row per item, so [{a:1},{a:2}] gives two rows and an empty
     * collection gives none. Another document becomes one row, and any other value is wrapped, so
     * 5 becomes {retval: 5}.
     */
    protected void setExecutionResult(CommandResult result)
    {
        Object retVal = result.get("retval");
        if (retVal instanceof DBCursor) {
            this.result = (DBCursor) retVal;
        } else {
            resultList = new ArrayList<>(1);

            if (retVal == null) {
                resultList.add(result);
            } else if (retVal instanceof Collection) {
                boolean allDocuments = true;
                for (Object i : (Collection)retVal) {
                    if (!(i instanceof DBObject)) {
                        allDocuments = false;
                        break;
                    }
                }
                if (allDocuments) {
                    resultList.addAll((Collection) retVal);
                } else {
                    // Mixed items keep the collection together as a single row, which requires it
                    // to be a document as well, as a BasicDBList is.
                    resultList.add((DBObject)retVal);
                }
            } else if (retVal instanceof DBObject) {
                resultList.add((DBObject)retVal);
            } else {
                resultList.add(new BasicDBObject("retval", retVal));
            }
        }
    }

    protected void setExecutionResult(WriteResult result)
    {
        this.writeResult = result;
    }

    /**
     * Exposes a collection attribute as result metadata, reporting the statement's collection as
     * its source and entity.
     */
    private class AttributeMeta extends AttributeMetaDataProxy {
        private AttributeMeta(MGCollectionAttribute attr) {
            super(attr);
        }

        @Override
        public DBSObject getSource() {
            return collection;
        }

        @Override
        public String getEntityName() {
            return collection.getName();
        }
    }

    /**
     * Describes one field as a column, with its type resolved from a sample value and its name
     * used as both name and label.
     */
    private class CustomColumnMeta extends AbstractDocumentAttribute {
        private final String name;
        private final Object value;
        private final int position;

        private CustomColumnMeta(String name, Object value, int position) {
            this.name = name;
            this.value = value;
            this.position = position;
        }

        @Override
        public DBSObject getSource() {
            // Without a collection, the data source's default object is used as the source and the
            // entity name is null.
            return collection == null ? session.getDataSource().getDefaultObject() : collection;
        }

        @NotNull
        @Override
        public String getLabel() {
            return name;
        }

        @Override
        public String getEntityName() {
            return collection == null ? null : collection.getName();
        }

        @Override
        public int getOrdinalPosition() {
            return position;
        }

        @NotNull
        @Override
        public String getName() {
            return name;
        }

        @Override
        public String getTypeName() {
            return session.getDataSource().getDataType(getTypeID()).getName();
        }

        @Override
        public int getTypeID() {
            // The type is derived from the stored value on each call, so the type name and the
            // data kind follow the same value.
            return MongoUtils.resolveValueType(value);
        }

        @Override
        public DBPDataKind getDataKind() {
            return session.getDataSource().resolveDataKind(null, getTypeID());
        }
    }

    public abstract class AbstractDocumentAttribute implements DBCAttributeMetaData {
        @Override
        public String getFullTypeName() {
            return getTypeName();
        }

        @Override
        public boolean isRequired() {
            return false;
        }

        @Override
        public boolean isAutoGenerated() {
            return false;
        }

        @Override
        public int getScale() {
            return 0;
        }

        @Override
        public int getPrecision() {
            return 0;
        }

        @Override
        public long getMaxLength() {
            return 0;
        }

        @Override
        public boolean isReadOnly() {
            return true;
        }

        @Override
        public DBCEntityMetaData getEntityMetaData() {
            return null;
        }
    }

    public class DynamicDocumentAttribute extends AbstractDocumentAttribute {

        @Override
        public String getName() {
            return MongoConstants.DOCUMENT_ATTR_NAME;
        }

        @Override
        public String getTypeName() {
            return "json";
        }

        @Override
        public int getTypeID() {
            return MongoConstants.TYPE_DOCUMENT;
        }

        @Override
        public DBPDataKind getDataKind() {
            return DBPDataKind.DOCUMENT;
        }

        @Override
        public int getOrdinalPosition() {
            return 0;
        }

        /**
         * The statement itself is the source, since this column belongs to no collection.
         */
        @Override
        public Object getSource() {
            return MongoBaseStatement.this;
        }

        @Override
        public String getLabel() {
            return "document";
        }

        @Override
        public String getEntityName() {
            return null;
        }
    }
}
