// Stand-in for the host platform: a database object of the navigator tree.
package org.renranex.dbeaver.model.struct;

import org.renranex.dbeaver.model.DBPDataSource;
import org.renranex.dbeaver.model.DBPNamedObject;

public interface DBSObject extends DBPNamedObject {

    String getDescription();

    DBSObject getParentObject();

    DBPDataSource getDataSource();

    boolean isPersisted();
}
