// Stand-in for the host platform: a value object that can be copied.
package org.renranex.dbeaver.model.data;

import org.renranex.dbeaver.DBException;
import org.renranex.dbeaver.model.runtime.DBRProgressMonitor;

public interface DBDValueCloneable extends DBDValue {

    DBDValueCloneable cloneValue(DBRProgressMonitor monitor) throws DBException;
}
