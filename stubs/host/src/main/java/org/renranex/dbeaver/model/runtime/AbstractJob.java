// Stand-in for the host platform: a background job whose work gets the host's progress monitor.
package org.renranex.dbeaver.model.runtime;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.Job;

public abstract class AbstractJob extends Job {

    protected AbstractJob(String name) {
        super(name);
    }

    protected abstract IStatus run(DBRProgressMonitor monitor);

    @Override
    protected final IStatus run(IProgressMonitor monitor) {
        return run(new DBRProgressMonitor() {
            @Override
            public void beginTask(String name, int totalWork) {
                monitor.beginTask(name, totalWork);
            }

            @Override
            public void subTask(String name) {
                monitor.subTask(name);
            }

            @Override
            public void worked(int work) {
                monitor.worked(work);
            }

            @Override
            public void done() {
                monitor.done();
            }

            @Override
            public boolean isCanceled() {
                return monitor.isCanceled();
            }

            // Blocks are dropped here, so canceling the job cancels none of them. The host's job
            // cancels the blocks its monitor marked.
            @Override
            public void startBlock(DBRBlockingObject object, String taskName) {
            }

            @Override
            public void endBlock() {
            }
        });
    }
}
