// Stand-in for the host platform: its helpers on database objects.
package org.renranex.dbeaver.model;

import java.util.Collection;

import org.renranex.code.NotNull;
import org.renranex.code.Nullable;
import org.renranex.dbeaver.model.exec.DBCExecutionPurpose;
import org.renranex.dbeaver.model.exec.DBCSession;
import org.renranex.dbeaver.model.runtime.DBRProgressMonitor;
import org.renranex.dbeaver.model.struct.DBSObject;

public class DBUtils {

    /**
     * Opens a session for reading metadata on the data source's meta context.
     */
    @NotNull
    public static DBCSession openMetaSession(@NotNull DBRProgressMonitor monitor, @NotNull DBPDataSource dataSource, @NotNull String task) {
        return dataSource.getDefaultContext(true).openSession(monitor, DBCExecutionPurpose.META, task);
    }

    /**
     * Finds an object by name, first with the exact name, then ignoring case.
     */
    @Nullable
    public static <T extends DBPNamedObject> T findObject(@Nullable Collection<T> theList, String objectName) {
        if (theList == null || objectName == null) {
            return null;
        }
        for (T object : theList) {
            if (object.getName().equals(objectName)) {
                return object;
            }
        }
        for (T object : theList) {
            if (object.getName().equalsIgnoreCase(objectName)) {
                return object;
            }
        }
        return null;
    }

    /**
     * Tells the navigator that an object became (or stopped being) the selected default one. The
     * stand-in has no navigator: nothing listens.
     */
    public static void fireObjectSelect(@NotNull DBSObject object, boolean select) {
    }
}
