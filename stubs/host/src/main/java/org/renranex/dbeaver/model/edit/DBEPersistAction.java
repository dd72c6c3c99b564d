// Stand-in for the host platform: one action that saves a change of an object to the database.
package org.renranex.dbeaver.model.edit;

import org.renranex.dbeaver.model.exec.DBCException;

public interface DBEPersistAction {

    String getTitle();

    /**
     * Does the action's work; the error is the one of the action's own statement, if it had one.
     */
    void handleExecute(Throwable error) throws DBCException;
}
