// Stand-in for the host platform: the images of its icons.
package org.renranex.dbeaver.ui;

import org.eclipse.swt.graphics.Image;
import org.renranex.dbeaver.model.DBPImage;

public class DBeaverIcons {

    public static Image getImage(DBPImage image) {
        return image.getImage();
    }
}
