// Stand-in for the host platform: its toolbar and panel icons, taken from the workbench's shared images.
package org.renranex.dbeaver.ui;

import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;
import org.renranex.dbeaver.model.DBPImage;

public class UIIcon implements DBPImage {

    public static final UIIcon ROW_ADD = new UIIcon(ISharedImages.IMG_OBJ_ADD);
    public static final UIIcon ROW_DELETE = new UIIcon(ISharedImages.IMG_ETOOL_DELETE);
    public static final UIIcon PANEL_METADATA = new UIIcon(ISharedImages.IMG_OBJS_INFO_TSK);

    private final String sharedImage;

    private UIIcon(String sharedImage) {
        this.sharedImage = sharedImage;
    }

    @Override
    public Image getImage() {
        return PlatformUI.getWorkbench().getSharedImages().getImage(sharedImage);
    }
}
