// Stand-in for the host platform: its helpers on content streams and values; the stand-in has no
// screens, so there is no content editor to open and no action to add.
package org.renranex.dbeaver.utils;

import java.io.Closeable;
import java.io.IOException;

import org.eclipse.jface.action.IContributionManager;
import org.renranex.dbeaver.model.data.DBDValueController;
import org.renranex.dbeaver.model.data.DBDValueEditor;

public class ContentUtils {

    /**
     * Closes the stream, ignoring a null one and any error.
     */
    public static void close(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            // nothing to do
        }
    }

    public static DBDValueEditor openContentEditor(DBDValueController controller) {
        return null;
    }

    public static void contributeContentActions(IContributionManager manager, DBDValueController controller) {
    }
}
