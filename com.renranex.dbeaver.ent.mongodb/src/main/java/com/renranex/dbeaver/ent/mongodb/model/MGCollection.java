/*
 * Presents one MongoDB collection of an MGDatabase as a table: its fields become columns, and it
 * also reports indexes and statistics and reads, counts, inserts, updates and deletes documents.
 * getCollection looks up the driver collection by name, and getAttributes, countData, the index
 * cache and getStats reach the server through it. Field columns come from a map-reduce over all
 * documents and are kept in metaAttributes after the first run. Indexes are kept in IndexCache,
 * and statistics in one Stats object that also serves as its own lock. The data methods cast the
 * session to MongoSession and build a statement object from the values each read or
 * prepareStatement call receives.
 */
package com.renranex.dbeaver.ent.mongodb.model;

import com.renranex.dbeaver.ent.mongodb.MongoConstants;
import com.renranex.dbeaver.ent.mongodb.MongoUtils;
import com.renranex.dbeaver.ent.mongodb.exec.MongoDeleteStatement;
import com.renranex.dbeaver.ent.mongodb.exec.MongoInsertStatement;
import com.renranex.dbeaver.ent.mongodb.exec.MongoResultSet;
import com.renranex.dbeaver.ent.mongodb.exec.MongoSelectStatement;
import com.renranex.dbeaver.ent.mongodb.exec.MongoSession;
import com.renranex.dbeaver.ent.mongodb.exec.MongoUpdateStatement;
import com.mongodb.CommandResult;
import com.mongodb.DBCollection;
import com.mongodb.DBObject;
import com.mongodb.MapReduceCommand;
import com.mongodb.MapReduceOutput;
import com.mongodb.MongoException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.renranex.code.NotNull;
import org.renranex.code.Nullable;
import org.renranex.dbeaver.DBException;
import org.renranex.dbeaver.model.DBPDataKind;
import org.renranex.dbeaver.model.DBPEvaluationContext;
import org.renranex.dbeaver.model.DBPSaveableObject;
import org.renranex.dbeaver.model.DBPSystemObject;
import org.renranex.dbeaver.model.DBUtils;
import org.renranex.dbeaver.model.data.DBDDataFilter;
import org.renranex.dbeaver.model.data.DBDDataReceiver;
import org.renranex.dbeaver.model.data.DBDValueHandler;
import org.renranex.dbeaver.model.exec.DBCException;
import org.renranex.dbeaver.model.exec.DBCExecutionSource;
import org.renranex.dbeaver.model.exec.DBCSession;
import org.renranex.dbeaver.model.exec.DBCStatement;
import org.renranex.dbeaver.model.exec.DBCStatistics;
import org.renranex.dbeaver.model.impl.AbstractObjectCache;
import org.renranex.dbeaver.model.impl.DBObjectNameCaseTransformer;
import org.renranex.dbeaver.model.impl.data.ExecuteBatchImpl;
import org.renranex.dbeaver.model.meta.IPropertyCacheValidator;
import org.renranex.dbeaver.model.meta.LazyProperty;
import org.renranex.dbeaver.model.meta.Property;
import org.renranex.dbeaver.model.meta.PropertyGroup;
import org.renranex.dbeaver.model.runtime.DBRProgressMonitor;
import org.renranex.dbeaver.model.struct.DBSAttributeBase;
import org.renranex.dbeaver.model.struct.DBSDataContainer;
import org.renranex.dbeaver.model.struct.DBSDataManipulator;
import org.renranex.dbeaver.model.struct.DBSEntityType;
import org.renranex.dbeaver.model.struct.rdb.DBSTable;
import org.renranex.dbeaver.model.struct.rdb.DBSTableConstraint;
import org.renranex.dbeaver.model.struct.rdb.DBSTableForeignKey;
import org.renranex.dbeaver.model.struct.rdb.DBSTableIndex;
import org.renranex.utils.ArrayUtils;
import org.renranex.utils.CommonUtils;

/**
 * MongoCollection
 */
public class MGCollection implements DBSTable, DBSDataContainer, DBSDataManipulator, DBPSaveableObject, DBPSystemObject {

    /**
     * The owning database, which also supplies the data source and the driver database handle.
     */
    private final MGDatabase database;
    /**
     * Used both to look up the driver collection and as the reported name; it is final, so it
     * cannot change after construction.
     */
    private final String collectionName;

    /**
     * Per-collection cache of index descriptions, loaded from the server only while the cache is
     * not yet full.
     */
    class IndexCache extends AbstractObjectCache<MGCollection, MGIndex> {
        /**
         * Reads every index description through getIndexInfo, wraps each one in an MGIndex and
         * stores the list; once the cache is full, later calls return the stored list without a
         * server call.
         */
        @Override
        public Collection<MGIndex> getAllObjects(DBRProgressMonitor monitor, MGCollection collection) throws DBException {
            if (!isFullyCached()) {
                List<MGIndex> indexes = new ArrayList<>();
                List<DBObject> indexInfo = getCollection().getIndexInfo();
                for (DBObject index : indexInfo) {
                    indexes.add(new MGIndex(monitor, collection, index));
                }
                setCache(indexes);
            }
            return getCachedObjects();
        }

        /**
         * Lookup by name first loads the full index list, so the first lookup by name also queries
         * the server.
         */
        @Override
        public MGIndex getObject(DBRProgressMonitor monitor, MGCollection collection, String name) throws DBException {
            return DBUtils.findObject(getAllObjects(monitor, collection), name);
        }
    }

    /**
     * Tells the lazy-property mechanism that the statistics are present once getStats has set
     * loaded, whichever property is asked for.
     */
    static public class StatsValidator implements IPropertyCacheValidator<MGCollection> {
        @Override
        public boolean isPropertyCached(MGCollection object, Object propertyId) {
            return object.stats.loaded;
        }
    }

    private final IndexCache indexCache = new IndexCache();

    /**
     * Stays null until getAttributes first builds it, and is returned unchanged after that.
     */
    private List<MGCollectionAttribute> metaAttributes;
    private final DocumentAttribute attrDocument;
    private final IdAttribute attrId;

    /**
     * A single instance that getStats fills in place and also locks on, so this field must keep
     * pointing at the same object.
     */
    private final Stats stats = new Stats();

    /**
     * Reported by isPersisted and changed only through setPersisted.
     */
    private boolean persisted;

    /**
     * Holds the figures that getStats reads; every getter belongs to the stats category, and only
     * count and size are marked viewable.
     */
    static public class Stats {
        /**
         * Set true only after all the fields below are filled; StatsValidator reads it.
         */
        private boolean loaded;

        private Long count;
        private long size;
        private long avgObjSize;
        private long storageSize;
        private long numExtents;
        private long lastExtentSize;
        private long paddingFactor;
        private long flags;
        private long totalIndexSize;

        @Property(viewable = true, order = 21, category = MongoConstants.CAT_STATS)
        public Long getCount() {
            return count;
        }

        @Property(viewable = true, order = 22, category = MongoConstants.CAT_STATS)
        public long getSize() {
            return size;
        }

        @Property(viewable = false, order = 23, category = MongoConstants.CAT_STATS)
        public long getAvgObjSize() {
            return avgObjSize;
        }

        @Property(viewable = false, order = 24, category = MongoConstants.CAT_STATS)
        public long getStorageSize() {
            return storageSize;
        }

        @Property(viewable = false, order = 25, category = MongoConstants.CAT_STATS)
        public long getNumExtents() {
            return numExtents;
        }

        @Property(viewable = false, order = 26, category = MongoConstants.CAT_STATS)
        public long getLastExtentSize() {
            return lastExtentSize;
        }

        @Property(viewable = false, order = 27, category = MongoConstants.CAT_STATS)
        public long getPaddingFactor() {
            return paddingFactor;
        }

        @Property(viewable = false, order = 28, category = MongoConstants.CAT_STATS)
        public long getFlags() {
            return flags;
        }

        @Property(viewable = false, order = 29, category = MongoConstants.CAT_STATS)
        public long getTotalIndexSize() {
            return totalIndexSize;
        }

    }

    /**
     * Both fixed attributes are created here, so getAttribute and getAttributes can return them
     * without contacting the server.
     */
    public MGCollection(MGDatabase database, String collectionName, boolean persisted) {
        this.database = database;
        this.collectionName = collectionName;
        this.attrDocument = new DocumentAttribute(this);
        this.attrId = new IdAttribute(this);
        this.persisted = persisted;
    }

    @Property(viewable = true, order = 3)
    public MGDatabase getDatabase()
    {
        return database;
    }

    /**
     * The lookup runs on every call and the handle is not kept, so it always goes through the
     * database's current driver handle.
     */
    @NotNull
    public DBCollection getCollection() throws DBCException {
        return database.getDB().getCollection(collectionName);
    }

    @Override
    @Property(viewable = true, editable = true, valueTransformer = DBObjectNameCaseTransformer.class, order = 1)
    @NotNull
    public String getName() {
        return collectionName;
    }

    @Property(viewable = true, editable = true, order = 100)
    public String getDescription() {
        return null;
    }

    @Override
    public MGDatabase getParentObject() {
        return database;
    }

    @NotNull
    @Override
    public MongoDataSource getDataSource() {
        return database.getDataSource();
    }

    @NotNull
    @Override
    public DBSEntityType getEntityType() {
        return DBSEntityType.TABLE;
    }

    /**
     * Finds columns by running an inline map-reduce over the whole collection, so the first call
     * scans every document. The result is cached in metaAttributes, and later calls return it with
     * no server work.
     */
    @Override
    public Collection<? extends MGCollectionAttribute> getAttributes(@NotNull DBRProgressMonitor monitor) throws DBException {
        if (metaAttributes != null) {
            return metaAttributes;
        }

        // The task has two work units: one after the map-reduce and one after its output has been
        // turned into attributes.
        monitor.beginTask("Map collection '" + collectionName + "' field names", 2);
        try {
            // Emits one "type:name" key per distinct top-level field of the documents
            String map = "function() { " +
                "for (var key in this) { " +
                "var value = this[key];" +
                "var type; " +
                "if (value instanceof Array) type = 'array'; " +
                "else if (value instanceof Date) type = 'date'; " +
                "else type = typeof this[key]; " +
                "emit(type + ':' + key, null); " +
                "} " +
                "}";
            // The reduce step keeps nothing because only the distinct emitted keys matter, and
            // each output document carries one key.
            String reduce = "function(key, stuff) { return null; }";

            // INLINE output returns the results in the command reply instead of writing them to a
            // collection.
            MapReduceOutput output = getCollection().mapReduce(
                map, reduce, null, MapReduceCommand.OutputType.INLINE, null);

            monitor.worked(1);

            metaAttributes = new ArrayList<>();
            // The id attribute is first in the list before sorting, so the first field found gets
            // position 1.
            metaAttributes.add(attrId);

            for (DBObject outDoc : output.results()) {
                String valueTypeStr = (String)outDoc.get(MongoConstants.ATTR_ID);
                // The split happens at the first colon, and the type prefixes built by the map
                // function contain none; for example "string:a:b" gives type "string" and field
                // name "a:b".
                int divPos = valueTypeStr.indexOf(':');
                String valueType = valueTypeStr.substring(0, divPos);
                String valueName = valueTypeStr.substring(divPos + 1);
                // The field named like ATTR_ID is already covered by attrId, so it is skipped
                // rather than added a second time.
                if (valueName.equals(MongoConstants.ATTR_ID)) {
                    continue;
                }
                // The type word ("array", "date" or a typeof result such as "string") is mapped to
                // a model type by the data source. A field seen with two types yields two keys,
                // such as "string:age" and "number:age", and therefore two attributes named age.
                MGDataType dataType = getDataSource().getDataTypeByJS(valueType);
                // The position is the list size before adding, which is the order of discovery.
                MetaAttribute attr = new MetaAttribute(this, valueName, dataType, metaAttributes.size());
                metaAttributes.add(attr);
            }

            monitor.worked(1);

            // Sorting by name happens after positions are set, so the list order and
            // getOrdinalPosition can differ, and attrId moves to its place by name.
            Collections.sort(metaAttributes, DBUtils.nameComparator());
            return metaAttributes;
        } catch (Exception e) {
            throw new DBException("Can't read field names", e);
        } finally {
            monitor.done();
        }
    }

    /**
     * Resolves only the two fixed attributes by name, the document attribute and the id attribute;
     * any other name, including a field found by getAttributes, returns null, and no server call
     * is made.
     */
    @Override
    public MGCollectionAttribute getAttribute(@NotNull DBRProgressMonitor monitor, @NotNull String attributeName) {
        if (attributeName.equals(attrDocument.getName())) {
            return attrDocument;
        }
        if (attributeName.equals(MongoConstants.ATTR_ID)) {
            return attrId;
        }
        return null;
    }

    @Override
    public boolean isView() {
        return false;
    }

    @Override
    public Collection<? extends DBSTableIndex> getIndexes(DBRProgressMonitor monitor) throws DBException {
        return indexCache.getAllObjects(monitor, this);
    }

    /**
     * No constraints, associations or references are reported; this method and the next two return
     * null, not an empty collection.
     */
    @Override
    public Collection<? extends DBSTableConstraint> getConstraints(@NotNull DBRProgressMonitor monitor) throws DBException {
        return null;
    }

    @Override
    public Collection<? extends DBSTableForeignKey> getAssociations(@NotNull DBRProgressMonitor monitor) throws DBException {
        return null;
    }

    @Override
    public Collection<? extends DBSTableForeignKey> getReferences(@NotNull DBRProgressMonitor monitor) throws DBException {
        return null;
    }

    @Override
    public boolean isPersisted() {
        return persisted;
    }

    public void setPersisted(boolean persisted) {
        this.persisted = persisted;
    }

    /**
     * Joins the quoted database and collection names with a dot; for example, database shop and
     * collection orders give "shop.orders" when neither name needs quoting.
     */
    @NotNull
    @Override
    public String getFullyQualifiedName(DBPEvaluationContext context) {
        return
            DBUtils.getQuotedIdentifier(database) + "." +
            DBUtils.getQuotedIdentifier(this);
    }

    @Override
    public int getSupportedFeatures() {
        return 458757;
    }

    /**
     * Builds a MongoSelectStatement from the filter and the row window, records its query text in
     * the statistics before running it, and then passes rows to the receiver until the result set
     * ends or the session's monitor is cancelled. fetchEnd and closing the result set run even if
     * fetching fails. The receiver is closed in every case, including a MongoException, which is
     * rethrown as DBCException. The session must be a MongoSession.
     */
    @NotNull
    @Override
    public DBCStatistics readData(
        @NotNull DBCExecutionSource source,
        @NotNull DBCSession session,
        @NotNull final DBDDataReceiver dataReceiver,
        @Nullable DBDDataFilter dataFilter,
        long firstRow,
        long maxRows,
        long flags)
        throws DBCException
    {
        try {
            MongoSession mongoSession = (MongoSession) session;
            DBCStatistics statistics = new DBCStatistics();
            try (MongoSelectStatement srcStat = new MongoSelectStatement(mongoSession, this, dataFilter)) {
                srcStat.setStatementSource(source);
                srcStat.setLimit(firstRow, maxRows);

                statistics.setQueryText(srcStat.getQueryString());

                // Rows are fetched only when executeStatement returns true; otherwise the
                // statistics carry only the query text.
                if (srcStat.executeStatement()) {
                    MongoResultSet resultSet = srcStat.openResultSet();
                    try {
                        dataReceiver.fetchStart(mongoSession, resultSet, firstRow, maxRows);
                        while (resultSet.nextRow() && !session.getProgressMonitor().isCanceled()) {
                            dataReceiver.fetchRow(mongoSession, resultSet);
                        }
                    } finally {
                        dataReceiver.fetchEnd(mongoSession, resultSet);
                        resultSet.close();
                    }
                }
            }
            return statistics;
        } catch (MongoException e) {
            throw new DBCException(e, getDataSource());
        } finally {
            dataReceiver.close();
        }
    }

    /**
     * Turns the optional filter into a query document and asks the server how many documents
     * match; driver errors are rethrown as DBCException.
     */
    @Override
    public long countData(@NotNull DBCExecutionSource source, @NotNull DBCSession session, @Nullable DBDDataFilter dataFilter) throws DBCException {
        try {
            DBObject filter = MongoUtils.makeQueryFromFilter(getDataSource(), dataFilter);
            return getCollection().count(filter);
        } catch (MongoException e) {
            throw new DBCException(e, getDataSource());
        }
    }

    /**
     * Returns a batch whose prepareStatement builds a MongoInsertStatement directly from the
     * attributes and one set of row values; bindStatement is empty because the values are already
     * inside the statement.
     */
    @NotNull
    @Override
    public DBSDataManipulator.ExecuteBatch insertData(
        @NotNull DBCSession session,
        @NotNull final DBSAttributeBase[] attributes,
        @Nullable final DBDDataReceiver keysReceiver, @NotNull final DBCExecutionSource source) throws DBCException {
        final MongoSession mongoSession = (MongoSession) session;
        return new ExecuteBatchImpl(attributes, null, true) {
            @NotNull
            @Override
            protected DBCStatement prepareStatement(@NotNull DBCSession session, Object[] rowValues) throws DBCException {
                MongoInsertStatement stmt = new MongoInsertStatement(mongoSession, MGCollection.this, attributes, rowValues);
                stmt.setStatementSource(source);
                return stmt;
            }

            @Override
            protected void bindStatement(@NotNull DBDValueHandler[] handlers, @NotNull DBCStatement statement, Object[] rowValues) throws DBCException {
            }
        };
    }

    @NotNull
    @Override
    public DBSDataManipulator.ExecuteBatch updateData(
        @NotNull DBCSession session,
        @NotNull final DBSAttributeBase[] updateAttributes,
        @NotNull final DBSAttributeBase[] keyAttributes,
        @Nullable final DBDDataReceiver keysReceiver, @NotNull final DBCExecutionSource source) throws DBCException {
        // The batch is given the update attributes followed by the key attributes; for update
        // {name} and key {_id} it gets [name, _id], while the statement receives the two arrays
        // separately along with the row values.
        DBSAttributeBase[] allAttributes = ArrayUtils.concatArrays(updateAttributes, keyAttributes);
        final MongoSession mongoSession = (MongoSession) session;
        return new ExecuteBatchImpl(allAttributes, keysReceiver, true) {
            @NotNull
            @Override
            protected DBCStatement prepareStatement(
                @NotNull DBCSession session, Object[] rowValues) throws DBCException {
                MongoUpdateStatement stmt = new MongoUpdateStatement(mongoSession, MGCollection.this, updateAttributes, keyAttributes, rowValues);
                stmt.setStatementSource(source);
                return stmt;
            }

            @Override
            protected void bindStatement(@NotNull DBDValueHandler[] handlers, @NotNull DBCStatement statement, Object[] rowValues) throws DBCException {
            }
        };
    }

    /**
     * Each prepared statement is a MongoDeleteStatement built from the key attributes and the row
     * values it is given; as with insert and update, nothing is bound afterwards.
     */
    @NotNull
    @Override
    public DBSDataManipulator.ExecuteBatch deleteData(
        @NotNull DBCSession session,
        @NotNull final DBSAttributeBase[] keyAttributes,
        @NotNull final DBCExecutionSource source) throws DBCException {
        final MongoSession mongoSession = (MongoSession) session;
        return new ExecuteBatchImpl(keyAttributes, null, true) {
            @NotNull
            @Override
            protected DBCStatement prepareStatement(
                @NotNull DBCSession session, Object[] rowValues) throws DBCException {
                MongoDeleteStatement stmt = new MongoDeleteStatement(mongoSession, MGCollection.this, keyAttributes, rowValues);
                stmt.setStatementSource(source);
                return stmt;
            }

            @Override
            protected void bindStatement(@NotNull DBDValueHandler[] handlers, @NotNull DBCStatement statement, Object[] rowValues) throws DBCException {
            }
        };
    }

    /**
     * Returns the attribute's full name in the DML naming context, as built by DBUtils.
     */
    public String getAttributeName(DBSAttributeBase attribute) {
        return DBUtils.getObjectFullName(attribute, DBPEvaluationContext.DML);
    }

    /**
     * Renders a value as literal text: numbers and booleans appear as is and everything else is
     * wrapped in single quotes, so 5 gives 5, true gives true and abc gives 'abc'.
     */
    public String getAttributeValue(DBSAttributeBase attribute, Object value) {
        if (value instanceof Number || value instanceof Boolean) {
            return value.toString();
        } else {
            return "'" + value + "'";
        }
    }

    /**
     * Runs the collection stats command once and copies its fields into the shared Stats object
     * while holding its lock, so concurrent callers wait and only the first one queries the
     * server. loaded is set only after every field has been copied; if the command throws, loaded
     * stays false and the next call tries again.
     */
    @PropertyGroup(category = MongoConstants.CAT_STATS)
    @LazyProperty(cacheValidator = StatsValidator.class)
    public Stats getStats(DBRProgressMonitor monitor) throws DBCException {
        synchronized (stats) {
            if (!stats.loaded) {
                CommandResult result = getCollection().getStats();
                {
                stats.count = CommonUtils.toLong(result.get("count"));
                stats.size = CommonUtils.toLong(result.get("size"));
                stats.avgObjSize = CommonUtils.toLong(result.get("avgObjSize"));
                stats.storageSize = CommonUtils.toLong(result.get("storageSize"));
                stats.numExtents = CommonUtils.toLong(result.get("numExtents"));
                stats.lastExtentSize = CommonUtils.toLong(result.get("lastExtentSize"));
                stats.paddingFactor = CommonUtils.toLong(result.get("paddingFactor"));
                stats.flags = CommonUtils.toLong(result.get("flags"));
                stats.totalIndexSize = CommonUtils.toLong(result.get("totalIndexSize"));
                }
                stats.loaded = true;
            }
            return stats;
        }
    }

    /**
     * True for names with the "system." prefix, such as "system.indexes"; a name like "systems"
     * gives false.
     */
    public boolean isSystem() {
        return collectionName.startsWith("system.");
    }

    /**
     * The whole-document attribute, which getAttribute also returns by name but getAttributes does
     * not list.
     */
    public MGCollectionAttribute getDocumentAttribute() {
        return attrDocument;
    }

    /**
     * Column for the document id: type name ObjectId, row-id data kind, required, generated
     * automatically and fixed at position 0.
     */
    public static class IdAttribute extends MGCollectionAttribute {
        IdAttribute(MGCollection collection) {
            super(collection, MongoConstants.ATTR_ID, 0);
        }
        @Override
        public String getTypeName() {
            return "ObjectId";
        }

        @Override
        public int getTypeID() {
            return MongoConstants.TYPE_OBJECT_ID;
        }

        @Override
        public DBPDataKind getDataKind() {
            return DBPDataKind.ROWID;
        }

        @Override
        public boolean isRequired() {
            return true;
        }

        @Override
        public boolean isAutoGenerated() {
            return true;
        }
    }

    /**
     * Column that stands for the whole document as JSON, with the document data kind; it is also
     * at position 0 and is neither required nor generated.
     */
    public static class DocumentAttribute extends MGCollectionAttribute {
        DocumentAttribute(MGCollection collection) {
            super(collection, MongoConstants.DOCUMENT_ATTR_NAME, 0);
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
        public boolean isRequired() {
            return false;
        }

        @Override
        public boolean isAutoGenerated() {
            return false;
        }
    }

    /**
     * Column for a field found by getAttributes; its type name, type id and data kind all come
     * from the MGDataType resolved from the field's type word.
     */
    public static class MetaAttribute extends MGCollectionAttribute {
        private final MGDataType type;
        MetaAttribute(MGCollection table, String name, MGDataType type, int position) {
            super(table, name, position);
            this.type = type;
        }

        @Property(viewable = true, editable = false, order = 2)
        @Override
        public String getTypeName() {
            return type.getName();
        }

        @Override
        public int getTypeID() {
            return type.getTypeID();
        }

        @Override
        public DBPDataKind getDataKind() {
            return type.getDataKind();
        }

        @Override
        public boolean isRequired() {
            return false;
        }

        @Override
        public boolean isAutoGenerated() {
            return false;
        }
    }

}
