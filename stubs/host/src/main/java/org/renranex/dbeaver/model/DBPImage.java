// Stand-in for the host platform: an icon of the navigator.
package org.renranex.dbeaver.model;

import org.eclipse.swt.graphics.Image;

public interface DBPImage {

    Image getImage();
}
