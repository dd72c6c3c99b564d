// Stand-in for the host platform: an editor of a value (the newer form).
package org.renranex.dbeaver.ui.data;

import org.eclipse.swt.widgets.Control;
import org.renranex.dbeaver.DBException;

public interface IValueEditor {

    /**
     * The editor's control; null for an editor that is a dialog.
     */
    Control getControl();

    Object extractEditorValue() throws DBException;
}
