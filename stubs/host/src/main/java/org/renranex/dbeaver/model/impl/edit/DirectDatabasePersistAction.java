// Stand-in for the host platform: a persist action that works on the database directly, with no
// statement text of its own.
package org.renranex.dbeaver.model.impl.edit;

import org.renranex.dbeaver.model.edit.DBEPersistAction;

public abstract class DirectDatabasePersistAction implements DBEPersistAction {

    private final String title;

    public DirectDatabasePersistAction(String title) {
        this.title = title;
    }

    @Override
    public String getTitle() {
        return title;
    }
}
