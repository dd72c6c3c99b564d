// Stand-in for the host platform: the host bundle's activator, which runs the plug-in services.
package org.renranex.dbeaver.core;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.renranex.dbeaver.Log;
import org.renranex.dbeaver.runtime.IPluginService;

/**
 * Activates every plug-in service registered through the extension point
 * org.renranex.dbeaver.host.pluginService ({@code <service class="..."/>}) when the program starts,
 * and deactivates them in reverse order when it stops.
 */
public class DBeaverActivator implements BundleActivator {

    public static final String EXTENSION_POINT = "org.renranex.dbeaver.host.pluginService";

    private static final Log log = Log.getLog(DBeaverActivator.class);

    private final List<IPluginService> services = new ArrayList<>();

    @Override
    public void start(BundleContext context) {
        for (IConfigurationElement element : Platform.getExtensionRegistry().getConfigurationElementsFor(EXTENSION_POINT)) {
            try {
                IPluginService service = (IPluginService) element.createExecutableExtension("class");
                service.activateService();
                services.add(service);
            } catch (CoreException | RuntimeException e) {
                log.error("Can't activate plug-in service " + element.getAttribute("class"), e);
            }
        }
    }

    @Override
    public void stop(BundleContext context) {
        for (int i = services.size() - 1; i >= 0; i--) {
            try {
                services.get(i).deactivateService();
            } catch (RuntimeException e) {
                log.error("Can't deactivate plug-in service " + services.get(i).getClass().getName(), e);
            }
        }
        services.clear();
    }
}
