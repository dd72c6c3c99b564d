// Stand-in for the host platform: the search of a data source's objects by name.
package org.renranex.dbeaver.model.struct;

import java.util.Collection;

import org.renranex.code.Nullable;
import org.renranex.dbeaver.DBException;
import org.renranex.dbeaver.model.runtime.DBRProgressMonitor;

public interface DBSStructureAssistant {

    DBSObjectType[] getHyperlinkObjectTypes();

    DBSObjectType[] getAutoCompleteObjectTypes();

    /**
     * Finds objects of the given types whose names match the mask ('%' for any text), below the parent
     * object or everywhere.
     */
    Collection<DBSObjectReference> findObjectsByMask(DBRProgressMonitor monitor, @Nullable DBSObject parentObject, DBSObjectType[] objectTypes,
        String objectNameMask, boolean caseSensitive, boolean globalSearch, int maxResults) throws DBException;
}
