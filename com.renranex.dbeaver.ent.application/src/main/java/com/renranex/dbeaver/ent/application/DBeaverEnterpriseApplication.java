/*
 * Application class that keeps all of the base application's startup behaviour and changes only
 * the workbench advisor it creates.
 */
package com.renranex.dbeaver.ent.application;

import org.renranex.code.NotNull;
import org.renranex.dbeaver.Log;
import org.renranex.dbeaver.core.application.ApplicationWorkbenchAdvisor;
import org.renranex.dbeaver.core.application.DBeaverApplication;

/**
 * This class controls all aspects of the application's execution
 */
public class DBeaverEnterpriseApplication extends DBeaverApplication {

    private static final Log log = Log.getLog(DBeaverEnterpriseApplication.class);


    @NotNull
    @Override
    protected ApplicationWorkbenchAdvisor createWorkbenchAdvisor() {
        // Each call returns a new advisor, which in turn creates the enterprise window advisor and
        // so the enterprise menu bar.
        return new EnterpriseWorkbenchAdvisor();
    }
}
