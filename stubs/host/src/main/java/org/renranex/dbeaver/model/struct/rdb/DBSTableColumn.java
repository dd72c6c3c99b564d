// Stand-in for the host platform: a column of a table.
package org.renranex.dbeaver.model.struct.rdb;

import org.renranex.dbeaver.model.struct.DBSEntityAttribute;

public interface DBSTableColumn extends DBSEntityAttribute {
}
