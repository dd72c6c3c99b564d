// Stand-in for the host platform: a driver registered by a plug-in, with the plug-in's data source provider.
package org.renranex.dbeaver.registry;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.renranex.code.NotNull;
import org.renranex.dbeaver.DBException;
import org.renranex.dbeaver.model.DBPDataSourceProvider;
import org.renranex.dbeaver.model.data.DBDValueHandlerProvider;
import org.renranex.dbeaver.model.connection.DBPDriver;

public class DriverDescriptor implements DBPDriver {

    private final IConfigurationElement providerConfig;
    private final String id;
    private final String name;
    private final String defaultPort;
    private DBPDataSourceProvider provider;
    private DBDValueHandlerProvider valueHandlerProvider;

    DriverDescriptor(IConfigurationElement providerConfig, IConfigurationElement driverConfig) {
        this.providerConfig = providerConfig;
        this.id = driverConfig.getAttribute("id");
        this.name = driverConfig.getAttribute("label");
        this.defaultPort = driverConfig.getAttribute("defaultPort");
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
    public String getDefaultPort() {
        return defaultPort;
    }

    /**
     * The provider of the plug-in, created and initialized on first use.
     */
    @NotNull
    public synchronized DBPDataSourceProvider getDataSourceProvider() throws DBException {
        if (provider == null) {
            try {
                provider = (DBPDataSourceProvider) providerConfig.createExecutableExtension("class");
            } catch (CoreException e) {
                throw new DBException("Can't create data source provider of driver " + id, e);
            }
            provider.init(DataSourceProviderRegistry.getApplication());
        }
        return provider;
    }

    /**
     * The value handler provider the plug-in registers beside its data source provider (element
     * valueHandlerProvider), created on first use; null when it registers none.
     */
    public synchronized DBDValueHandlerProvider getValueHandlerProvider() {
        IConfigurationElement[] elements = providerConfig.getChildren("valueHandlerProvider");
        if (valueHandlerProvider == null && elements.length > 0) {
            try {
                valueHandlerProvider = (DBDValueHandlerProvider) elements[0].createExecutableExtension("class");
            } catch (CoreException e) {
                throw new IllegalStateException("Can't create value handler provider of driver " + id, e);
            }
        }
        return valueHandlerProvider;
    }
}
