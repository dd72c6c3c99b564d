// Stand-in for the host platform: a task that runs in the UI thread and returns its result.
package org.renranex.dbeaver.ui;

import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

public abstract class UITask<RESULT> {

    protected abstract RESULT runTask();

    /**
     * Runs the task in the UI thread of the workbench and waits for it; without a workbench, in this thread.
     */
    public RESULT execute() {
        if (!PlatformUI.isWorkbenchRunning()) {
            return runTask();
        }
        AtomicReference<RESULT> result = new AtomicReference<>();
        Display display = PlatformUI.getWorkbench().getDisplay();
        display.syncExec(() -> result.set(runTask()));
        return result.get();
    }
}
