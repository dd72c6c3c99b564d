// Stand-in for the host platform: a driver of the host, naming its data source provider.
package org.renranex.dbeaver.model.connection;

import org.renranex.code.NotNull;

public interface DBPDriver {

    @NotNull
    String getId();

    @NotNull
    String getName();

    String getDefaultPort();
}
