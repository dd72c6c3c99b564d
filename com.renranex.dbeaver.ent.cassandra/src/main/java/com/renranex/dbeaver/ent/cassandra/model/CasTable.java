/*
 * Wraps one table's driver metadata as a browsable Cassandra table. The name, comment, definition
 * text and storage option properties are read from the TableMetadata on each call, so nothing is
 * copied at construction. Indexes are built once through the inner IndexCache. The primary and
 * partition keys are built together the first time getConstraints runs, and isKeyColumn relies on
 * that same call to fill the primary key before it scans the key's columns.
 */
package com.renranex.dbeaver.ent.cassandra.model;

import com.datastax.driver.core.ColumnMetadata;
import com.datastax.driver.core.IndexMetadata;
import com.datastax.driver.core.TableMetadata;
import com.renranex.dbeaver.ent.cassandra.CasConstants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.renranex.code.NotNull;
import org.renranex.code.Nullable;
import org.renranex.dbeaver.DBException;
import org.renranex.dbeaver.Log;
import org.renranex.dbeaver.model.DBUtils;
import org.renranex.dbeaver.model.impl.AbstractObjectCache;
import org.renranex.dbeaver.model.impl.DBObjectNameCaseTransformer;
import org.renranex.dbeaver.model.meta.Property;
import org.renranex.dbeaver.model.runtime.DBRProgressMonitor;
import org.renranex.dbeaver.model.runtime.VoidProgressMonitor;
import org.renranex.dbeaver.model.struct.DBSEntityConstraintType;
import org.renranex.dbeaver.model.struct.DBSEntityType;
import org.renranex.dbeaver.model.struct.rdb.DBSTableIndex;

/**
 * Cassandra table.
 */
public class CasTable extends CasTableBase
{
    private static final Log log = Log.getLog(CasTable.class);

    /**
     * Turns the driver's index metadata into CasTableIndex objects on first use. Once a full pass
     * has been stored, later calls are served from the cache.
     */
    class IndexCache extends AbstractObjectCache<CasTable, CasTableIndex> {
        @NotNull
        @Override
        public Collection<CasTableIndex> getAllObjects(@NotNull DBRProgressMonitor monitor, @Nullable CasTable owner) throws DBException {
            // Indexes come from the driver metadata already held, not from a query. A cancel stops
            // the loop and returns the partial list without caching it.
            if (!isFullyCached()) {
                List<CasTableIndex> indexes = new ArrayList<>();
                for (IndexMetadata metaIndex : metadata.getIndexes()) {
                    // The index is created with a null first argument and the owning table passed
                    // in as owner.
                    indexes.add(new CasTableIndex(null, owner, metaIndex));
                    // The check comes after each add, so a cancel keeps the index that was just
                    // made in the partial list.
                    if (monitor.isCanceled()) {
                        return indexes;
                    }
                }
                // This line is reached only when the loop finishes, so later calls skip the
                // rebuild.
                setCache(indexes);
            }
            return getCachedObjects();
        }

        @Override
        public CasTableIndex getObject(@NotNull DBRProgressMonitor monitor, @Nullable CasTable owner, @NotNull String name) throws DBException {
            // Loads the full index list if it is not cached yet, then picks the entry whose name
            // matches.
            return DBUtils.findObject(getAllObjects(monitor, owner), name);
        }
    }

    /**
     * Single source for the name, comment, columns, indexes, keys, definition text and options. It
     * is set once in the constructor.
     */
    private final TableMetadata metadata;
    private final IndexCache indexCache = new IndexCache();

    /**
     * Both keys stay null until getConstraints first runs. They are then set together and reused.
     */
    private CasTableKey primaryKey;
    private CasTableKey partitionKey;

    public CasTable(CasKeyspace keyspace, TableMetadata metadata)
    {
        super(keyspace);
        this.metadata = metadata;
    }

    @Property(viewable = true, editable = true, valueTransformer = DBObjectNameCaseTransformer.class, order = 1)
    @NotNull
    @Override
    public String getName() {
        return metadata.getName();
    }

    @Property(viewable = true, editable = true, order = 100)
    public String getDescription() {
        // The table comment from the driver's table options serves as the description.
        return metadata.getOptions().getComment();
    }

    @NotNull
    @Override
    public DBSEntityType getEntityType() {
        return DBSEntityType.TABLE;
    }

    @Override
    public boolean isView()
    {
        return false;
    }

    @Override
    public Collection<? extends DBSTableIndex> getIndexes(DBRProgressMonitor monitor) throws DBException {
        return indexCache.getAllObjects(monitor, this);
    }

    @Override
    public Collection<CasTableKey> getConstraints(@NotNull DBRProgressMonitor monitor) throws DBException {
        // Testing only primaryKey is enough because both fields are assigned in the same branch.
        // Keys built here are kept for all later calls.
        if (primaryKey == null) {
            primaryKey = new CasTableKey(monitor, this, metadata.getPrimaryKey(), DBSEntityConstraintType.PRIMARY_KEY);
            partitionKey = new CasTableKey(monitor, this, metadata.getPartitionKey(), CasTableKey.PARTITION_KEY);
        }
        // The list always has two entries: the primary key first, then the partition key.
        return Arrays.asList(primaryKey, partitionKey);
    }

    @Override
    public String getObjectDefinitionText(DBRProgressMonitor monitor) {
        // The definition is the CQL text the driver generates from the metadata, not text fetched
        // from the server.
        return metadata.exportAsString();
    }

    /**
     * The option properties are hidden from the main view, read-only, and ordered 10 to 23 within
     * the options category. Each one reads the current table options on every call.
     */
    @Property(viewable = false, editable = false, order = 10, category = CasConstants.CAT_OPTIONS)
    public double getBloomFilterFalsePositiveChance() {
        return metadata.getOptions().getBloomFilterFalsePositiveChance();
    }

    @Property(viewable = false, editable = false, order = 11, category = CasConstants.CAT_OPTIONS)
    public Map<String, String> getCaching() {
        return metadata.getOptions().getCaching();
    }

    @Property(viewable = false, editable = false, order = 12, category = CasConstants.CAT_OPTIONS)
    public Map<String, String> getCompaction() {
        return metadata.getOptions().getCompaction();
    }

    @Property(viewable = false, editable = false, order = 13, category = CasConstants.CAT_OPTIONS)
    public Map<String, String> getCompression() {
        return metadata.getOptions().getCompression();
    }

    @Property(viewable = false, editable = false, order = 14, category = CasConstants.CAT_OPTIONS)
    public int getDefaultTimeToLive() {
        return metadata.getOptions().getDefaultTimeToLive();
    }

    @Property(viewable = false, editable = false, order = 15, category = CasConstants.CAT_OPTIONS)
    public int getGcGraceInSeconds() {
        return metadata.getOptions().getGcGraceInSeconds();
    }

    @Property(viewable = false, editable = false, order = 16, category = CasConstants.CAT_OPTIONS)
    public Integer getIndexInterval() {
        return metadata.getOptions().getIndexInterval();
    }

    @Property(viewable = false, editable = false, order = 17, category = CasConstants.CAT_OPTIONS)
    public double getLocalReadRepairChance() {
        return metadata.getOptions().getLocalReadRepairChance();
    }

    @Property(viewable = false, editable = false, order = 18, category = CasConstants.CAT_OPTIONS)
    public int getMemtableFlushPeriodInMs() {
        return metadata.getOptions().getMemtableFlushPeriodInMs();
    }

    @Property(viewable = false, editable = false, order = 19, category = CasConstants.CAT_OPTIONS)
    public boolean getPopulateIOCacheOnFlush() {
        return metadata.getOptions().getPopulateIOCacheOnFlush();
    }

    @Property(viewable = false, editable = false, order = 20, category = CasConstants.CAT_OPTIONS)
    public double getReadRepairChance() {
        return metadata.getOptions().getReadRepairChance();
    }

    @Property(viewable = false, editable = false, order = 21, category = CasConstants.CAT_OPTIONS)
    public boolean getReplicateOnWrite() {
        return metadata.getOptions().getReplicateOnWrite();
    }

    @Property(viewable = false, editable = false, order = 22, category = CasConstants.CAT_OPTIONS)
    public String getSpeculativeRetry() {
        return metadata.getOptions().getSpeculativeRetry();
    }

    @Property(viewable = false, editable = false, order = 23, category = CasConstants.CAT_OPTIONS)
    public boolean isCompactStorage() {
        return metadata.getOptions().isCompactStorage();
    }

    /**
     * Tests a name against the primary key columns using a case-sensitive equals. In the driver's
     * metadata the primary key also lists the partition key columns, so those count too. For a
     * table whose primary key is (id, ts), "id" and "ts" give true, while "ID" or "value" give
     * false.
     */
    public boolean isKeyColumn(String columnName) {
        // A void monitor is used because no monitor is passed in, so loading the key is neither
        // reported nor cancellable.
        VoidProgressMonitor monitor = VoidProgressMonitor.INSTANCE;
        try {
            // Called only for its side effect of filling primaryKey; the returned list is ignored.
            getConstraints(monitor);
            if (primaryKey != null) {
                for (CasTableKey.KeyColumn kc : primaryKey.getAttributeReferences(monitor)) {
                    if (kc.getName().equals(columnName)) {
                        return true;
                    }
                }
                return false;
            }
            return false;
        } catch (Exception e) {
            log.warn(e);
            return false;
        }
    }

    /**
     * Hands the base class the driver's column list, in the order the driver gives it.
     */
    @Override
    protected List<ColumnMetadata> getMetaColumns() {
        return metadata.getColumns();
    }
}
