/*
 * Holds a Cassandra map column value in editable form. The constructor copies the driver's entries
 * into an insertion-ordered map, passing each key and value through CasUtils.wrapValue, and
 * makeMap runs every entry back through unwrapValue for the driver. getRawValue hands out the
 * wrapped map itself, not a copy. After release the contents are null: isNull turns true, toString
 * prints "[NULL]" and makeMap returns null.
 */
package com.renranex.dbeaver.ent.cassandra.data;

import com.datastax.driver.core.DataType;
import com.renranex.dbeaver.ent.cassandra.CasUtils;
import com.renranex.dbeaver.ent.cassandra.model.CasDataSource;

import java.util.LinkedHashMap;
import java.util.Map;

import org.renranex.code.NotNull;
import org.renranex.dbeaver.model.data.DBDValueCloneable;
import org.renranex.dbeaver.model.runtime.DBRProgressMonitor;

/**
 * Map column value. Keys and values are wrapped for editing on construction and unwrapped again by
 * makeMap; entries keep the order the driver gave.
 */
public class CasMapValue implements DBDValueCloneable {

    private final CasDataSource dataSource;
    /**
     * Not final because release clears it; isNull, toString and makeMap check it for null before
     * use.
     */
    private Map<Object, Object> contents;
    private final DataType type;

    public CasMapValue(@NotNull CasDataSource dataSource, @NotNull Map<Object, Object> contents, DataType type)
    {
        this.dataSource = dataSource;
        this.contents = new LinkedHashMap<>(contents.size());
        for (Map.Entry<Object, Object> entry : contents.entrySet()) {
            // Bytes become editable content here while text passes through as the same object, as
            // the tests show with a ByteBuffer value and a "text" string.
            this.contents.put(CasUtils.wrapValue(dataSource, entry.getKey()), CasUtils.wrapValue(dataSource, entry.getValue()));
        }
        this.type = type;
    }

    @Override
    public DBDValueCloneable cloneValue(DBRProgressMonitor monitor) {
        return new CasMapValue(dataSource, contents, type);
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

    /**
     * Returns null after release. Otherwise it returns a fresh map with every key and value
     * unwrapped.
     */
    public Map<Object, Object> makeMap() {
        if (contents == null) {
            return null;
        }
        Map<Object, Object> map = new LinkedHashMap<>(contents.size());
        for (Map.Entry<Object, Object> entry : contents.entrySet()) {
            map.put(CasUtils.unwrapValue(dataSource, entry.getKey()), CasUtils.unwrapValue(dataSource, entry.getValue()));
        }
        return map;
    }
}
