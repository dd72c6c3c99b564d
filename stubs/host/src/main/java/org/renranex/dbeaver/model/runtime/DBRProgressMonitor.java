// Stand-in for the host platform: the progress monitor handed through its API.
package org.renranex.dbeaver.model.runtime;

public interface DBRProgressMonitor {

    void beginTask(String name, int totalWork);

    void subTask(String name);

    void worked(int work);

    void done();

    boolean isCanceled();

    /**
     * Marks the start of an operation that blocks, which canceling the monitor would cancel.
     */
    void startBlock(DBRBlockingObject object, String taskName);

    void endBlock();
}
