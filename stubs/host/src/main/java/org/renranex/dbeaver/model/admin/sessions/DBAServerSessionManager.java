// Stand-in for the host platform: what lists and alters (kills) the sessions of a server.
package org.renranex.dbeaver.model.admin.sessions;

import java.util.Collection;
import java.util.Map;

import org.renranex.dbeaver.DBException;
import org.renranex.dbeaver.model.DBPDataSource;
import org.renranex.dbeaver.model.exec.DBCSession;

public interface DBAServerSessionManager<SESSION_TYPE extends DBAServerSession> {

    DBPDataSource getDataSource();

    Collection<SESSION_TYPE> getSessions(DBCSession session, Map<String, Object> options) throws DBException;

    void alterSession(DBCSession session, SESSION_TYPE sessionType, Map<String, Object> options) throws DBException;
}
