// Stand-in for the host platform: its splash handler, the plain Eclipse splash with a progress bar.
package org.renranex.dbeaver.core.application;

import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.ui.splash.BasicSplashHandler;

public class DBeaverSplashHandler extends BasicSplashHandler {

    @Override
    public void init(org.eclipse.swt.widgets.Shell splash) {
        super.init(splash);
        Rectangle area = splash.getClientArea();
        setProgressRect(new Rectangle(5, area.height - 15, area.width - 10, 10));
    }
}
