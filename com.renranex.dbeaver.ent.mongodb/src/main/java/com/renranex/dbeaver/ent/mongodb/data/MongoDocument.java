/*
 * Wraps a top-level MongoDB document as an editable document value, on top of the map wrapper it
 * extends. The same DBObject is held here and as the parent's contents. Serializing writes it as
 * pretty-printed JSON through the shared Gson builder. Updating parses new JSON, turns a string
 * _id back into an ObjectId, and hands the new object to updateContents so the parent's wrapped
 * attribute values and cached JSON follow.
 */
package com.renranex.dbeaver.ent.mongodb.data;

import com.renranex.dbeaver.ent.mongodb.MongoConstants;
import com.renranex.dbeaver.ent.mongodb.model.MongoDataSource;
import com.mongodb.DBObject;
import com.mongodb.util.JSON;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.Map;

import org.bson.types.ObjectId;
import org.renranex.code.NotNull;
import org.renranex.dbeaver.DBException;
import org.renranex.dbeaver.Log;
import org.renranex.dbeaver.model.DBPDataKind;
import org.renranex.dbeaver.model.data.DBDDocument;
import org.renranex.dbeaver.model.runtime.DBRProgressMonitor;
import org.renranex.utils.IOUtils;

public class MongoDocument extends MongoMapValue implements DBDDocument
{
    private static final Log log = Log.getLog(MongoDocument.class);

    /**
     * Same object as the parent's contents; updateDocument replaces both together.
     */
    @NotNull
    private DBObject document;

    public MongoDocument(@NotNull MongoDataSource dataSource, @NotNull DBObject document)
    {
        super(dataSource, document, null);
        this.document = document;
    }

    private static Map<String, Object> toMap(DBObject dbObject)
    {
        if (dbObject instanceof Map) {
            return (Map<String, Object>) dbObject;
        } else {
            return Collections.emptyMap();
        }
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

    /**
     * Reports the value as a document rather than the STRUCT kind that the map wrapper reports.
     */
    @Override
    public DBPDataKind getDataKind()
    {
        return DBPDataKind.DOCUMENT;
    }

    @Override
    public String toString()
    {
        return toJson();
    }

    /**
     * "id" gives the raw _id. "createTime" gives the creation date embedded in the _id, but only
     * when _id is an ObjectId, so a string or numeric _id yields null, as does any other name.
     */
    @Override
    public Object getDocumentProperty(String name)
    {
        if (name.equals("id")) {
            return document.get(MongoConstants.ATTR_ID);
        }
        if (name.equals("createTime")) {
            Object idValue = document.get(MongoConstants.ATTR_ID);
            if (idValue instanceof ObjectId) {
                return ((ObjectId) idValue).getDate();
            }
        }
        return null;
    }

    @NotNull
    @Override
    public String getDocumentContentType()
    {
        return "text/json";
    }

    @NotNull
    @Override
    public DBObject getRootNode()
    {
        return document;
    }

    /**
     * The JSON is built from the whole DBObject with ObjectId values written as plain strings. An
     * unknown charset name surfaces as an UnsupportedEncodingException, which is an IOException,
     * so it is rethrown as DBException.
     */
    @Override
    public void serializeDocument(@NotNull DBRProgressMonitor monitor, @NotNull OutputStream contentStream, String charsetName) throws DBException
    {
        String json = JSON_BUILDER.toJson(document);
        try {
            contentStream.write(json.getBytes(charsetName));
        } catch (IOException e) {
            throw new DBException("Error serializing JSON into stream", e);
        }
    }

    /**
     * The whole stream is read into memory first, in chunks of 10000 bytes, then decoded with the
     * given charset and parsed by the driver's JSON parser, which must yield an object.
     */
    @Override
    public void updateDocument(@NotNull DBRProgressMonitor monitor, @NotNull InputStream contentStream, String charsetName) throws DBException
    {
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            IOUtils.copyStream(contentStream, buffer, 10000);
            document = (DBObject)JSON.parse(new String(buffer.toByteArray(), charsetName));

            // Serialization writes an ObjectId _id as a bare string, so a string _id is turned
            // back into an ObjectId here. A string that is not a valid ObjectId is logged and left
            // as a string.
            Object idValue = document.get(MongoConstants.ATTR_ID);
            if (idValue instanceof String) {
                try {
                    document.put(MongoConstants.ATTR_ID, new ObjectId((String)idValue));
                } catch (Exception e) {
                    log.error("Error converting object ID", e);
                }
            }

            // This must run after the _id conversion so that the rebuilt attribute values and the
            // cleared JSON cache see the final object.
            updateContents(document);
        } catch (IOException e) {
            throw new DBException("Error parsing JSON", e);
        }
    }

}
