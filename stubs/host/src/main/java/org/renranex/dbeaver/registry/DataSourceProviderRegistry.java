// Stand-in for the host platform: its registry of the data source providers that plug-ins register through the extension point org.renranex.dbeaver.host.dataSourceProvider.
package org.renranex.dbeaver.registry;

import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.renranex.code.NotNull;
import org.renranex.code.Nullable;
import org.renranex.dbeaver.model.DBPApplication;

public class DataSourceProviderRegistry {

    public static final String EXTENSION_POINT = "org.renranex.dbeaver.host.dataSourceProvider";

    private static final DBPApplication APPLICATION = new DBPApplication() {
    };

    private static final Map<String, DriverDescriptor> DRIVERS = new LinkedHashMap<>();

    /**
     * Finds the driver registered under the given id, reading the extension point on first use.
     */
    @Nullable
    public static synchronized DriverDescriptor findDriver(@NotNull String driverId) {
        if (DRIVERS.isEmpty()) {
            for (IConfigurationElement provider : Platform.getExtensionRegistry().getConfigurationElementsFor(EXTENSION_POINT)) {
                for (IConfigurationElement driver : provider.getChildren("driver")) {
                    DriverDescriptor descriptor = new DriverDescriptor(provider, driver);
                    DRIVERS.put(descriptor.getId(), descriptor);
                }
            }
        }
        return DRIVERS.get(driverId);
    }

    static DBPApplication getApplication() {
        return APPLICATION;
    }
}
