// Stand-in for the host platform: a configured connection: its driver, its configuration, its data
// preferences and its open data source.
package org.renranex.dbeaver.model;

import org.renranex.code.NotNull;
import org.renranex.dbeaver.model.connection.DBPConnectionConfiguration;
import org.renranex.dbeaver.model.connection.DBPDriver;
import org.renranex.dbeaver.model.data.DBDPreferences;
import org.renranex.dbeaver.model.struct.DBSObject;

public interface DBPDataSourceContainer extends DBSObject, DBDPreferences {

    @NotNull
    String getId();

    @NotNull
    DBPDriver getDriver();

    /**
     * The configuration as the user saved it.
     */
    @NotNull
    DBPConnectionConfiguration getConnectionConfiguration();

    /**
     * The configuration the open connection uses.
     */
    @NotNull
    DBPConnectionConfiguration getActualConnectionConfiguration();

    @NotNull
    DBPPreferenceStore getPreferenceStore();
}
