// Stand-in for the host platform: its core: the product's title.
package org.renranex.dbeaver.core;

import org.eclipse.core.runtime.IProduct;
import org.eclipse.core.runtime.Platform;

public class DBeaverCore {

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
