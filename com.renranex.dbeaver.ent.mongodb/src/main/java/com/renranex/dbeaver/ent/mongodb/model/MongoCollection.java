/*
 * Presents one MongoDB collection to the data framework as a table. Its field list comes from an
 * inline map-reduce over the documents, and its indexes come through a lazily filled cache. It
 * also builds the select, insert, update and delete statements the data editor runs against it.
 * Discovered fields and statistics are each fetched once and kept in fields, so later calls return
 * the stored result without asking the server again. readData runs a MongoSelectStatement and
 * streams its rows into a receiver. The insert, update and delete methods return batches whose
 * prepareStatement creates one Mongo statement per row of values. The nested attribute classes
 * supply the fixed _id column, a whole-document pseudo column and the discovered fields.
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
import org.renranex.dbeaver.Log;
import org.renranex.dbeaver.model.DBPDataKind;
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

public class MongoCollection implements DBSTable, DBSDataContainer, DBSDataManipulator, DBPSaveableObject, DBPSystemObject
{
    static final Log log = Log.getLog(MongoCollection.class);

    private final MongoDatabase database;
    private final String collectionName;
    /**
     * Holds the index list once it has been read from the server; later index requests are
     * answered from here.
     */
    private final IndexCache indexCache = new IndexCache();
    /**
     * Discovered columns. This stays null until getAttributes builds it; after that, the same list
     * is returned on every call.
     */
    private List<MongoCollectionAttribute> metaAttributes;

    /**
     * Built once in the constructor. attrId is also placed at the head of metaAttributes before
     * that list is sorted.
     */
    private final DocumentAttribute attrDocument;
    private final IdAttribute attrId;

    /**
     * Filled on demand by getStats. Its loaded flag also tells StatsValidator whether the values
     * are ready.
     */
    private final Stats stats = new Stats();

    /**
     * Tracks whether the collection exists on the server; the framework flips it through
     * setPersisted.
     */
    private boolean persisted;

    /**
     * Keeps the collection's indexes; a lookup by name goes through DBUtils.findObject over the
     * full list.
     */
    class IndexCache extends AbstractObjectCache<MongoCollection, MongoIndex> {
        @NotNull
        @Override
        public Collection<MongoIndex> getAllObjects(@NotNull DBRProgressMonitor monitor, @Nullable MongoCollection collection) throws DBException {
            // The server is queried only while nothing is cached; each index description from
            // getIndexInfo becomes one MongoIndex.
            if (!isCached()) {
                List<MongoIndex> indexes = new ArrayList<>();
                for (DBObject indexInfo : getCollection().getIndexInfo()) {
                    MongoIndex index = new MongoIndex(monitor, collection, indexInfo);
                    indexes.add(index);
                }
                setCache(indexes);
            }
            return getCachedObjects();
        }

        @Override
        public MongoIndex getObject(@NotNull DBRProgressMonitor monitor, @Nullable MongoCollection owner, @NotNull String name) throws DBException {
            // Lookup by name calls getAllObjects, so the first name lookup also loads the whole
            // list.
            return DBUtils.findObject(getAllObjects(monitor, owner), name);
        }
    }

    public MongoCollection(MongoDatabase database, String collectionName, boolean persisted)
    {
        this.database = database;
        this.collectionName = collectionName;
        // Both fixed attributes are created with ordinal position 0.
        this.attrDocument = new DocumentAttribute(this);
        this.attrId = new IdAttribute(this);
        this.persisted = persisted;
    }

    @Property(viewable = true, order = 3)
    public MongoDatabase getDatabase() {
        return database;
    }

    @NotNull
    public DBCollection getCollection() throws DBCException {
        // The driver handle is looked up from the database's DB on every call; nothing is stored
        // in this object.
        return database.getDB().getCollection(collectionName);
    }

    @Property(viewable = true, editable = true, valueTransformer = DBObjectNameCaseTransformer.class, order = 1)
    @NotNull
    @Override
    public String getName() {
        return collectionName;
    }

    @Property(viewable = true, editable = true, order = 100)
    public String getDescription() {
        return null;
    }

    @Override
    public MongoDatabase getParentObject() {
        return database;
    }

    @NotNull
    @Override
    public MongoDataSource getDataSource() {
        return database.getDataSource();
    }

    @Override
    public DBSEntityType getEntityType() {
        return DBSEntityType.TABLE;
    }

    @Override
    public Collection<? extends MongoCollectionAttribute> getAttributes(DBRProgressMonitor monitor) throws DBException {
        // Once built, the list is returned as is, so fields added to documents later are not seen
        // through this object.
        if (metaAttributes != null) {
            return metaAttributes;
        }
        // Progress uses two units: one after the map-reduce returns, and one after the list is
        // built.
        monitor.beginTask("Map collection '" + collectionName + "' field names", 2);
        try {
            // The map function emits one "type:name" key for each field of each document. The type
            // is 'array', 'date' or the JavaScript typeof result. The reduce returns null, so the
            // inline output keeps only the distinct keys. For example, a document with age: 5 and
            // tags: [...] yields "number:age" and "array:tags".
            MapReduceOutput result = getCollection().mapReduce(
                "function() { for (var key in this) { var value = this[key];var type; if (value instanceof Array) type = 'array'; else if (value instanceof Date) type = 'date'; else type = typeof this[key]; emit(type + ':' + key, null); } }",
                "function(key, stuff) { return null; }", null, MapReduceCommand.OutputType.INLINE, null);
            monitor.worked(1);
            metaAttributes = new ArrayList<>();
            // _id always comes first as the fixed IdAttribute, whatever the server returns.
            metaAttributes.add(attrId);
            for (DBObject field : result.results()) {
                // The _id of each inline result is the key emitted by the map function.
                String fieldInfo = (String) field.get(MongoConstants.ATTR_ID);
                // The key is split at its first colon, so "number:age" gives type "number" and
                // name "age". A field name that itself contains colons stays whole.
                int divPos = fieldInfo.indexOf(':');
                String fieldType = fieldInfo.substring(0, divPos);
                String fieldName = fieldInfo.substring(divPos + 1);
                // The emitted _id entry is dropped because attrId already represents that field.
                if (fieldName.equals(MongoConstants.ATTR_ID)) {
                    // Skip real _id field
                    continue;
                }
                MongoDataType type = getDataSource().getDataTypeByJS(fieldType);
                // The position is the list size before the add, so discovered fields get 1, 2, 3…
                // in the order the server returns them, while _id keeps 0.
                MetaAttribute attr = new MetaAttribute(this, fieldName, type, metaAttributes.size());
                metaAttributes.add(attr);
            }
            monitor.worked(1);
            // The returned order is alphabetical by name, not by position.
            Collections.sort(metaAttributes, DBUtils.nameComparator());
            return metaAttributes;
        } catch (Exception e) {
            // Any failure is wrapped here, including a server error or a key without a colon
            // (indexOf returns -1 and substring throws).
            throw new DBException("Can't read field names", e);
        } finally {
            // Runs on both success and failure, so the monitor task is always closed.
            monitor.done();
        }
    }

    @Override
    public MongoCollectionAttribute getAttribute(DBRProgressMonitor monitor, String attributeName)
    {
        // Only two names resolve here: the document pseudo attribute and _id. Any other name,
        // including a discovered field, returns null.
        if (attributeName.equals(attrDocument.getName())) {
            return attrDocument;
        }
        if (attributeName.equals(MongoConstants.ATTR_ID)) {
            return attrId;
        }
        return null;
    }

    @Override
    public boolean isView()
    {
        return false;
    }

    @Override
    public Collection<? extends DBSTableIndex> getIndexes(DBRProgressMonitor monitor) throws DBException
    {
        return indexCache.getAllObjects(monitor, this);
    }

    @Override
    public Collection<? extends DBSTableConstraint> getConstraints(DBRProgressMonitor monitor) throws DBException
    {
        return null;
    }

    @Override
    public Collection<? extends DBSTableForeignKey> getAssociations(DBRProgressMonitor monitor) throws DBException
    {
        return null;
    }

    @Override
    public Collection<? extends DBSTableForeignKey> getReferences(DBRProgressMonitor monitor) throws DBException
    {
        return null;
    }

    @Override
    public boolean isPersisted()
    {
        return persisted;
    }

    @Override
    public void setPersisted(boolean persisted)
    {
        this.persisted = persisted;
    }

    @NotNull
    @Override
    public String getFullQualifiedName()
    {
        // Both parts are quoted by DBUtils and joined with a dot.
        return DBUtils.getQuotedIdentifier(database) + "." + DBUtils.getQuotedIdentifier(this);
    }

    @Override
    public int getSupportedFeatures()
    {
        return 458757;
    }

    @NotNull
    @Override
    public DBCStatistics readData(@NotNull DBCExecutionSource source, @NotNull DBCSession session, @NotNull DBDDataReceiver dataReceiver, @Nullable DBDDataFilter dataFilter, long firstRow, long maxRows, long flags) throws DBCException {
        // Flow: build the select from the filter, apply the row window, record the query text,
        // execute, then hand rows to the receiver between fetchStart and fetchEnd.
        try {
            MongoSession mongoSession = (MongoSession) session;
            DBCStatistics statistics = new DBCStatistics();

            MongoSelectStatement statement = new MongoSelectStatement(mongoSession, this, dataFilter);
            try {
                statement.setStatementSource(source);
                statement.setLimit(firstRow, maxRows);
                statistics.setQueryText(statement.getQueryString());
                // When executeStatement returns false, no result set is opened and the receiver
                // gets no fetchStart or fetchEnd calls. It is still closed by the outer finally.
                if (statement.executeStatement()) {
                    MongoResultSet resultSet = statement.openResultSet();
                    try {
                        dataReceiver.fetchStart(mongoSession, resultSet, firstRow, maxRows);
                        while (resultSet.nextRow()) {
                            // Cancellation is checked before each row. Breaking out still runs
                            // fetchEnd and closes the result set.
                            if (session.getProgressMonitor().isCanceled()) {
                                break;
                            }
                            dataReceiver.fetchRow(mongoSession, resultSet);
                        }
                    } finally {
                        // fetchEnd comes before resultSet.close, so the receiver can still use the
                        // open result set while it finishes.
                        dataReceiver.fetchEnd(mongoSession, resultSet);
                        resultSet.close();
                    }
                }
            } finally {
                statement.close();
            }

            return statistics;
        } catch (MongoException e) {
            throw new DBCException(e, getDataSource());
        } finally {
            // The receiver is closed on every path, including failures and an empty result.
            dataReceiver.close();
        }
    }

    @Override
    public long countData(@NotNull DBCExecutionSource source, @NotNull DBCSession session, @Nullable DBDDataFilter dataFilter) throws DBCException {
        try {
            // The count goes straight to the collection handle, using the query that MongoUtils
            // builds from the filter. The session and source are not used.
            return getCollection().count(
                MongoUtils.makeQueryFromFilter(getDataSource(), dataFilter));
        } catch (MongoException e) {
            throw new DBCException(e, getDataSource());
        }
    }

    @NotNull
    @Override
    public ExecuteBatch insertData(
        @NotNull DBCSession session,
        @NotNull DBSAttributeBase[] attributes,
        @Nullable DBDDataReceiver keysReceiver, @NotNull DBCExecutionSource source) throws DBCException {

        final MongoSession mongoSession = (MongoSession) session;

        // Values go straight into the statement constructor in prepareStatement, so bindStatement
        // has nothing left to do.
        return new ExecuteBatchImpl(attributes, null, true) {
            @Override
            protected void bindStatement(@NotNull DBDValueHandler[] handlers, @NotNull DBCStatement statement, Object[] attributeValues) throws DBCException {
            }

            @NotNull
            @Override
            protected DBCStatement prepareStatement(@NotNull DBCSession session, Object[] attributeValues) throws DBCException
            {
                MongoInsertStatement statement = new MongoInsertStatement(mongoSession, MongoCollection.this, attributes, attributeValues);
                statement.setStatementSource(source);
                return statement;
            }
        };
    }


    @NotNull
    @Override
    public ExecuteBatch updateData(
        @NotNull DBCSession session,
        @NotNull DBSAttributeBase[] updateAttributes, @NotNull DBSAttributeBase[] keyAttributes,
        @Nullable DBDDataReceiver keysReceiver, @NotNull DBCExecutionSource source) throws DBCException
    {
        // The attribute order is update attributes first, then key attributes, so each row's
        // values follow that layout. For example, 2 update attributes and 1 key give 3 values,
        // with the key value at index 2.
        DBSAttributeBase[] attributes = ArrayUtils.concatArrays(updateAttributes, keyAttributes);
        final MongoSession mongoSession = (MongoSession) session;

        // This batch passes keysReceiver on to ExecuteBatchImpl; the insert and delete batches
        // pass null.
        return new ExecuteBatchImpl(attributes, keysReceiver, true) {
            @Override
            protected void bindStatement(@NotNull DBDValueHandler[] handlers, @NotNull DBCStatement statement, Object[] attributeValues) throws DBCException {
            }

            @NotNull
            @Override
            protected DBCStatement prepareStatement(@NotNull DBCSession session, Object[] attributeValues) throws DBCException
            {
                // The statement receives the two attribute arrays separately, plus the flat value
                // row in concatenated order.
                MongoUpdateStatement statement = new MongoUpdateStatement(mongoSession, MongoCollection.this, updateAttributes, keyAttributes, attributeValues);
                statement.setStatementSource(source);
                return statement;
            }
        };
    }

    @NotNull
    @Override
    public ExecuteBatch deleteData(
        @NotNull DBCSession session,
        @NotNull DBSAttributeBase[] keyAttributes, @NotNull DBCExecutionSource source) throws DBCException {

        final MongoSession mongoSession = (MongoSession) session;

        // The batch covers the key attributes only; each row of key values becomes one
        // MongoDeleteStatement.
        return new ExecuteBatchImpl(keyAttributes, null, true) {
            @Override
            protected void bindStatement(@NotNull DBDValueHandler[] handlers, @NotNull DBCStatement statement, Object[] attributeValues) throws DBCException {
            }

            @NotNull
            @Override
            protected DBCStatement prepareStatement(@NotNull DBCSession session, Object[] attributeValues) throws DBCException
            {
                MongoDeleteStatement statement = new MongoDeleteStatement(mongoSession, MongoCollection.this, keyAttributes, attributeValues);
                statement.setStatementSource(source);
                return statement;
            }
        };
    }

    @Override
    public String getAttributeName(DBSAttributeBase attribute)
    {
        return DBUtils.getObjectFullName(attribute);
    }

    @Override
    public String getAttributeValue(DBSAttributeBase attribute, Object value)
    {
        // Numbers and booleans are written bare, and anything else is wrapped in single quotes.
        // For example, 42 gives 42, "abc" gives 'abc', and null gives 'null'.
        if (value instanceof Number || value instanceof Boolean) {
            return value.toString();
        } else {
            return "'" + value + "'";
        }
    }

    @PropertyGroup(category = MongoConstants.CAT_STATS)
    @LazyProperty(cacheValidator = StatsValidator.class)
    public Stats getStats(DBRProgressMonitor monitor) throws DBCException {
        // Locking on the stats object means concurrent callers run the collStats command at most
        // once; later callers see loaded set and return at once.
        synchronized (stats) {
            if (!stats.loaded) {
                // Every figure is taken from the collStats result by key and converted with
                // CommonUtils.toLong.
                CommandResult result = getCollection().getStats();
                stats.count = CommonUtils.toLong(result.get("count"));
                stats.size = CommonUtils.toLong(result.get("size"));
                stats.avgObjSize = CommonUtils.toLong(result.get("avgObjSize"));
                stats.storageSize = CommonUtils.toLong(result.get("storageSize"));
                stats.numExtents = CommonUtils.toLong(result.get("numExtents"));
                stats.lastExtentSize = CommonUtils.toLong(result.get("lastExtentSize"));
                stats.paddingFactor = CommonUtils.toLong(result.get("paddingFactor"));
                stats.flags = CommonUtils.toLong(result.get("flags"));
                stats.totalIndexSize = CommonUtils.toLong(result.get("totalIndexSize"));

                // The flag is set only after every field has been assigned. If the server call
                // throws, loaded stays false and the next call tries again.
                stats.loaded = true;
            }
            return stats;
        }
    }

    /**
     * Lets the property framework ask whether the lazy stats value is already loaded, by reading
     * the loaded flag.
     */
    public static class StatsValidator implements IPropertyCacheValidator<MongoCollection> {

        @Override
        public boolean isPropertyCached(MongoCollection object, Object propertyId)
        {
            return object.stats.loaded;
        }
    }

    /**
     * Plain value holder filled by getStats. Among its properties, only count and size are marked
     * viewable.
     */
    public static class Stats
    {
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
        public Long getCount()
        {
            return count;
        }

        @Property(viewable = true, order = 22, category = MongoConstants.CAT_STATS)
        public long getSize()
        {
            return size;
        }

        @Property(viewable = false, order = 23, category = MongoConstants.CAT_STATS)
        public long getAvgObjSize()
        {
            return avgObjSize;
        }

        @Property(viewable = false, order = 24, category = MongoConstants.CAT_STATS)
        public long getStorageSize()
        {
            return storageSize;
        }

        @Property(viewable = false, order = 25, category = MongoConstants.CAT_STATS)
        public long getNumExtents()
        {
            return numExtents;
        }

        @Property(viewable = false, order = 26, category = MongoConstants.CAT_STATS)
        public long getLastExtentSize()
        {
            return lastExtentSize;
        }

        @Property(viewable = false, order = 27, category = MongoConstants.CAT_STATS)
        public long getPaddingFactor()
        {
            return paddingFactor;
        }

        @Property(viewable = false, order = 28, category = MongoConstants.CAT_STATS)
        public long getFlags()
        {
            return flags;
        }

        @Property(viewable = false, order = 29, category = MongoConstants.CAT_STATS)
        public long getTotalIndexSize()
        {
            return totalIndexSize;
        }
    }

    public boolean isSystem() {
        // A collection whose name starts with "system.", such as "system.indexes", counts as a
        // system object.
        return collectionName.startsWith("system.");
    }

    public MongoCollectionAttribute getDocumentAttribute()
    {
        return attrDocument;
    }

    public static class IdAttribute extends MongoCollectionAttribute {

        IdAttribute(MongoCollection collection) {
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

    public static class DocumentAttribute extends MongoCollectionAttribute {
        DocumentAttribute(MongoCollection collection) {
            super(collection, MongoConstants.DOCUMENT_ATTR_NAME, 0);
        }

        @Override
        public boolean isPseudoAttribute() {
            return true;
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
     * Column for a field found by getAttributes. Its type name, type id and data kind all come
     * from the MongoDataType it was created with.
     */
    public static class MetaAttribute extends MongoCollectionAttribute {
        private final MongoDataType type;

        MetaAttribute(MongoCollection collection, String name, MongoDataType type, int posistion)
        {
            super(collection, name, posistion);
            this.type = type;
        }

        @Property(viewable = true, editable = false, order = 2)
        @Override
        public String getTypeName()
        {
            return type.getName();
        }

        @Override
        public int getTypeID()
        {
            return type.getTypeID();
        }

        @Override
        public DBPDataKind getDataKind()
        {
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
