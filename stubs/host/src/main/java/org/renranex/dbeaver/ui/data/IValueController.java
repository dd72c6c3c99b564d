// Stand-in for the host platform: what a value editor edits (the newer form): the value, its type and handler, the kind of editor and where a panel goes.
package org.renranex.dbeaver.ui.data;

import org.eclipse.swt.widgets.Composite;
import org.renranex.dbeaver.model.data.DBDValueHandler;
import org.renranex.dbeaver.model.struct.DBSTypedObject;

public interface IValueController {

    enum EditType {
        INLINE,
        PANEL,
        EDITOR
    }

    EditType getEditType();

    DBSTypedObject getValueType();

    DBDValueHandler getValueHandler();

    Object getValue();

    /**
     * Where an inline or panel editor puts its control.
     */
    Composite getEditPlaceholder();
}
