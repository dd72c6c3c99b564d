// Stand-in for the host platform: where the bytes of a content value are kept.
package org.renranex.dbeaver.model.data;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

import org.renranex.dbeaver.model.runtime.DBRProgressMonitor;

public interface DBDContentStorage {

    InputStream getContentStream() throws IOException;

    Reader getContentReader() throws IOException;

    long getContentLength();

    String getCharset();

    DBDContentStorage cloneStorage(DBRProgressMonitor monitor) throws IOException;
}
