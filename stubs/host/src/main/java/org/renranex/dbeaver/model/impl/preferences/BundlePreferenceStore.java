// Stand-in for the host platform: the preferences of one bundle: the user's values over the defaults.
package org.renranex.dbeaver.model.impl.preferences;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.DefaultScope;
import org.osgi.framework.Bundle;

/**
 * Reads a value from the bundle's instance scope, then from its default scope, whose defaults the
 * bundle's preference initializers write on first use.
 */
public class BundlePreferenceStore {

    private final String qualifier;

    public BundlePreferenceStore(Bundle bundle) {
        this.qualifier = bundle.getSymbolicName();
    }

    public boolean getBoolean(String name) {
        return Platform.getPreferencesService().getBoolean(qualifier, name, false, null);
    }

    public String getString(String name) {
        return Platform.getPreferencesService().getString(qualifier, name, "", null);
    }

    public void setDefault(String name, String value) {
        DefaultScope.INSTANCE.getNode(qualifier).put(name, value);
    }
}
