// Stand-in for the host platform: its UI entry points: the shell of the active workbench window.
package org.renranex.dbeaver.core;

import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class DBeaverUI {

    /**
     * The shell of the active workbench window; null when no workbench runs (the example applications).
     */
    public static Shell getActiveWorkbenchShell() {
        if (!PlatformUI.isWorkbenchRunning()) {
            return null;
        }
        IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        return window == null ? null : window.getShell();
    }

    /**
     * Runs the code in the UI thread and waits for it.
     */
    public static void syncExec(Runnable runnable) {
        PlatformUI.getWorkbench().getDisplay().syncExec(runnable);
    }
}
