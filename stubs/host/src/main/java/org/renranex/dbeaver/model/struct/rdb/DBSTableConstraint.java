// Stand-in for the host platform: a key of a table.
package org.renranex.dbeaver.model.struct.rdb;

import org.renranex.dbeaver.model.struct.DBSEntityConstraint;

public interface DBSTableConstraint extends DBSEntityConstraint {
}
