// Stand-in for the host platform: a panel beside the result viewer's rows.
package org.renranex.dbeaver.ui.controls.resultset;

import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.renranex.dbeaver.model.DBPImage;

public interface IResultSetPanel {

    String getPanelTitle();

    DBPImage getPanelImage();

    String getPanelDescription();

    Control createContents(IResultSetPresentation presentation, Composite parent);

    void activatePanel();

    void deactivatePanel();

    void contributeActions(ToolBarManager manager);

    /**
     * Shows the result viewer's current content again.
     */
    void refresh(boolean force);
}
