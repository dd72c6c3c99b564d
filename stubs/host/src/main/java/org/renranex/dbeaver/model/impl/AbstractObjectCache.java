// Stand-in for the host platform: a cache of an owner's child objects, filled by its subclass.
package org.renranex.dbeaver.model.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.renranex.code.NotNull;
import org.renranex.code.Nullable;
import org.renranex.dbeaver.DBException;
import org.renranex.dbeaver.model.runtime.DBRProgressMonitor;

public abstract class AbstractObjectCache<OWNER, OBJECT> {

    private List<OBJECT> objects;

    @NotNull
    public abstract Collection<OBJECT> getAllObjects(@NotNull DBRProgressMonitor monitor, @Nullable OWNER owner) throws DBException;

    public abstract OBJECT getObject(@NotNull DBRProgressMonitor monitor, @Nullable OWNER owner, @NotNull String name) throws DBException;

    public boolean isFullyCached() {
        return objects != null;
    }

    public void setCache(List<OBJECT> objects) {
        this.objects = objects;
    }

    /**
     * The cached objects; empty when nothing is cached.
     */
    @NotNull
    public List<OBJECT> getCachedObjects() {
        return objects == null ? new ArrayList<>() : objects;
    }

    public void clearCache() {
        objects = null;
    }
}
