/*
 * Action bar advisor for enterprise windows that keeps the base actions and cool bar, answers
 * false for the alternate help flag, and adds an Open Perspective submenu to the Window menu. The
 * base fillMenuBar must run first, so that the menu with id "window" and its "perspective" item
 * exist when the submenu is inserted.
 */
package com.renranex.dbeaver.ent.application;

import org.eclipse.jface.action.ICoolBarManager;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.ContributionItemFactory;
import org.eclipse.ui.application.IActionBarConfigurer;
import org.eclipse.ui.internal.ide.IDEWorkbenchMessages;
import org.renranex.dbeaver.core.application.ApplicationActionBarAdvisor;

public class EnterpriseActionBarAdvisor extends ApplicationActionBarAdvisor {

    public EnterpriseActionBarAdvisor(IActionBarConfigurer configurer) {
        super(configurer);
    }

    /**
     * Answers false wherever the base advisor asks whether to show the alternate help entry.
     */
    protected boolean isShowAltHelp() {
        return false;
    }

    @Override
    protected void makeActions(final IWorkbenchWindow window) {
        super.makeActions(window);
    }

    @Override
    protected void fillMenuBar(IMenuManager menuBar) {
        super.fillMenuBar(menuBar);

        // Add open PerspectiveMenu
        MenuManager windowMenu = (MenuManager)menuBar.find("window");

        final MenuManager openPerspectiveMenu =
                new MenuManager(
                        IDEWorkbenchMessages.Workbench_openPerspective,
                        "openPerspective");

        // The shortlist is built for the window whose menu bar is filled.
        openPerspectiveMenu.add(ContributionItemFactory.PERSPECTIVES_SHORTLIST.create(getActionBarConfigurer().getWindowConfigurer().getWindow()));

        // Placing the submenu before the "perspective" item needs that id to be present in the
        // Window menu.
        windowMenu.insertBefore("perspective", openPerspectiveMenu);
    }

    @Override
    protected void fillCoolBar(ICoolBarManager manager) {
        super.fillCoolBar(manager);
    }

}
