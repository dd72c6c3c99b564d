/*
 * Represents one materialized view as a table-like entity, reusing CasTableBase for shared
 * behaviour and feeding it the view's columns through getMetaColumns. Name, comment, definition
 * and every storage option are read on each call from the MaterializedViewMetadata captured at
 * construction. It reports itself as a view with no indexes and no key constraints, and the option
 * getters are grouped under the options category and kept out of list columns.
 */
package com.renranex.dbeaver.ent.cassandra.model;

import com.datastax.driver.core.ColumnMetadata;
import com.datastax.driver.core.MaterializedViewMetadata;
import com.renranex.dbeaver.ent.cassandra.CasConstants;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.renranex.code.NotNull;
import org.renranex.dbeaver.DBException;
import org.renranex.dbeaver.Log;
import org.renranex.dbeaver.model.impl.DBObjectNameCaseTransformer;
import org.renranex.dbeaver.model.meta.Property;
import org.renranex.dbeaver.model.runtime.DBRProgressMonitor;
import org.renranex.dbeaver.model.struct.DBSEntityType;
import org.renranex.dbeaver.model.struct.rdb.DBSTableIndex;

public class CasMView extends CasTableBase {

    private static final Log log = Log.getLog(CasMView.class);

    /**
     * Kept separately from the keyspace passed to the superclass; every getter below reads from
     * this object.
     */
    private final MaterializedViewMetadata metadata;

    public CasMView(CasKeyspace keyspace, MaterializedViewMetadata metadata) {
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
        // The view's comment from its options serves as the description; order 100 places it after
        // the name.
        return metadata.getOptions().getComment();
    }

    @NotNull
    @Override
    public DBSEntityType getEntityType() {
        return DBSEntityType.VIEW;
    }

    @Override
    protected List<ColumnMetadata> getMetaColumns() {
        // Supplies the column list the base class asks for through this hook, here the view's own
        // column set as the driver records it.
        return metadata.getColumns();
    }

    @Override
    public boolean isView() {
        return true;
    }

    @Override
    public Collection<? extends DBSTableIndex> getIndexes(DBRProgressMonitor monitor) throws DBException {
        // A view has no secondary indexes or key constraints here, so both lookups return fixed
        // empty lists without touching metadata.
        return Collections.emptyList();
    }

    @Override
    public Collection<CasTableKey> getConstraints(@NotNull DBRProgressMonitor monitor) throws DBException {
        return Collections.emptyList();
    }

    @Override
    public String getObjectDefinitionText(DBRProgressMonitor monitor) {
        // The driver's exportAsString gives the CQL text for the view.
        return metadata.exportAsString();
    }

    // Options

    @Property(viewable = false, editable = false, order = 10, category = CasConstants.CAT_OPTIONS)
    public double getBloomFilterFalsePositiveChance() {
        // Options are read through metadata.getOptions() on every call; viewable=false keeps them
        // out of list columns while orders 10 to 23 fix their sequence in the options group.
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
        // Seconds applied as time-to-live when a write gives none; 0 means rows do not expire by
        // default.
        return metadata.getOptions().getDefaultTimeToLive();
    }

    @Property(viewable = false, editable = false, order = 15, category = CasConstants.CAT_OPTIONS)
    public int getGcGraceInSeconds() {
        return metadata.getOptions().getGcGraceInSeconds();
    }

    @Property(viewable = false, editable = false, order = 16, category = CasConstants.CAT_OPTIONS)
    public Integer getIndexInterval() {
        // Boxed Integer so a null from the driver is passed through instead of failing during
        // unboxing, as an int return would.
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
        // Returned as the text the driver reports, such as a percentile or a fixed delay.
        return metadata.getOptions().getSpeculativeRetry();
    }

    @Property(viewable = false, editable = false, order = 23, category = CasConstants.CAT_OPTIONS)
    public boolean isCompactStorage() {
        return metadata.getOptions().isCompactStorage();
    }

}
