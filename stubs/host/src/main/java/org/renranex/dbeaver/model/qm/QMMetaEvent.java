// Stand-in for the host platform: a change of a query manager object, handed to the meta listeners.
package org.renranex.dbeaver.model.qm;

import org.renranex.code.NotNull;
import org.renranex.dbeaver.model.qm.meta.QMMObject;

public class QMMetaEvent {

    /**
     * BEGIN when the object opens, UPDATE while it changes, END when it closes.
     */
    public enum Action {
        BEGIN,
        END,
        UPDATE
    }

    private final QMMObject object;
    private final Action action;

    public QMMetaEvent(@NotNull QMMObject object, @NotNull Action action) {
        this.object = object;
        this.action = action;
    }

    @NotNull
    public QMMObject getObject() {
        return object;
    }

    @NotNull
    public Action getAction() {
        return action;
    }

    @Override
    public String toString() {
        return action + " " + object;
    }
}
