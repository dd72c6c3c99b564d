// Stand-in for the host platform: the changes of objects made in an editor, saved together.
package org.renranex.dbeaver.model.edit;

import java.util.ArrayList;
import java.util.List;

import org.renranex.dbeaver.DBException;
import org.renranex.dbeaver.model.runtime.DBRProgressMonitor;

public class DBECommandContext {

    /**
     * One change: its persist actions, then what follows when they succeeded.
     */
    public interface Command {

        void addPersistActions(List<DBEPersistAction> actions);

        void commandCompleted();
    }

    private final List<Command> commands = new ArrayList<>();

    public void addCommand(Command command) {
        commands.add(command);
    }

    /**
     * Runs the persist actions of every change in order; stops at the first that fails, keeping it
     * and the ones after it.
     */
    public void saveChanges(DBRProgressMonitor monitor) throws DBException {
        while (!commands.isEmpty()) {
            Command command = commands.get(0);
            List<DBEPersistAction> actions = new ArrayList<>();
            command.addPersistActions(actions);
            for (DBEPersistAction action : actions) {
                monitor.subTask(action.getTitle());
                action.handleExecute(null);
            }
            command.commandCompleted();
            commands.remove(0);
        }
    }
}
