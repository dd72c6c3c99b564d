// Stand-in for the host platform: a dialog page with sub-pages, shown as tabs beside it.
package org.renranex.dbeaver.ui;

import org.eclipse.jface.dialogs.IDialogPage;

public interface ICompositeDialogPage {

    IDialogPage[] getSubPages();
}
