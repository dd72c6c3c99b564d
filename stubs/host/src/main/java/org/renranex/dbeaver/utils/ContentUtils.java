// Stand-in for the host platform: its helpers on content values; the stand-in has no screens, so there is no
// editor to open and no action to add.
package org.renranex.dbeaver.utils;

import org.eclipse.jface.action.IContributionManager;
import org.renranex.dbeaver.model.data.DBDValueController;
import org.renranex.dbeaver.model.data.DBDValueEditor;

public class ContentUtils {

    public static DBDValueEditor openContentEditor(DBDValueController controller) {
        return null;
    }

    public static void contributeContentActions(IContributionManager manager, DBDValueController controller) {
    }
}
