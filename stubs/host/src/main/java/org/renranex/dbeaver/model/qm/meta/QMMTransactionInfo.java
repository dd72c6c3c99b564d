// Stand-in for the host platform: the query manager's record of a transaction of a session.
package org.renranex.dbeaver.model.qm.meta;

import org.renranex.code.NotNull;

public class QMMTransactionInfo extends QMMObject {

    private final QMMSessionInfo session;

    public QMMTransactionInfo(@NotNull QMMSessionInfo session) {
        this.session = session;
    }

    @NotNull
    public QMMSessionInfo getSession() {
        return session;
    }

    @Override
    public String toString() {
        return "transaction of " + session;
    }
}
