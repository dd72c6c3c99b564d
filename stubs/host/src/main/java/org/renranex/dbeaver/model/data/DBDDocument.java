// Stand-in for the host platform: a document value, read and written as a whole.
package org.renranex.dbeaver.model.data;

import java.io.InputStream;
import java.io.OutputStream;

import org.renranex.code.NotNull;
import org.renranex.dbeaver.DBException;
import org.renranex.dbeaver.model.runtime.DBRProgressMonitor;

public interface DBDDocument extends DBDValue {

    Object getDocumentProperty(String name);

    @NotNull
    String getDocumentContentType();

    @NotNull
    Object getRootNode();

    void serializeDocument(@NotNull DBRProgressMonitor monitor, @NotNull OutputStream stream, String charset) throws DBException;

    void updateDocument(@NotNull DBRProgressMonitor monitor, @NotNull InputStream stream, String charset) throws DBException;
}
