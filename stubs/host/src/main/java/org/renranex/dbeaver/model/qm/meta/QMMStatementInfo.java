// Stand-in for the host platform: the query manager's record of a statement of a session.
package org.renranex.dbeaver.model.qm.meta;

import org.renranex.code.NotNull;
import org.renranex.dbeaver.model.exec.DBCExecutionPurpose;

public class QMMStatementInfo extends QMMObject {

    private final QMMSessionInfo session;
    private final DBCExecutionPurpose purpose;

    public QMMStatementInfo(@NotNull QMMSessionInfo session, @NotNull DBCExecutionPurpose purpose) {
        this.session = session;
        this.purpose = purpose;
    }

    @NotNull
    public QMMSessionInfo getSession() {
        return session;
    }

    @NotNull
    public DBCExecutionPurpose getPurpose() {
        return purpose;
    }

    @Override
    public String toString() {
        return "statement of " + session;
    }
}
