// Stand-in for the host platform: the description of a connection property.
package org.renranex.dbeaver.model;

import org.renranex.code.NotNull;

public interface DBPPropertyDescriptor {

    @NotNull
    Object getId();

    String getDisplayName();
}
