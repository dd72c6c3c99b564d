// Stand-in for the host platform: an object that may be new, not yet saved.
package org.renranex.dbeaver.model;

public interface DBPSaveableObject {

    void setPersisted(boolean persisted);
}
