// Stand-in for the host platform: an object holding child objects.
package org.renranex.dbeaver.model.struct;

import java.util.Collection;

import org.renranex.code.NotNull;
import org.renranex.dbeaver.DBException;
import org.renranex.dbeaver.model.runtime.DBRProgressMonitor;

public interface DBSObjectContainer extends DBSObject {

    Collection<? extends DBSObject> getChildren(@NotNull DBRProgressMonitor monitor) throws DBException;

    DBSObject getChild(@NotNull DBRProgressMonitor monitor, @NotNull String childName) throws DBException;

    Class<? extends DBSObject> getChildType(@NotNull DBRProgressMonitor monitor) throws DBException;

    /**
     * Reads the structure below this container ahead, as the scope bits ask.
     */
    void cacheStructure(@NotNull DBRProgressMonitor monitor, int scope) throws DBException;
}
