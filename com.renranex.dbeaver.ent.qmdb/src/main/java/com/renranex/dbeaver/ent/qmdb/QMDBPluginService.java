/*
 * Ties the QM model's lifetime to this plugin service: activation creates the QMDBModel singleton
 * at once, and deactivation shuts it down.
 */
package com.renranex.dbeaver.ent.qmdb;

import com.renranex.dbeaver.ent.qmdb.model.QMDBModel;

import org.renranex.dbeaver.runtime.IPluginService;

/**
 * QM Service
 */
public class QMDBPluginService implements IPluginService {

    @Override
    public void activateService() {
        // Activate QM Database immediately
        QMDBModel.getInstance();
    }

    @Override
    public void deactivateService() {
        QMDBModel.shutdown();
    }
}
