// Stand-in for the host platform: its core: the running program's version.
package org.renranex.dbeaver.core;

import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Version;

public class DBeaverCore {

    /**
     * The version of the bundle that defines the running product.
     */
    public static Version getVersion() {
        return Platform.getProduct().getDefiningBundle().getVersion();
    }
}
