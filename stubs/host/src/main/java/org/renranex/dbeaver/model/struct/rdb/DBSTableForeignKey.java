// Stand-in for the host platform: a foreign key of a table.
package org.renranex.dbeaver.model.struct.rdb;

import org.renranex.dbeaver.model.struct.DBSEntityAssociation;

public interface DBSTableForeignKey extends DBSEntityAssociation {
}
