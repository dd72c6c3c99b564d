// Stand-in for the host platform: the frame of an object editor's page.
package org.renranex.dbeaver.ui.controls;

import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorPart;

public class ObjectEditorPageControl extends Composite {

    public ObjectEditorPageControl(Composite parent, int style, IEditorPart editor) {
        super(parent, style);
        setLayout(new GridLayout(1, false));
    }
}
