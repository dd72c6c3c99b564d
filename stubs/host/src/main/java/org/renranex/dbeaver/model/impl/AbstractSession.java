// Stand-in for the host platform: the base of the plug-ins' sessions.
package org.renranex.dbeaver.model.impl;

import org.renranex.code.NotNull;
import org.renranex.dbeaver.model.exec.DBCExecutionPurpose;
import org.renranex.dbeaver.model.exec.DBCSession;
import org.renranex.dbeaver.model.runtime.DBRProgressMonitor;

/**
 * Holds the monitor, purpose and task title passed at construction and returns them; close has an
 * empty body, so closing a session here ends nothing.
 */
public abstract class AbstractSession implements DBCSession {

    private final DBRProgressMonitor monitor;
    private final DBCExecutionPurpose purpose;
    private final String taskTitle;

    public AbstractSession(@NotNull DBRProgressMonitor monitor, @NotNull DBCExecutionPurpose purpose, @NotNull String taskTitle) {
        this.monitor = monitor;
        this.purpose = purpose;
        this.taskTitle = taskTitle;
    }

    @NotNull
    @Override
    public String getTaskTitle() {
        return taskTitle;
    }

    @NotNull
    @Override
    public DBRProgressMonitor getProgressMonitor() {
        return monitor;
    }

    @NotNull
    @Override
    public DBCExecutionPurpose getPurpose() {
        return purpose;
    }

    @Override
    public void close() {
    }
}
