/*
 * Wraps a CQL list value for the data editor. It keeps the items in its own ArrayList and resolves
 * the item type to a local data type, which the data source uses to find a value handler for the
 * items. Items are wrapped through CasUtils.wrapValue when the list is built, and makeList unwraps
 * them again to give a list the driver can take. release empties the value so that it reads as
 * null.
 */
package com.renranex.dbeaver.ent.cassandra.data;

import com.datastax.driver.core.DataType;
import com.renranex.dbeaver.ent.cassandra.CasUtils;
import com.renranex.dbeaver.ent.cassandra.model.CasDataSource;
import com.renranex.dbeaver.ent.cassandra.model.CasDataType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.renranex.code.NotNull;
import org.renranex.dbeaver.model.DBUtils;
import org.renranex.dbeaver.model.data.DBDCollection;
import org.renranex.dbeaver.model.data.DBDValueCloneable;
import org.renranex.dbeaver.model.data.DBDValueHandler;
import org.renranex.dbeaver.model.runtime.DBRProgressMonitor;
import org.renranex.dbeaver.model.struct.DBSDataType;

public class CasListValue implements DBDCollection, DBDValueCloneable {

    private final CasDataSource dataSource;
    private List<Object> contents;

    private DataType type;
    private CasDataType dataType;

    public CasListValue(@NotNull CasDataSource dataSource, @NotNull List<Object> contents, DataType type)
    {
        this.dataSource = dataSource;
        // Copies into a new list, so later changes here do not change the caller's list, although
        // the items themselves are shared.
        this.contents = new ArrayList<>(contents.size());
        for (Object item : contents) {
            this.contents.add(CasUtils.wrapValue(dataSource, item));
        }
        this.type = type;
        // The component type is the list's item type.
        this.dataType = dataSource.getLocalDataType(type.getTypeArguments().get(0).getName().toString());
    }

    public CasListValue(@NotNull CasDataSource dataSource, @NotNull CasListValue source)
    {
        // The source's items are already wrapped and wrapValue leaves them unchanged, so copying
        // does not wrap twice.
        this(dataSource, source.contents, source.type);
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
        // A new list holds the same item objects; the items are not deep-copied.
        return new CasListValue(dataSource, contents, type);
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
        // After release, isNull is true and getItemCount returns 0.
        this.contents = null;
    }

    @Override
    public String toString() {
        return isNull() ? "[NULL]" : contents.toString();
    }

    @Override
    public int getItemCount() {
        return contents == null ? 0 : contents.size();
    }

    @Override
    public Object getItem(int index) {
        return contents.get(index);
    }

    public void setItem(int index, Object item) {
        contents.set(index, item);
    }

    /**
     * Reuses the existing list when there is one. New items are added as given and are not passed
     * through wrapValue.
     */
    public void setContents(Object[] contents) {
        if (this.contents == null) {
            this.contents = new ArrayList<>();
        } else {
            this.contents.clear();
        }
        Collections.addAll(this.contents, contents);
    }

    /**
     * Unwraps each item, so binary items go back to ByteBuffer and nested set and map wrappers
     * become plain collections. A released list gives null.
     */
    public List<Object> makeList() {
        if (contents == null) {
            return null;
        } else {
            List<Object> list = new ArrayList<>(contents.size());
            for (Object item : contents) {
                list.add(CasUtils.unwrapValue(dataSource, item));
            }
            return list;
        }
    }
}
