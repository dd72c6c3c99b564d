// Stand-in for the host platform: an object with a definition text (DDL or source).
package org.renranex.dbeaver.model;

import org.renranex.dbeaver.DBException;
import org.renranex.dbeaver.model.runtime.DBRProgressMonitor;

public interface DBPScriptObject {

    String getObjectDefinitionText(DBRProgressMonitor monitor) throws DBException;
}
