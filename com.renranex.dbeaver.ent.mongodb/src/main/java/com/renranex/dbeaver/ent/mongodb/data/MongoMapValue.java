/*
 * Presents a driver DBObject both as a composite value and as its own data type, so each key of
 * the object becomes an attribute. updateContents stores the object and wraps each of its values,
 * in key order, into attributeValues, which getAttributeValue reads. getAttributes instead builds
 * fresh attribute descriptors from the raw object on each call. A JSON string is cached lazily by
 * toJson and cleared whenever the contents or an attribute change through this class. A null
 * parent marks a top-level value, and only there is _id typed as an ObjectId.
 */
package com.renranex.dbeaver.ent.mongodb.data;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.renranex.dbeaver.ent.mongodb.MongoConstants;
import com.renranex.dbeaver.ent.mongodb.MongoUtils;
import com.renranex.dbeaver.ent.mongodb.model.MongoDataSource;
import com.mongodb.DBObject;

import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.bson.types.ObjectId;
import org.renranex.code.NotNull;
import org.renranex.code.Nullable;
import org.renranex.dbeaver.model.DBPDataKind;
import org.renranex.dbeaver.model.DBUtils;
import org.renranex.dbeaver.model.data.DBDComposite;
import org.renranex.dbeaver.model.data.DBDValueCloneable;
import org.renranex.dbeaver.model.exec.DBCException;
import org.renranex.dbeaver.model.impl.struct.AbstractAttribute;
import org.renranex.dbeaver.model.impl.struct.AbstractDataType;
import org.renranex.dbeaver.model.runtime.DBRProgressMonitor;
import org.renranex.dbeaver.model.struct.DBSAttributeBase;
import org.renranex.dbeaver.model.struct.DBSDataType;
import org.renranex.utils.CommonUtils;

public class MongoMapValue extends AbstractDataType<MongoDataSource> implements DBDComposite, DBDValueCloneable
{
    /**
     * Writes an ObjectId as its hex string and reads one back from a string. Reading a string that
     * is not a valid ObjectId fails in the ObjectId constructor.
     */
    public static class ObjectIdTypeConverter implements JsonSerializer<ObjectId>, JsonDeserializer<ObjectId> {

        @Override
        public JsonElement serialize(ObjectId id, Type type, JsonSerializationContext context) {
            return new JsonPrimitive(id.toString());
        }

        @Override
        public ObjectId deserialize(JsonElement json, Type type, JsonDeserializationContext context) throws JsonParseException {
            return new ObjectId(json.getAsString());
        }
    }

    /**
     * Shared by all instances and subclasses. It produces pretty-printed output, writes null
     * fields out rather than dropping them, and handles ObjectId through the converter above.
     */
    protected static Gson JSON_BUILDER =
        new GsonBuilder()
            .setPrettyPrinting()
            .registerTypeAdapter(ObjectId.class, new MongoMapValue.ObjectIdTypeConverter())
            .serializeNulls()
            .create();

    @Nullable
    private DBObject contents;
    @Nullable
    private Object parent;
    /**
     * Wrapped values keyed by attribute name, in the iteration order of the object's keySet, since
     * LinkedHashMap keeps insertion order.
     */
    @NotNull
    private Map<String, Object> attributeValues;

    /**
     * Cleared by updateContents and setAttributeValue; edits made straight to the raw DBObject do
     * not clear it.
     */
    private transient String json;

    public MongoMapValue(@NotNull MongoDataSource dataSource, @Nullable DBObject contents, @Nullable Object parent)
    {
        super(dataSource);
        this.parent = parent;
        updateContents(contents);
    }

    @Override
    public DBObject getRawValue()
    {
        return contents;
    }

    @Override
    public boolean isNull()
    {
        return contents == null;
    }

    @Override
    public void release()
    {
        this.contents = null;
    }

    @NotNull
    @Override
    public String getTypeName()
    {
        return "DBObject";
    }

    @Override
    public int getTypeID()
    {
        return MongoConstants.TYPE_DOCUMENT;
    }

    @Override
    public DBPDataKind getDataKind()
    {
        return DBPDataKind.STRUCT;
    }

    @Override
    public DBSDataType getDataType()
    {
        return this;
    }

    @NotNull
    @Override
    public DBSAttributeBase[] getAttributes()
    {
        if (contents == null) {
            return new DBSAttributeBase[0];
        }
        Set<String> keys = contents.keySet();
        DBSAttributeBase[] atts = new DBSAttributeBase[keys.size()];
        int index = 0;
        // Java evaluates atts[index++] before the constructor argument, so the first key goes to
        // slot 0 with ordinal position 1, the second to slot 1 with position 2, and so on.
        for (String key : keys) {
            atts[index++] = new MapAttribute(index, key, contents.get(key));
        }
        return atts;
    }

    @Nullable
    @Override
    public Object getAttributeValue(@NotNull DBSAttributeBase attribute) throws DBCException
    {
        // Reads the wrapped value built by updateContents or stored by setAttributeValue; a name
        // not in the map gives null.
        return attributeValues.get(attribute.getName());
    }

    @Override
    public void setAttributeValue(@NotNull DBSAttributeBase attribute, @Nullable Object value)
    {
        // With no contents only the wrapped map changes. Contents get the raw value, the map the
        // value as passed.
        if (contents != null) {
            contents.put(attribute.getName(), DBUtils.getRawValue(value));
        }
        attributeValues.put(attribute.getName(), value);
        json = null;
    }

    @Override
    public MongoMapValue cloneValue(DBRProgressMonitor monitor) throws DBCException
    {
        // The clone keeps the same parent, so a top-level value stays top-level and its _id keeps
        // the ObjectId type.
        return new MongoMapValue(getDataSource(), MongoUtils.cloneObject(contents), parent);
    }

    public String toJson() {
        // With null contents Gson writes the string "null", which is cached like any other result.
        if (json == null) {
            json = JSON_BUILDER.toJson(contents);
        }
        return json;
    }

    /**
     * The wrapped map is rebuilt from scratch and the JSON cache is cleared, so no values from a
     * previous object linger. Each raw value is wrapped with this object passed as its parent.
     */
    protected void updateContents(@Nullable DBObject contents) {
        this.contents = contents;
        this.attributeValues = new LinkedHashMap<>();
        if (this.contents != null) {
            for (String key : this.contents.keySet()) {
                Object attrValue = MongoUtils.wrapMongoValue(
                    getDataSource(),
                    this.contents.get(key),
                    this);
                this.attributeValues.put(key, attrValue);
            }
        }
        this.json = null;
    }

    /**
     * Describes one key of the object, typed from the value it holds at the moment the attributes
     * are listed.
     */
    private class MapAttribute extends AbstractAttribute implements DBSAttributeBase
    {
        public MapAttribute(int index, String name, Object value) {
            int valueType;
            if (parent == null && name.equals(MongoConstants.ATTR_ID)) {
                // Fix ID attribute type in top-level document
                valueType = MongoConstants.TYPE_OBJECT_ID;
            } else {
                // Any other key, including _id in a value that has a parent, is typed from the
                // value itself.
                valueType = MongoUtils.resolveValueType(value);
            }
            this.setValueType(valueType);
            this.setName(name);
            this.setOrdinalPosition(index);
            this.setTypeName(MongoMapValue.this.getDataSource().getDataType(valueType).getName());
        }

        @Override
        public DBPDataKind getDataKind()
        {
            // The data kind is resolved from the stored value type alone, with no type name
            // passed.
            return MongoMapValue.this.getDataSource().resolveDataKind(null, this.valueType);
        }

        @Override
        public boolean equals(Object obj)
        {
            if (!(obj instanceof MapAttribute)) {
                return false;
            }
            MapAttribute other = (MapAttribute) obj;
            return CommonUtils.equalObjects(name, other.name) &&
                valueType == other.valueType &&
                scale == other.scale &&
                maxLength == other.maxLength &&
                precision == other.precision &&
                CommonUtils.equalObjects(typeName, other.typeName) &&
                ordinalPosition == other.ordinalPosition;
        }

        @Override
        public int hashCode()
        {
            // Sums the same fields that equals compares, so equal attributes hash alike; the sum
            // is then cast to int.
            return (int) (name.hashCode() + valueType + maxLength + scale + precision + typeName.hashCode() + ordinalPosition);
        }

    }
}
