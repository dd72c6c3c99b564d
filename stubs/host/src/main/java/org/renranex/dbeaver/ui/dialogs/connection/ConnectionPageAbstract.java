// Stand-in for the host platform: the base of a driver's connection settings page.
package org.renranex.dbeaver.ui.dialogs.connection;

import org.eclipse.jface.dialogs.DialogPage;
import org.renranex.dbeaver.model.DBPDataSourceContainer;

public abstract class ConnectionPageAbstract extends DialogPage {

    protected IConnectionPageSite site;

    public void setSite(IConnectionPageSite site) {
        this.site = site;
    }

    public abstract boolean isComplete();

    /**
     * Fills the page from the connection of the site.
     */
    public abstract void loadSettings();

    /**
     * Writes the page into the given connection; the host's own settings add nothing here.
     */
    public void saveSettings(DBPDataSourceContainer dataSource) {
    }
}
