// Stand-in for the host platform: a plug-in's provider of value handlers, registered with its data source.
package org.renranex.dbeaver.model.data;

import org.renranex.dbeaver.model.DBPDataSource;
import org.renranex.dbeaver.model.struct.DBSTypedObject;

public interface DBDValueHandlerProvider {

    DBDValueHandler getHandler(DBPDataSource dataSource, DBDPreferences preferences, DBSTypedObject type);
}
