// Stand-in for the host platform: a value that can copy itself.
package org.renranex.dbeaver.model.data;

import org.renranex.dbeaver.model.exec.DBCException;
import org.renranex.dbeaver.model.runtime.DBRProgressMonitor;

public interface DBDValueCloneable {

    DBDValueCloneable cloneValue(DBRProgressMonitor monitor) throws DBCException;
}
