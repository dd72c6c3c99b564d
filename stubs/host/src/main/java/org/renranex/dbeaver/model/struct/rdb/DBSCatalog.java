// Stand-in for the host platform: a catalog: the top container of a data source.
package org.renranex.dbeaver.model.struct.rdb;

import org.renranex.dbeaver.model.struct.DBSObjectContainer;

public interface DBSCatalog extends DBSObjectContainer {
}
