// Stand-in for the host platform: a content value (binary or text data, a LOB).
package org.renranex.dbeaver.model.data;

import org.renranex.dbeaver.DBException;
import org.renranex.dbeaver.model.exec.DBCException;
import org.renranex.dbeaver.model.runtime.DBRProgressMonitor;

public interface DBDContent extends DBDValue {

    /**
     * The text shown for the content, or null when it has none of its own.
     */
    String getDisplayString(DBDDisplayFormat format);

    // The members below are implemented by some plug-ins' contents only.

    default long getContentLength() {
        throw new UnsupportedOperationException("The content has no storage");
    }

    default String getContentType() {
        throw new UnsupportedOperationException("The content has no storage");
    }

    default DBDContentStorage getContents(DBRProgressMonitor monitor) throws DBCException {
        throw new UnsupportedOperationException("The content has no storage");
    }

    /**
     * Replaces the content with the storage's; returns true when the storage was taken over.
     */
    default boolean updateContents(DBRProgressMonitor monitor, DBDContentStorage storage) throws DBException {
        throw new UnsupportedOperationException("The content has no storage");
    }

    default void resetContents() {
    }
}
