// Stand-in for the host platform: one plain perspective with the editor area, offering every registered
// perspective in the Open Perspective menu.
package org.renranex.dbeaver.core.application;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IPerspectiveFactory;
import org.eclipse.ui.PlatformUI;

public class DBeaverPerspective implements IPerspectiveFactory {

    @Override
    public void createInitialLayout(IPageLayout layout) {
        layout.setEditorAreaVisible(true);
        for (IPerspectiveDescriptor perspective : PlatformUI.getWorkbench().getPerspectiveRegistry().getPerspectives()) {
            layout.addPerspectiveShortcut(perspective.getId());
        }
    }
}
