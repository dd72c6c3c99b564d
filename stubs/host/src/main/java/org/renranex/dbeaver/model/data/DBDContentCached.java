// Stand-in for the host platform: a content value held in memory.
package org.renranex.dbeaver.model.data;

public interface DBDContentCached {

    Object getCachedValue();
}
