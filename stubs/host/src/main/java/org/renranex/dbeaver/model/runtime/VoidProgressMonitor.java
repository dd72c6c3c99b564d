// Stand-in for the host platform: a progress monitor that shows nothing and is never canceled.
package org.renranex.dbeaver.model.runtime;

public class VoidProgressMonitor implements DBRProgressMonitor {

    public static final VoidProgressMonitor INSTANCE = new VoidProgressMonitor();

    @Override
    public void beginTask(String name, int totalWork) {
    }

    @Override
    public void subTask(String name) {
    }

    @Override
    public void worked(int work) {
    }

    @Override
    public void done() {
    }

    @Override
    public boolean isCanceled() {
        return false;
    }

    @Override
    public void startBlock(DBRBlockingObject object, String taskName) {
    }

    @Override
    public void endBlock() {
    }
}
