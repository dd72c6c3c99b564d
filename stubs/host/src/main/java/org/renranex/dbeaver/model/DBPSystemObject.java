// Stand-in for the host platform: an object that may belong to the system.
package org.renranex.dbeaver.model;

public interface DBPSystemObject {

    boolean isSystem();
}
