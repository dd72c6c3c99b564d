// Stand-in for the host platform: a session or operation running on a server.
package org.renranex.dbeaver.model.admin.sessions;

public interface DBAServerSession {

    String getActiveQuery();
}
