/*
 * A JFace dialog that shows a driver's connection page and its sub-pages, one tab per page, over a
 * single connection. createDialogArea collects the pages, makes this dialog the site of each
 * connection page, creates every tab, and only then loads settings into the pages. OK first saves
 * every connection page into the container and then closes. updateButtons enables OK only while
 * every connection page reports itself complete.
 */
package com.renranex.dbeaver.ent.examples;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IDialogPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.renranex.dbeaver.model.DBPDataSourceContainer;
import org.renranex.dbeaver.model.connection.DBPDriver;
import org.renranex.dbeaver.ui.ICompositeDialogPage;
import org.renranex.dbeaver.ui.dialogs.connection.ConnectionPageAbstract;
import org.renranex.dbeaver.ui.dialogs.connection.IConnectionPageSite;

/**
 * The host's connection dialog, as the examples need it: a driver's connection page and its sub-pages
 * as tabs on one connection; OK saves every page into the connection.
 */
class ConnectionDialog extends Dialog implements IConnectionPageSite {

    private final ConnectionPageAbstract page;
    private final DBPDataSourceContainer container;
    /**
     * Filled in createDialogArea; okPressed and updateButtons walk it in the same order.
     */
    private final List<IDialogPage> pages = new ArrayList<>();

    ConnectionDialog(Shell shell, ConnectionPageAbstract page, DBPDataSourceContainer container) {
        super(shell);
        this.page = page;
        this.container = container;
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        getShell().setText("Connection settings: " + container.getName());
        TabFolder tabs = new TabFolder(parent, SWT.TOP);
        tabs.setLayoutData(new GridData(GridData.FILL_BOTH));
        pages.add(page);
        if (page instanceof ICompositeDialogPage) {
            // Sub-pages follow the main page, so its tab comes first.
            pages.addAll(List.of(((ICompositeDialogPage) page).getSubPages()));
        }
        for (IDialogPage dialogPage : pages) {
            if (dialogPage instanceof ConnectionPageAbstract) {
                ((ConnectionPageAbstract) dialogPage).setSite(this);
            }
            TabItem item = new TabItem(tabs, SWT.NONE);
            // A page without a title is labelled with the driver's name.
            item.setText(dialogPage.getTitle() == null ? container.getDriver().getName() : dialogPage.getTitle());
            dialogPage.createControl(tabs);
            item.setControl(dialogPage.getControl());
        }
        // Settings are loaded in a second pass, after every page has created its controls.
        for (IDialogPage dialogPage : pages) {
            if (dialogPage instanceof ConnectionPageAbstract) {
                ((ConnectionPageAbstract) dialogPage).loadSettings();
            }
        }
        return tabs;
    }

    /**
     * Presses OK.
     */
    void finish() {
        okPressed();
    }

    @Override
    protected void okPressed() {
        for (IDialogPage dialogPage : pages) {
            if (dialogPage instanceof ConnectionPageAbstract) {
                ((ConnectionPageAbstract) dialogPage).saveSettings(container);
            }
        }
        // Closes the dialog only after every page has saved.
        super.okPressed();
    }

    @Override
    public DBPDataSourceContainer getActiveDataSource() {
        return container;
    }

    @Override
    public DBPDriver getDriver() {
        return container.getDriver();
    }

    @Override
    public void updateButtons() {
        boolean complete = true;
        for (IDialogPage dialogPage : pages) {
            // Pages that are not connection pages count as complete.
            complete &= !(dialogPage instanceof ConnectionPageAbstract) || ((ConnectionPageAbstract) dialogPage).isComplete();
        }
        // The OK button is null until the button bar exists, and JFace creates that after the
        // dialog area, so pages calling this while being built do nothing.
        if (getButton(IDialogConstants.OK_ID) != null) {
            getButton(IDialogConstants.OK_ID).setEnabled(complete);
        }
    }
}
