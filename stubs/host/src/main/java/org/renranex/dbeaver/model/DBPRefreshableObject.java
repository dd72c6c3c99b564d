// Stand-in for the host platform: an object that can read itself again.
package org.renranex.dbeaver.model;

import org.renranex.code.NotNull;
import org.renranex.dbeaver.DBException;
import org.renranex.dbeaver.model.runtime.DBRProgressMonitor;
import org.renranex.dbeaver.model.struct.DBSObject;

public interface DBPRefreshableObject {

    /**
     * Returns the refreshed object: this one or its replacement.
     */
    DBSObject refreshObject(@NotNull DBRProgressMonitor monitor) throws DBException;
}
