// Stand-in for the host platform: the columns of a result set.
package org.renranex.dbeaver.model.exec;

import java.util.List;

public interface DBCResultSetMetaData {

    List<DBCAttributeMetaData> getAttributes();
}
