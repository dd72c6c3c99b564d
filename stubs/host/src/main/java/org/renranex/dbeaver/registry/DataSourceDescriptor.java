// Stand-in for the host platform: a configured connection: it opens its data source through the driver's provider.
package org.renranex.dbeaver.registry;

import org.renranex.code.NotNull;
import org.renranex.dbeaver.DBException;
import org.renranex.dbeaver.model.DBPDataSource;
import org.renranex.dbeaver.model.DBPDataSourceContainer;
import org.renranex.dbeaver.model.DBPDataSourceProvider;
import org.renranex.dbeaver.model.DBPPreferenceStore;
import org.renranex.dbeaver.model.connection.DBPConnectionConfiguration;
import org.renranex.dbeaver.model.data.DBDDataFormatterProfile;
import org.renranex.dbeaver.model.impl.data.formatters.DataFormatterProfile;
import org.renranex.dbeaver.model.runtime.DBRProgressMonitor;
import org.renranex.dbeaver.model.struct.DBSObject;

/**
 * Keeps a connection's id, name, driver and configuration, plus the data source opened by connect,
 * which first fills a missing URL from the provider; disconnect closes it and leaves null. In this
 * stub, description and parent are always null, and the actual configuration is the stored one.
 */
public class DataSourceDescriptor implements DBPDataSourceContainer {

    private final String id;
    private final String name;
    private final DriverDescriptor driver;
    private final DBPConnectionConfiguration connectionConfiguration;
    private DBPDataSource dataSource;
    private final DBPPreferenceStore preferenceStore = new DBPPreferenceStore();
    private final DBDDataFormatterProfile formatterProfile = new DataFormatterProfile();

    public DataSourceDescriptor(@NotNull String id, @NotNull String name, @NotNull DriverDescriptor driver, @NotNull DBPConnectionConfiguration connectionConfiguration) {
        this.id = id;
        this.name = name;
        this.driver = driver;
        this.connectionConfiguration = connectionConfiguration;
    }

    /**
     * Opens the data source through the driver's provider and initializes it.
     */
    public void connect(@NotNull DBRProgressMonitor monitor) throws DBException {
        DBPDataSourceProvider provider = driver.getDataSourceProvider();
        if (connectionConfiguration.getUrl() == null) {
            connectionConfiguration.setUrl(provider.getConnectionURL(driver, connectionConfiguration));
        }
        dataSource = provider.openDataSource(monitor, this);
        dataSource.initialize(monitor);
    }

    public void disconnect() {
        if (dataSource != null) {
            dataSource.close();
            dataSource = null;
        }
    }

    @NotNull
    @Override
    public String getId() {
        return id;
    }

    @NotNull
    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getDescription() {
        return null;
    }

    @Override
    public DBSObject getParentObject() {
        return null;
    }

    @Override
    public DBPDataSource getDataSource() {
        return dataSource;
    }

    @Override
    public boolean isPersisted() {
        return true;
    }

    @NotNull
    @Override
    public DriverDescriptor getDriver() {
        return driver;
    }

    @NotNull
    @Override
    public DBPConnectionConfiguration getConnectionConfiguration() {
        return connectionConfiguration;
    }

    @NotNull
    @Override
    public DBPConnectionConfiguration getActualConnectionConfiguration() {
        return connectionConfiguration;
    }

    @NotNull
    @Override
    public DBPPreferenceStore getPreferenceStore() {
        return preferenceStore;
    }

    @Override
    public DBDDataFormatterProfile getDataFormatterProfile() {
        return formatterProfile;
    }
}
