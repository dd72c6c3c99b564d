// Stand-in for the host platform: an object with a name.
package org.renranex.dbeaver.model;

import org.renranex.code.NotNull;

public interface DBPNamedObject {

    @NotNull
    String getName();
}
