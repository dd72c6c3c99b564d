/*
 * Window advisor that inherits all base window handling and changes only which action bar advisor
 * each new workbench window gets.
 */
package com.renranex.dbeaver.ent.application;

import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.renranex.dbeaver.core.application.ApplicationWorkbenchWindowAdvisor;

public class EnterpriseWorkbenchWindowAdvisor extends ApplicationWorkbenchWindowAdvisor {

    public EnterpriseWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer) {
        super(configurer);
    }

    @Override
    public ActionBarAdvisor createActionBarAdvisor(IActionBarConfigurer configurer) {
        // A separate advisor per configurer means each window builds its own menu bar, including
        // the perspective submenu.
        return new EnterpriseActionBarAdvisor(configurer);
    }
}
