// Stand-in for the host platform: a content (LOB) value.
package org.renranex.dbeaver.model.data;

import org.renranex.dbeaver.DBException;
import org.renranex.dbeaver.model.exec.DBCException;
import org.renranex.dbeaver.model.runtime.DBRProgressMonitor;

public interface DBDContent extends DBDValue {

    long getContentLength();

    String getContentType();

    DBDContentStorage getContents(DBRProgressMonitor monitor) throws DBCException;

    /**
     * Replaces the content with the storage's; returns true when the storage was taken over.
     */
    boolean updateContents(DBRProgressMonitor monitor, DBDContentStorage storage) throws DBException;

    void resetContents();

    /**
     * Null when there is nothing to show.
     */
    String getDisplayString(DBDDisplayFormat format);
}
