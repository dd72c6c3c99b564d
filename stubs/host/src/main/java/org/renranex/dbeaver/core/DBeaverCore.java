// Stand-in for the host platform: its core: the running product's version and title.
package org.renranex.dbeaver.core;

import org.eclipse.core.runtime.IProduct;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Version;

public class DBeaverCore {

    /**
     * The version of the bundle that defines the running product.
     */
    public static Version getVersion() {
        return Platform.getProduct().getDefiningBundle().getVersion();
    }

    /**
     * The name of the running product and the version of the bundle that defines it.
     */
    public static String getProductTitle() {
        IProduct product = Platform.getProduct();
        if (product == null) {
            return "Database tool";
        }
        return product.getName() + " " + product.getDefiningBundle().getVersion();
    }
}
