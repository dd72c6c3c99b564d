// Stand-in for the host platform: its helpers on preference stores.
package org.renranex.dbeaver.utils;

import org.renranex.dbeaver.model.impl.preferences.BundlePreferenceStore;

public class PrefUtils {

    /**
     * Stores the value's text as the default of the preference.
     */
    public static void setDefaultPreferenceValue(BundlePreferenceStore store, String name, Object value) {
        store.setDefault(name, String.valueOf(value));
    }
}
