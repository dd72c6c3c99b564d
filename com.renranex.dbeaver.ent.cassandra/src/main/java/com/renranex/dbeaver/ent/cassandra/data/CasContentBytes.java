/*
 * Holds a binary CQL value for the data editor as an in-memory ByteBuffer and serves as its own
 * content storage. originalData keeps the value it was created with, and data holds the current
 * value, which updateContents replaces with bytes read from another storage. resetContents and
 * release go back to originalData. Length, streams, display text, equality and hashing all work on
 * the bytes between the buffer's position and limit. getDisplayString shortens long values in the
 * UI, using a byte limit taken from the container's preferences.
 */
package com.renranex.dbeaver.ent.cassandra.data;

import com.renranex.dbeaver.ent.cassandra.model.CasDataSource;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.ByteBuffer;

import org.renranex.code.NotNull;
import org.renranex.dbeaver.DBException;
import org.renranex.dbeaver.Log;
import org.renranex.dbeaver.model.DBUtils;
import org.renranex.dbeaver.model.data.DBDBinaryFormatter;
import org.renranex.dbeaver.model.data.DBDContent;
import org.renranex.dbeaver.model.data.DBDContentCached;
import org.renranex.dbeaver.model.data.DBDContentStorage;
import org.renranex.dbeaver.model.data.DBDDisplayFormat;
import org.renranex.dbeaver.model.data.DBDValueCloneable;
import org.renranex.dbeaver.model.exec.DBCException;
import org.renranex.dbeaver.model.runtime.DBRProgressMonitor;
import org.renranex.utils.CommonUtils;

public class CasContentBytes implements DBDContent, DBDValueCloneable, DBDContentStorage, DBDContentCached {
    private static final Log log = Log.getLog(CasContentBytes.class);

    @NotNull
    private final CasDataSource dataSource;
    /**
     * The value the object was created with. It is kept so that resetContents and release can undo
     * edits.
     */
    private ByteBuffer originalData;
    private ByteBuffer data;

    public CasContentBytes(@NotNull CasDataSource dataSource)
    {
        this.dataSource = dataSource;
        this.originalData = null;
        this.data = null;
    }

    public CasContentBytes(@NotNull CasDataSource dataSource, ByteBuffer data)
    {
        this(dataSource);
        this.originalData = data;
        this.data = data;
    }

    public ByteBuffer getData() {
        return data;
    }

    @Override
    public InputStream getContentStream() throws IOException {
        if (data == null) {
            return new ByteArrayInputStream(new byte[0]);
        }
        // Reads straight from the backing array, so data must be array-backed. Only the bytes from
        // position up to limit are exposed.
        return new ByteArrayInputStream(data.array(), data.position(), data.limit() - data.position());
    }

    @Override
    public Reader getContentReader() throws IOException {
        // Built without a charset argument, so the reader decodes with the platform default and
        // not getCharset.
        return new InputStreamReader(getContentStream());
    }

    @Override
    public long getContentLength() {
        if (data == null) {
            return 0;
        }
        return data.limit() - data.position();
    }

    @Override
    public String getCharset() {
        return DBUtils.getDefaultBinaryFileEncoding(dataSource);
    }

    @Override
    public CasContentBytes cloneStorage(DBRProgressMonitor monitor) throws IOException {
        // Delegates to cloneValue, so the copy holds the same ByteBuffer reference as this object.
        return cloneValue(monitor);
    }

    @NotNull
    @Override
    public String getContentType() {
        return "application/octet-stream";
    }

    @Override
    public DBDContentStorage getContents(DBRProgressMonitor monitor) throws DBCException {
        // We already have all content buffered
        return this;
    }

    @Override
    public boolean updateContents(DBRProgressMonitor monitor, DBDContentStorage storage) throws DBException {
        if (storage == null) {
            // A null storage clears the value, and isNull then returns true.
            data = null;
        } else try {
            try (InputStream cs = storage.getContentStream()) {
                // The declared length sizes the buffer and is narrowed to int. The stream is read
                // until the buffer is full or it ends; a shorter stream leaves a zero-filled tail.
                byte[] buffer = new byte[(int) storage.getContentLength()];
                int count = cs.readNBytes(buffer, 0, buffer.length);
                if (count != buffer.length) {
                    log.warn("Actual content length (" + count + ") is less than declared (" + buffer.length + ")");
                }
                // The wrapped buffer starts at position 0 with limit equal to the buffer size, so
                // getContentLength matches the declared length.
                data = ByteBuffer.wrap(buffer);
            }
        } catch (IOException e) {
            // Read failures are rethrown as DBCException, and data keeps its previous value.
            throw new DBCException("IO error while reading content", e);
        }
        return false;
    }

    @Override
    public void resetContents() {
        // Only restores when there was an original value. An object created without data keeps any
        // bytes set by updateContents.
        if (originalData != null) {
            data = originalData;
        }
    }

    @Override
    public Object getRawValue() {
        return data;
    }

    @Override
    public boolean isNull() {
        return data == null;
    }

    @Override
    public void release() {
        // Unlike resetContents, this always copies originalData back, even when it is null.
        data = originalData;
    }

    @Override
    public String getDisplayString(DBDDisplayFormat format) {
        if (data == null) {
            return null;
        }
        DBDBinaryFormatter formatter = DBUtils.getBinaryPresentation(dataSource);
        // A byte limit for UI display, read from the container's preferences on each call.
        final int stringMaxLength = dataSource.getContainer().getPreferenceStore().getInt("resultset.binary.stringMaxLength");
        int length = data.limit() - data.position();
        int displayLength = length;
        // Only the UI format is shortened. With 100 remaining bytes and a limit of 32, the first
        // 32 bytes are formatted and "... [100]" is appended.
        if (format == DBDDisplayFormat.UI && displayLength > stringMaxLength) {
            displayLength = stringMaxLength;
        }
        String str = formatter.toString(data.array(), data.position(), displayLength);
        if (displayLength == length) {
            return str;
        } else {
            return str + "..." + " [" + length + "]";
        }
    }

    @Override
    public CasContentBytes cloneValue(DBRProgressMonitor monitor) {
        // The clone takes the current data as both its original and current value, so resetting
        // the clone does not go back past edits made here.
        return new CasContentBytes(dataSource, data);
    }

    @Override
    public Object getCachedValue() {
        return data;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof CasContentBytes) {
            // ByteBuffer equality compares the remaining bytes, so two objects with the same
            // remaining bytes are equal even if their buffers differ. Two null values are equal.
            return CommonUtils.equalObjects(data, ((CasContentBytes) obj).data);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Hashes the same remaining bytes that equals compares.
        return data == null ? 0 : data.hashCode();
    }

    @Override
    public String toString() {
        // Uses the NATIVE format, so the text is never shortened by the UI limit.
        return getDisplayString(DBDDisplayFormat.NATIVE);
    }

}
