// Stand-in for the host platform: what the connection dialog offers its pages.
package org.renranex.dbeaver.ui.dialogs.connection;

import org.renranex.dbeaver.model.DBPDataSourceContainer;
import org.renranex.dbeaver.model.connection.DBPDriver;

public interface IConnectionPageSite {

    /**
     * The connection being edited.
     */
    DBPDataSourceContainer getActiveDataSource();

    DBPDriver getDriver();

    /**
     * Asks the dialog to check its pages again (the finish button follows isComplete).
     */
    void updateButtons();
}
