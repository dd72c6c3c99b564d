package com.renranex.dbeaver.ent.mongodb.data;

import com.renranex.dbeaver.ent.mongodb.model.MongoDataSource;

import java.nio.ByteBuffer;

import org.renranex.dbeaver.model.data.DBDContent;
import org.renranex.dbeaver.model.data.DBDDisplayFormat;

/**
 * Binary content of a Mongo value, held in a ByteBuffer. Without a buffer the content is null.
 */
public class MongoContentBytes implements DBDContent {

    private final MongoDataSource dataSource;
    private ByteBuffer data;

    public MongoContentBytes(MongoDataSource dataSource) {
        this(dataSource, null);
    }

    public MongoContentBytes(MongoDataSource dataSource, ByteBuffer data) {
        this.dataSource = dataSource;
        this.data = data;
    }

    public MongoDataSource getDataSource() {
        return dataSource;
    }

    public ByteBuffer getData() {
        return data;
    }

    /**
     * The bytes from the buffer's position to its limit; the buffer itself is not moved.
     */
    @Override
    public byte[] getRawValue() {
        if (data == null) {
            return null;
        }
        // remaining() is limit minus position, so a buffer at position 2 with limit 10 gives an
        // 8-byte array.
        byte[] bytes = new byte[data.remaining()];
        data.duplicate().get(bytes);
        return bytes;
    }

    @Override
    public boolean isNull() {
        return data == null;
    }

    @Override
    public void release() {
        // Only the reference is dropped; afterwards isNull() is true and getRawValue() and
        // getDisplayString() return null.
        data = null;
    }

    /**
     * The bytes in hexadecimal, two digits each; null for null content.
     */
    @Override
    public String getDisplayString(DBDDisplayFormat format) {
        byte[] bytes = getRawValue();
        if (bytes == null) {
            return null;
        }
        StringBuilder hex = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // A negative byte still prints as two digits, because the formatter adds 256 to it, so
            // -1 becomes "ff".
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    @Override
    public String toString() {
        return getDisplayString(DBDDisplayFormat.UI);
    }
}
