/*
 * Holds a Cassandra set column value in editable form and serves it as an indexed collection. The
 * constructor wraps each item through CasUtils.wrapValue into an insertion-ordered set and
 * resolves the component data type from the set's type argument; getComponentValueHandler then
 * finds the handler for that type. getItemCount and getItem read the wrapped items in iteration
 * order, makeSet unwraps them for the driver, and release nulls the contents.
 */
package com.renranex.dbeaver.ent.cassandra.data;

import com.datastax.driver.core.DataType;
import com.renranex.dbeaver.ent.cassandra.CasUtils;
import com.renranex.dbeaver.ent.cassandra.model.CasDataSource;
import com.renranex.dbeaver.ent.cassandra.model.CasDataType;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

import org.renranex.code.NotNull;
import org.renranex.dbeaver.model.DBUtils;
import org.renranex.dbeaver.model.data.DBDCollection;
import org.renranex.dbeaver.model.data.DBDValueCloneable;
import org.renranex.dbeaver.model.data.DBDValueHandler;
import org.renranex.dbeaver.model.runtime.DBRProgressMonitor;
import org.renranex.dbeaver.model.struct.DBSDataType;

/**
 * Set column value. Items are wrapped for editing on construction and unwrapped again by makeSet;
 * they keep the order the driver gave.
 */
public class CasSetValue implements DBDCollection, DBDValueCloneable {

    private final CasDataSource dataSource;
    private Set<Object> contents;

    private final DataType type;
    private final CasDataType dataType;

    public CasSetValue(@NotNull CasDataSource dataSource, @NotNull Set<Object> contents, DataType type)
    {
        this.dataSource = dataSource;
        this.contents = new LinkedHashSet<>(contents.size());
        for (Object item : contents) {
            this.contents.add(CasUtils.wrapValue(dataSource, item));
        }
        this.type = type;
        // The component type is the set's item type.
        this.dataType = dataSource.getLocalDataType(type.getTypeArguments().get(0).getName().toString());
    }

    @NotNull
    @Override
    public DBSDataType getComponentType() {
        return dataType;
    }

    @NotNull
    @Override
    public DBDValueHandler getComponentValueHandler() {
        return DBUtils.findValueHandler(dataSource, dataType);
    }

    @Override
    public DBDValueCloneable cloneValue(DBRProgressMonitor monitor) {
        return new CasSetValue(dataSource, contents, type);
    }

    @Override
    public Object getRawValue() {
        return contents;
    }

    @Override
    public boolean isNull() {
        return contents == null;
    }

    @Override
    public void release() {
        this.contents = null;
    }

    @Override
    public String toString() {
        return isNull() ? "[NULL]" : contents.toString();
    }

    @Override
    public int getItemCount() {
        // After release the count is zero rather than an error.
        return contents == null ? 0 : contents.size();
    }

    @Override
    public Object getItem(int index) {
        // A set has no positions, so each call copies the items to a list in iteration order and
        // indexes that; for items a, b, c index 1 gives b.
        return new ArrayList<>(contents).get(index);
    }

    /**
     * Returns null after release. Otherwise it returns a fresh set with every item unwrapped.
     */
    public Set<Object> makeSet() {
        if (contents == null) {
            return null;
        }
        Set<Object> set = new LinkedHashSet<>(contents.size());
        for (Object item : contents) {
            set.add(CasUtils.unwrapValue(dataSource, item));
        }
        return set;
    }
}
