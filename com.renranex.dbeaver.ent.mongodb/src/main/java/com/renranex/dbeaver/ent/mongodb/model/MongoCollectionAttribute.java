package com.renranex.dbeaver.ent.mongodb.model;

import org.renranex.code.NotNull;
import org.renranex.code.Nullable;
import org.renranex.dbeaver.model.DBPDataSource;
import org.renranex.dbeaver.model.DBPImage;
import org.renranex.dbeaver.model.DBPImageProvider;
import org.renranex.dbeaver.model.DBPNamedObject;
import org.renranex.dbeaver.model.DBUtils;
import org.renranex.dbeaver.model.impl.DBObjectNameCaseTransformer;
import org.renranex.dbeaver.model.meta.Property;
import org.renranex.dbeaver.model.struct.rdb.DBSTableColumn;

public abstract class MongoCollectionAttribute implements DBSTableColumn, DBPImageProvider {

    private final MongoCollection table;
    /**
     * Name and position are assigned only in the constructor; this class has no setters for them.
     */
    private String name;
    private int position;

    public MongoCollectionAttribute(MongoCollection table, String name, int position)
    {
        this.table = table;
        this.name = name;
        this.position = position;
    }

    @NotNull
    @Override
    public DBPDataSource getDataSource()
    {
        return table.getDataSource();
    }

    @Property(viewable = true, editable = true, valueTransformer = DBObjectNameCaseTransformer.class, order = 1)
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
    public int getOrdinalPosition()
    {
        return position;
    }

    @Override
    public boolean isPseudoAttribute()
    {
        return false;
    }

    @NotNull
    @Override
    public MongoCollection getParentObject()
    {
        return table;
    }

    @Override
    public String getDefaultValue()
    {
        return null;
    }

    @Override
    public String getDescription()
    {
        return null;
    }

    @Override
    public int getScale()
    {
        return 0;
    }

    @Override
    public int getPrecision()
    {
        return 0;
    }

    @Override
    public long getMaxLength()
    {
        return 0;
    }

    @Nullable
    @Override
    public DBPImage getObjectImage()
    {
        // The icon is picked by DBUtils from this attribute's data description.
        return DBUtils.getDataIcon(this);
    }

    @Override
    public String toString()
    {
        // The text form is the full qualified name, built by the data source from the collection
        // and this attribute.
        return DBUtils.getFullQualifiedName(getDataSource(), new DBPNamedObject[]{table, this});
    }
}
