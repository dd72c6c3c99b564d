/*
 * Wraps one driver IndexMetadata as a read-only index of a CasTable. The index's CQL text is
 * captured once at construction from asCQLQuery and exposed as a viewable property, while the name
 * is read from the metadata on each call. Most index traits are fixed: the index is never unique,
 * is reported as clustered and has no description. getAttributeReferences returns null, so this
 * class never produces the IndexColumn wrapper it defines.
 */
package com.renranex.dbeaver.ent.cassandra.model;

import com.datastax.driver.core.IndexMetadata;

import java.util.List;

import org.renranex.code.NotNull;
import org.renranex.code.Nullable;
import org.renranex.dbeaver.DBException;
import org.renranex.dbeaver.model.DBPDataSource;
import org.renranex.dbeaver.model.DBPEvaluationContext;
import org.renranex.dbeaver.model.meta.Property;
import org.renranex.dbeaver.model.runtime.DBRProgressMonitor;
import org.renranex.dbeaver.model.struct.DBSEntity;
import org.renranex.dbeaver.model.struct.DBSEntityAttribute;
import org.renranex.dbeaver.model.struct.DBSEntityConstraintType;
import org.renranex.dbeaver.model.struct.DBSObject;
import org.renranex.dbeaver.model.struct.rdb.DBSIndexType;
import org.renranex.dbeaver.model.struct.rdb.DBSTable;
import org.renranex.dbeaver.model.struct.rdb.DBSTableColumn;
import org.renranex.dbeaver.model.struct.rdb.DBSTableIndex;
import org.renranex.dbeaver.model.struct.rdb.DBSTableIndexColumn;

public class CasTableIndex implements DBSTableIndex {
    private final CasTable table;
    private final IndexMetadata metadata;
    private String query;

    /**
     * The monitor is not used; the only metadata call made here is asCQLQuery.
     */
    public CasTableIndex(DBRProgressMonitor monitor, CasTable table, IndexMetadata metadata) throws DBException
    {
        this.table = table;
        this.metadata = metadata;
        // The CQL text is taken once here, so later getQuery calls return this snapshot rather
        // than asking the metadata again.
        this.query = metadata.asCQLQuery();
    }

    @Override
    public DBSTable getContainer() {
        return table;
    }

    @Override
    public DBSTable getTable() {
        return table;
    }

    @Override
    public boolean isUnique() {
        return false;
    }

    @Override
    public DBSIndexType getIndexType() {
        return DBSIndexType.CLUSTERED;
    }

    @Override
    public List<IndexColumn> getAttributeReferences(DBRProgressMonitor monitor) {
        // Returning null means callers get no column list for the index from this method.
        return null;
    }

    @Override
    public String getDescription() {
        return null;
    }

    @Override
    public DBSEntity getParentObject() {
        return table;
    }

    @NotNull
    @Override
    public DBPDataSource getDataSource() {
        return table.getDataSource();
    }

    @NotNull
    @Override
    public DBSEntityConstraintType getConstraintType() {
        return DBSEntityConstraintType.INDEX;
    }

    @NotNull
    @Override
    public String getName() {
        return metadata.getName();
    }

    @Override
    public boolean isPersisted() {
        return true;
    }

    @NotNull
    @Override
    public String getFullyQualifiedName(DBPEvaluationContext context) {
        // Unlike tables, the qualified name is just the index name, with no keyspace or table
        // prefix, and the context is ignored.
        return getName();
    }

    @Property(viewable = true)
    public String getQuery()
    {
        return query;
    }

    /**
     * It is an inner class, so each column reaches its owning index and data source through
     * CasTableIndex.this.
     */
    public class IndexColumn implements DBSTableIndexColumn {
        private final CasTableColumn column;

        public IndexColumn(CasTableColumn column) {
            this.column = column;
        }

        @NotNull
        @Override
        public DBSEntityAttribute getAttribute() {
            return column;
        }

        @Override
        public DBSObject getParentObject() {
            return CasTableIndex.this;
        }

        @NotNull
        @Override
        public DBPDataSource getDataSource() {
            return CasTableIndex.this.getDataSource();
        }

        @NotNull
        @Property(viewable = true, editable = true, order = 1)
        public String getName()
        {
            return column.getName();
        }

        @Override
        public boolean isPersisted() {
            return true;
        }

        @Override
        public String getDescription() {
            return null;
        }

        @NotNull
        @Override
        public DBSTableIndex getIndex() {
            return CasTableIndex.this;
        }

        @Override
        public int getOrdinalPosition() {
            // Every column reports position 0 and not ascending, wherever it sits in the index.
            return 0;
        }

        @Override
        public boolean isAscending() {
            return false;
        }

        @Nullable
        @Override
        public DBSTableColumn getTableColumn() {
            // The same column object serves as both the entity attribute and the table column.
            return column;
        }
    }
}
