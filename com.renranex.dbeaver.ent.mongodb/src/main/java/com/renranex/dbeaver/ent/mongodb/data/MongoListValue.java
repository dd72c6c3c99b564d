/*
 * Wraps a driver BasicDBList as an editable collection value. The constructor keeps the raw list
 * and builds a parallel list of wrapped items, so getItem returns wrapped values. setItem and
 * setContents write the items as passed to the cached list and their raw values to the
 * BasicDBList, keeping both the same length. The component type is taken from the first element
 * alone.
 */
package com.renranex.dbeaver.ent.mongodb.data;

import com.renranex.dbeaver.ent.mongodb.MongoConstants;
import com.renranex.dbeaver.ent.mongodb.MongoUtils;
import com.renranex.dbeaver.ent.mongodb.model.MongoDataSource;
import com.mongodb.BasicDBList;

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

public class MongoListValue implements DBDCollection, DBDValueCloneable {

    private final MongoDataSource dataSource;
    private BasicDBList contents;
    private final DBSDataType type;
    private DBDValueHandler valueHandler;

    /**
     * Wrapped counterparts of contents, index for index. It is built once in the constructor and
     * is not emptied by release.
     */
    private List<Object> listValues;

    public MongoListValue(MongoDataSource mongoDataSource, BasicDBList list) {
        this.dataSource = mongoDataSource;
        this.contents = list;
        // An absent or empty list gets the string type, since there is no element to resolve a
        // type from.
        if (list == null || list.isEmpty()) {
            this.type = mongoDataSource.getDataType(MongoConstants.TYPE_STRING);
            listValues = new ArrayList<>();
        } else {
            // Only element 0 decides the component type: for a list like [1, "a"] the type comes
            // from 1, while each element is still wrapped on its own below.
            this.type = mongoDataSource.getDataType(MongoUtils.resolveValueType(list.get(0)));
            listValues = new ArrayList<>(list.size());
            for (int i = 0; i < list.size(); i++) {
                listValues.add(MongoUtils.wrapMongoValue(mongoDataSource, list.get(i), this));
            }
        }
    }

    @NotNull
    @Override
    public DBSDataType getComponentType() {
        return type;
    }

    @NotNull
    @Override
    public DBDValueHandler getComponentValueHandler() {
        // The handler is looked up once and then cached; the component type is final, so the
        // cached handler cannot go stale.
        if (valueHandler == null) {
            valueHandler = DBUtils.findValueHandler(dataSource, type);
        }
        return valueHandler;
    }

    @Override
    public DBDValueCloneable cloneValue(DBRProgressMonitor monitor) {
        // The clone gets its own copy of the BasicDBList, so editing it leaves this value as it is.
        return new MongoListValue(dataSource, contents == null ? null : (BasicDBList) MongoUtils.cloneObject(contents));
    }

    @Override
    public BasicDBList getRawValue() {
        return contents;
    }

    @Override
    public boolean isNull() {
        return contents == null;
    }

    @Override
    public void release() {
        contents = null;
    }

    @Override
    public String toString()
    {
        // A null list prints as "[NULL]" here but as "NULL" from makeArrayString.
        if (isNull()) {
            return "[NULL]";
        }

        return makeArrayString();
    }

    @NotNull
    public String makeArrayString() {
        if (isNull()) {
            return "NULL";
        }
        return contents.toString();
    }

    @Override
    public int getItemCount() {
        // Counts the raw list, so after release the count is 0 even though the wrapped list still
        // holds its items.
        return contents == null ? 0 : contents.size();
    }

    @Override
    public Object getItem(int index) {
        return listValues.get(index);
    }

    @Override
    public void setItem(int index, Object item) {
        // The raw list stores the item's raw value, while the cached list keeps the item as passed.
        contents.set(index, DBUtils.getRawValue(item));
        listValues.set(index, item);
    }

    @Override
    public void setContents(Object[] items) {
        // Both lists are cleared and refilled, the cached list with the items as passed and the raw
        // list with their raw values, so they stay the same size.
        contents.clear();
        listValues.clear();
        Collections.addAll(listValues, items);
        for (Object item : items) {
            contents.add(DBUtils.getRawValue(item));
        }
    }
}
