// Stand-in for the host platform: a plug-in's provider of value handlers, registered with its data source
// provider (element valueHandlerProvider of the dataSourceProvider extension point).
package org.renranex.dbeaver.model.data;

import org.eclipse.swt.graphics.Image;
import org.renranex.dbeaver.model.DBPDataSource;
import org.renranex.dbeaver.model.struct.DBSTypedObject;

public interface DBDValueHandlerProvider {

    default Image getTypeImage(DBSTypedObject typedObject) {
        return null;
    }

    /**
     * The older form, which knows no data source.
     */
    default DBDValueHandler getHandler(DBDPreferences preferences, DBSTypedObject typedObject) {
        return null;
    }

    /**
     * The handler of values of the type; null when the provider has none. The host calls this form.
     */
    default DBDValueHandler getHandler(DBPDataSource dataSource, DBDPreferences preferences, DBSTypedObject typedObject) {
        return getHandler(preferences, typedObject);
    }
}
