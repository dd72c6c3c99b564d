// Stand-in for the host platform: its registry of the object managers that plug-ins register through the extension point org.renranex.dbeaver.host.objectManager.
package org.renranex.dbeaver.registry;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.renranex.code.NotNull;
import org.renranex.code.Nullable;
import org.renranex.dbeaver.DBException;
import org.renranex.dbeaver.model.impl.sql.edit.SQLObjectEditor;

public class ObjectManagerRegistry {

    public static final String EXTENSION_POINT = "org.renranex.dbeaver.host.objectManager";

    /**
     * Creates the manager a plug-in registered for objects of the given class; null when there is none.
     */
    @Nullable
    public static SQLObjectEditor<?, ?> findObjectManager(@NotNull Class<?> objectType) throws DBException {
        for (IConfigurationElement element : Platform.getExtensionRegistry().getConfigurationElementsFor(EXTENSION_POINT)) {
            if (objectType.getName().equals(element.getAttribute("objectType"))) {
                try {
                    return (SQLObjectEditor<?, ?>) element.createExecutableExtension("class");
                } catch (CoreException e) {
                    throw new DBException("Can't create object manager " + element.getAttribute("class"), e);
                }
            }
        }
        return null;
    }
}
