// Stand-in for the host platform: a constraint (key) of a table.
package org.renranex.dbeaver.model.struct.rdb;

import org.renranex.dbeaver.model.DBPQualifiedObject;
import org.renranex.dbeaver.model.struct.DBSEntityConstraint;

public interface DBSTableConstraint extends DBSEntityConstraint, DBPQualifiedObject {
}
