/*
 * Workbench advisor that keeps the base behaviour but creates enterprise window advisors for new
 * workbench windows.
 */
package com.renranex.dbeaver.ent.application;

import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;
import org.renranex.dbeaver.core.application.ApplicationWorkbenchAdvisor;

public class EnterpriseWorkbenchAdvisor extends ApplicationWorkbenchAdvisor {

    @Override
    public WorkbenchWindowAdvisor createWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer) {
        // A new window advisor is created for each configurer passed in.
        return new EnterpriseWorkbenchWindowAdvisor(configurer);
    }
}
