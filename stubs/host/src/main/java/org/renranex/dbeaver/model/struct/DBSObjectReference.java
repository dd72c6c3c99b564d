// Stand-in for the host platform: a found object, resolved on demand.
package org.renranex.dbeaver.model.struct;

import org.renranex.dbeaver.DBException;
import org.renranex.dbeaver.model.DBPNamedObject;
import org.renranex.dbeaver.model.runtime.DBRProgressMonitor;

public interface DBSObjectReference extends DBPNamedObject {

    DBSObject getContainer();

    DBSObjectType getObjectType();

    DBSObject resolveObject(DBRProgressMonitor monitor) throws DBException;
}
