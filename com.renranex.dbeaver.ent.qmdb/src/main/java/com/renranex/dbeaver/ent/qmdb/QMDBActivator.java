package com.renranex.dbeaver.ent.qmdb;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;
import org.renranex.dbeaver.model.impl.preferences.BundlePreferenceStore;

/**
 * The activator class controls the plug-in life cycle
 */
public class QMDBActivator extends Plugin {

    /**
     * Set in start and cleared in stop; getDefault returns null outside that span.
     */
    private static QMDBActivator plugin;

    private BundlePreferenceStore preferences;

    @Override
    public void start(BundleContext context) throws Exception {
        super.start(context);
        plugin = this;
        // Reads the defaults that QMDBPreferencesInitializer writes for this bundle.
        preferences = new BundlePreferenceStore(getBundle());
    }

    @Override
    public void stop(BundleContext context) throws Exception {
        // Cleared before super.stop, so calls made during shutdown already see null.
        plugin = null;
        super.stop(context);
    }

    public static QMDBActivator getDefault() {
        return plugin;
    }

    public BundlePreferenceStore getPreferences() {
        return preferences;
    }

    /**
     * Opens a resource shipped in this bundle, for example "ddl/qm_schema.sql"; null when the
     * bundle has no such resource.
     */
    public InputStream getResourceStream(String path) throws IOException {
        URL url = getBundle().getEntry(path);
        // The caller owns the returned stream and must close it.
        return url == null ? null : url.openStream();
    }
}
