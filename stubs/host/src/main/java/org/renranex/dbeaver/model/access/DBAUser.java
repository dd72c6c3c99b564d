// Stand-in for the host platform: a database user.
package org.renranex.dbeaver.model.access;

import org.renranex.dbeaver.model.struct.DBSObject;

public interface DBAUser extends DBSObject {
}
