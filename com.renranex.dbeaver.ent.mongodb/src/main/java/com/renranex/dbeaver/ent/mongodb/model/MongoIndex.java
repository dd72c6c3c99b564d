/*
 * Turns one index description document into an index model. The constructor reads the key document
 * once into an ordered list of IndexColumn entries and decides whether the index is the primary
 * one. The name and unique flag are read from the kept document on each call. IndexColumn is an
 * inner class, so each column reaches its owning index and collection, and its attribute is looked
 * up in the collection by field name when asked. The index always reports type UNKNOWN and
 * constraint type INDEX.
 */
package com.renranex.dbeaver.ent.mongodb.model;

import com.renranex.dbeaver.ent.mongodb.MongoConstants;
import com.mongodb.DBObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.renranex.code.NotNull;
import org.renranex.dbeaver.DBException;
import org.renranex.dbeaver.model.DBPDataSource;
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
 * An index built from one index description document. Only its "key", "name" and "unique" fields
 * are read.
 */
public class MongoIndex implements DBSTableIndex {

    private final MongoCollection table;
    private final DBObject metadata;
    /**
     * Filled in the constructor in the order the key map yields its entries;
     * getAttributeReferences returns this same list.
     */
    private List<IndexColumn> columns = new ArrayList<>();
    private boolean primary;

    public MongoIndex(DBRProgressMonitor monitor, MongoCollection table, DBObject metadata) throws DBException {
        this.table = table;
        this.metadata = metadata;

        // The key document must be present and must map field names to directions; without it the
        // loop below fails.
        Map<String, Object> key = (Map) metadata.get("key");
        for (Map.Entry<String, Object> entry : key.entrySet()) {
            String name = entry.getKey();
            // Only a direction that converts to 1 counts as ascending: for key {a: 1, b: -1},
            // column a is ascending and b is not, and any other value is likewise treated as not
            // ascending.
            boolean asc = CommonUtils.toInt(entry.getValue()) == 1;
            columns.add(new IndexColumn(name, asc));
        }
        // Primary means exactly one key column named after the id attribute: {_id: 1} is primary,
        // while {_id: 1, x: 1} is not.
        primary = columns.size() == 1 && columns.get(0).getName().equals(MongoConstants.ATTR_ID);
    }

    @Override
    public DBSTable getContainer()
    {
        return table;
    }

    @Override
    public DBSTable getTable()
    {
        return table;
    }

    @Override
    public boolean isUnique()
    {
        // The primary _id index is unique, and so is any index with the "unique" option.
        return primary || CommonUtils.toBoolean(metadata.get("unique"));
    }

    @Override
    public DBSIndexType getIndexType()
    {
        return DBSIndexType.UNKNOWN;
    }

    @Override
    public List<IndexColumn> getAttributeReferences(DBRProgressMonitor monitor)
    {
        return columns;
    }

    @Override
    public String getDescription()
    {
        return null;
    }

    @Override
    public DBSEntity getParentObject()
    {
        return table;
    }

    @NotNull
    @Override
    public DBPDataSource getDataSource()
    {
        return table.getDataSource();
    }

    @NotNull
    @Override
    public DBSEntityConstraintType getConstraintType()
    {
        return DBSEntityConstraintType.INDEX;
    }

    @Override
    @NotNull
    public String getName()
    {
        // The cast requires the name field to be a string; it is read from the document on each
        // call rather than copied.
        return (String) metadata.get("name");
    }

    @Override
    public boolean isPersisted()
    {
        return true;
    }

    @NotNull
    @Override
    public String getFullQualifiedName()
    {
        // The full name is the bare index name, with no collection prefix.
        return getName();
    }

    /**
     * Holds one key field and its direction, both fixed at construction.
     */
    public class IndexColumn implements DBSTableIndexColumn {
        private final String name;
        private final boolean asc;

        public IndexColumn(String name, boolean asc) {
            this.name = name;
            this.asc = asc;
        }

        @NotNull
        @Override
        public DBSEntityAttribute getAttribute()
        {
            return table.getAttribute(null /* FIXME: progress monitor? */, name);
        }

        @Override
        public DBSObject getParentObject()
        {
            return MongoIndex.this;
        }

        @NotNull
        @Override
        public DBPDataSource getDataSource()
        {
            return MongoIndex.this.getDataSource();
        }

        @Property(viewable = true, editable = true, order = 1)
        @NotNull
        @Override
        public String getName()
        {
            return name;
        }

        @Override
        public boolean isPersisted()
        {
            return true;
        }

        @Override
        public String getDescription()
        {
            return null;
        }

        @Override
        public DBSTableIndex getIndex()
        {
            return MongoIndex.this;
        }

        @Override
        public int getOrdinalPosition()
        {
            return 0;
        }

        @Property(viewable = true, editable = true, order = 2)
        @Override
        public boolean isAscending()
        {
            return asc;
        }

        @Override
        public DBSTableColumn getTableColumn()
        {
            return null;
        }
    }
}
