/*
 * Models a Cassandra table key as a table constraint whose members are columns of the owning
 * table. The constructor takes driver column metadata, looks up each name with the table's
 * getAttribute and wraps every column found in an inner KeyColumn. KeyColumn reports its name from
 * the wrapped column and its parent and data source from the enclosing key. The key's own name and
 * qualified name both come from its constraint type.
 */
package com.renranex.dbeaver.ent.cassandra.model;

import com.datastax.driver.core.ColumnMetadata;

import java.util.ArrayList;
import java.util.List;

import org.renranex.code.NotNull;
import org.renranex.dbeaver.DBException;
import org.renranex.dbeaver.Log;
import org.renranex.dbeaver.model.DBPDataSource;
import org.renranex.dbeaver.model.DBPEvaluationContext;
import org.renranex.dbeaver.model.meta.Property;
import org.renranex.dbeaver.model.runtime.DBRProgressMonitor;
import org.renranex.dbeaver.model.struct.DBSEntityAttribute;
import org.renranex.dbeaver.model.struct.DBSEntityAttributeRef;
import org.renranex.dbeaver.model.struct.DBSEntityConstraintType;
import org.renranex.dbeaver.model.struct.DBSEntityReferrer;
import org.renranex.dbeaver.model.struct.DBSObject;
import org.renranex.dbeaver.model.struct.rdb.DBSTableConstraint;

/**
 * Cassandra table key
 */
public class CasTableKey implements DBSTableConstraint, DBSEntityReferrer {
    /**
     * A constraint type that callers can pass to the constructor; a key built with it is named
     * "PARTITION KEY" through getName.
     */
    public static final DBSEntityConstraintType PARTITION_KEY = new DBSEntityConstraintType("prtkey", "PARTITION KEY", "Partition Key", false, false);

    private static final Log log = Log.getLog(CasTableKey.class);

    /**
     * Non-static inner class, so each entry can return its enclosing key as parent and borrow that
     * key's data source.
     */
    public class KeyColumn implements DBSObject, DBSEntityAttributeRef {

        private final CasTableColumn column;

        public KeyColumn(CasTableColumn column) {
            this.column = column;
        }

        @NotNull
        @Override
        public DBSEntityAttribute getAttribute() {
            return column;
        }

        @Override
        public DBSObject getParentObject() {
            // The parent is the key, not the table, so the entry sits under the constraint in the
            // object tree.
            return CasTableKey.this;
        }

        @NotNull
        @Override
        public DBPDataSource getDataSource() {
            return CasTableKey.this.getDataSource();
        }

        @Property(viewable = true, editable = true, order = 1)
        @NotNull
        @Override
        public String getName() {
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
    }

    private final CasTable table;
    private final List<KeyColumn> columns;
    private final DBSEntityConstraintType type;

    public CasTableKey(
        DBRProgressMonitor monitor,
        CasTable table,
        List<ColumnMetadata> columnMetas,
        DBSEntityConstraintType type)
            throws DBException
    {
        this.table = table;
        this.columns = new ArrayList<>();
        // Entries keep the order of columnMetas; a name the table cannot resolve is logged and
        // skipped, so the list may be shorter than the input or empty.
        for (ColumnMetadata cm : columnMetas) {
            final CasTableColumn column = table.getAttribute(monitor, cm.getName());
            if (column == null) {
                log.error("Column '" + cm.getName() + "' not found");
                continue;
            }
            this.columns.add(new KeyColumn(column));
        }
        this.type = type;
    }

    @Property(viewable = true, editable = true, order = 1)
    @NotNull
    @Override
    public String getName() {
        // The name is the type name alone, so every key of the same type gets the same name.
        return type.getName();
    }

    @Property(viewable = true, editable = true, order = 2)
    @NotNull
    @Override
    public DBSEntityConstraintType getConstraintType() {
        return this.type;
    }

    @Override
    public CasTable getParentObject() {
        return table;
    }

    @Override
    public String getDescription() {
        return null;
    }

    @NotNull
    @Override
    public DBPDataSource getDataSource() {
        return table.getDataSource();
    }

    @Override
    public boolean isPersisted() {
        return true;
    }

    @Override
    public List<KeyColumn> getAttributeReferences(DBRProgressMonitor monitor) throws DBException {
        // Returns the list built in the constructor itself, not a copy; the monitor is not used.
        return this.columns;
    }

    @NotNull
    @Override
    public String getFullyQualifiedName(DBPEvaluationContext context) {
        // No keyspace or table prefix is added; the qualified name equals getName.
        return getName();
    }

}
