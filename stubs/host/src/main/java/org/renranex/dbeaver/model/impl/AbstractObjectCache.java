// Stand-in for the host platform: the base of object caches: the loaded list and the lookups in it.
package org.renranex.dbeaver.model.impl;

import java.util.ArrayList;
import java.util.List;

import org.renranex.dbeaver.model.DBUtils;
import org.renranex.dbeaver.model.struct.DBSObject;

public abstract class AbstractObjectCache<OWNER extends DBSObject, OBJECT extends DBSObject> implements DBSObjectCache<OWNER, OBJECT> {

    private List<OBJECT> objects;

    /**
     * True once the whole list is loaded (setCache), until clearCache.
     */
    public boolean isFullyCached() {
        return objects != null;
    }

    public void setCache(List<OBJECT> objects) {
        this.objects = new ArrayList<>(objects);
    }

    @Override
    public List<OBJECT> getCachedObjects() {
        return objects == null ? new ArrayList<>() : objects;
    }

    @Override
    public OBJECT getCachedObject(String name) {
        return DBUtils.findObject(getCachedObjects(), name);
    }

    @Override
    public void cacheObject(OBJECT object) {
        if (objects != null && !objects.contains(object)) {
            objects.add(object);
        }
    }

    @Override
    public void removeObject(OBJECT object) {
        if (objects != null) {
            objects.remove(object);
        }
    }

    @Override
    public void clearCache() {
        objects = null;
    }
}
