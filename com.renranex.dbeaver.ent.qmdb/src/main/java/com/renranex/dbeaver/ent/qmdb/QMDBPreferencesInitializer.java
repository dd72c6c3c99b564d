/*
 * Registers default preferences for the QM database in the activator bundle's store: the embedded
 * database is on, and the schema name is empty.
 */
package com.renranex.dbeaver.ent.qmdb;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.renranex.dbeaver.model.impl.preferences.BundlePreferenceStore;
import org.renranex.dbeaver.utils.PrefUtils;

/**
 * QMDB preferences initializer
 */
public class QMDBPreferencesInitializer extends AbstractPreferenceInitializer {

    public QMDBPreferencesInitializer() {
    }

    @Override
    public void initializeDefaultPreferences() {
        BundlePreferenceStore preferenceStore = new BundlePreferenceStore(QMDBActivator.getDefault().getBundle());
        PrefUtils.setDefaultPreferenceValue(preferenceStore, QMDBConstants.PREF_USE_EMBEDDED_DATABASE, true);
        // The server connection key gets no default here.
        PrefUtils.setDefaultPreferenceValue(preferenceStore, QMDBConstants.PREF_DATABASE_SCHEMA, "");
    }
}
