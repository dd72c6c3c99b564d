/*
 * Wraps one index description document of a collection as a table index. The constructor reads
 * that document's "key" map once into a list of IndexColumn entries, keeping the map's own
 * iteration order. It also marks the index as primary when the id attribute is its only key. The
 * index name and the unique flag are read from the stored metadata on each call. Each IndexColumn
 * resolves its attribute through the owning collection only when asked, and it reaches the index
 * and collection through the enclosing instance.
 */
package com.renranex.dbeaver.ent.mongodb.model;

import com.renranex.dbeaver.ent.mongodb.MongoConstants;
import com.mongodb.DBObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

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
import org.renranex.utils.CommonUtils;

/**
 * MGIndex
 */
public class MGIndex implements DBSTableIndex
{
    private final MGCollection table;
    private final DBObject metadata;
    private List<IndexColumn> columns = new ArrayList<>();
    private boolean primary;

    public MGIndex(DBRProgressMonitor monitor, MGCollection table, DBObject metadata) throws DBException
    {
        this.table = table;
        this.metadata = metadata;

        // The unchecked cast assumes that "key" holds a map from field name to sort direction.
        Map keyProps = (Map) metadata.get("key");
        for (Map.Entry<String, Object> prop : ((Map<String, Object>)keyProps).entrySet()) {
            String attrName = prop.getKey();
            // Only a value that converts to 1 counts as ascending; -1, and any other value, counts
            // as descending.
            boolean asc = CommonUtils.toInt(prop.getValue()) == 1;
            columns.add(new IndexColumn(attrName, asc));
        }
        // For example, key {id: 1} marks the index primary, but {id: 1, a: 1} or {a: 1} do not.
        this.primary = (columns.size() == 1 && columns.get(0).getName().equals(MongoConstants.ATTR_ID));
    }

    @Override
    public DBSTable getContainer()
    {
        return table;
    }

    @Override
    public DBSTable getTable() {
        return table;
    }

    /**
     * The single-field "_id" index is unique, and so is any index with the "unique" option in its
     * metadata.
     */
    @Override
    public boolean isUnique() {
        return primary || CommonUtils.toBoolean(metadata.get("unique"));
    }

    @Override
    public DBSIndexType getIndexType() {
        // The index kind, such as hashed or text, is not mapped, and every index reports UNKNOWN.
        return DBSIndexType.UNKNOWN;
    }

    @Override
    public List<IndexColumn> getAttributeReferences(DBRProgressMonitor monitor) {
        return columns;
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
    public String getName()
    {
        // The name comes straight from the metadata's "name" field on each call.
        return (String) metadata.get("name");
    }

    @Override
    public boolean isPersisted() {
        return true;
    }

    @NotNull
    @Override
    public String getFullyQualifiedName(DBPEvaluationContext context) {
        // The qualified name is not prefixed with the collection or database name.
        return getName();
    }

    /**
     * Inner, non-static class, so that each column can reach the owning collection and this index.
     */
    public class IndexColumn implements DBSTableIndexColumn
    {
        private final String name;
        private final boolean asc;

        public IndexColumn(String name, boolean asc)
        {
            this.name = name;
            this.asc = asc;
        }

        @NotNull
        @Override
        public DBSEntityAttribute getAttribute()
        {
            // The attribute is looked up by field name on the collection, with a null monitor.
            return table.getAttribute(null, name);
        }

        @Override
        public DBSObject getParentObject()
        {
            return MGIndex.this;
        }

        @NotNull
        @Override
        public DBPDataSource getDataSource()
        {
            return MGIndex.this.getDataSource();
        }

        @NotNull
        @Property(viewable = true, editable = true, order = 1)
        @Override
        public String getName()
        {
            return name;
        }

        @Override
        public boolean isPersisted() {
            return true;
        }

        @Override
        public String getDescription()
        {
            return null;
        }

        @NotNull
        @Override
        public DBSTableIndex getIndex()
        {
            return MGIndex.this;
        }

        @Override
        public int getOrdinalPosition()
        {
            // Every column reports position 0, so column order is carried only by the list order
            // from the constructor.
            return 0;
        }

        @Property(viewable = true, editable = true, order = 2)
        @Override
        public boolean isAscending()
        {
            return asc;
        }

        @Nullable
        @Override
        public DBSTableColumn getTableColumn()
        {
            // No table column is linked; getAttribute provides the attribute.
            return null;
        }
    }
}
