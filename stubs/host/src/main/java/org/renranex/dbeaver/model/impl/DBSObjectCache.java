// Stand-in for the host platform: a cache of the child objects of one owner, read from the database once.
package org.renranex.dbeaver.model.impl;

import java.util.Collection;
import java.util.List;

import org.renranex.dbeaver.DBException;
import org.renranex.dbeaver.model.runtime.DBRProgressMonitor;
import org.renranex.dbeaver.model.struct.DBSObject;

public interface DBSObjectCache<OWNER extends DBSObject, OBJECT extends DBSObject> {

    Collection<OBJECT> getAllObjects(DBRProgressMonitor monitor, OWNER owner) throws DBException;

    OBJECT getObject(DBRProgressMonitor monitor, OWNER owner, String name) throws DBException;

    List<OBJECT> getCachedObjects();

    OBJECT getCachedObject(String name);

    /**
     * Adds a new object to the loaded objects; nothing is done while they are not loaded.
     */
    void cacheObject(OBJECT object);

    void removeObject(OBJECT object);

    void clearCache();
}
