/*
 * Base column for a collection's fields: it fixes the parent collection, the name and the ordinal
 * position at construction and answers the generic column questions with constants, such as null
 * default and description and zero scale, precision and length. Subclasses supply the type name,
 * type id, data kind and the required and generated flags. The data source and qualified name come
 * from the parent collection.
 */
package com.renranex.dbeaver.ent.mongodb.model;

import org.renranex.code.NotNull;
import org.renranex.dbeaver.model.DBPDataSource;
import org.renranex.dbeaver.model.DBPNamedObject;
import org.renranex.dbeaver.model.DBUtils;
import org.renranex.dbeaver.model.impl.DBObjectNameCaseTransformer;
import org.renranex.dbeaver.model.meta.Property;
import org.renranex.dbeaver.model.struct.rdb.DBSTableColumn;

/**
 * Meta attribute
 */
public abstract class MGCollectionAttribute implements DBSTableColumn {

    private final MGCollection table;
    private String name;
    private int position;

    public MGCollectionAttribute(MGCollection table, String name, int position)  {
        this.table = table;
        this.name = name;
        this.position = position;
    }

    @NotNull
    @Override
    public DBPDataSource getDataSource() {
        return table.getDataSource();
    }

    @Override
    @Property(viewable = true, editable = true, valueTransformer = DBObjectNameCaseTransformer.class, order = 1)
    @NotNull
    public String getName() {
        return name;
    }

    /**
     * Always reports persisted, even when the parent collection does not.
     */
    @Override
    public boolean isPersisted() {
        return true;
    }

    @Override
    public int getOrdinalPosition() {
        return position;
    }

    @NotNull
    @Override
    public MGCollection getParentObject() {
        return table;
    }

    @Override
    public String getDefaultValue() {
        return null;
    }

    @Override
    public String getDescription() {
        return null;
    }

    @Override
    public String getFullTypeName() {
        return DBUtils.getFullTypeName(this);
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

    /**
     * Qualified name built by the data source from the parent collection followed by this
     * attribute.
     */
    @Override
    public String toString() {
        return DBUtils.getFullQualifiedName(getDataSource(), new DBPNamedObject[]{table, this});
    }

}
