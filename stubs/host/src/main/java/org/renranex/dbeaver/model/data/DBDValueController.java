// Stand-in for the host platform: what a value editor edits: the value, its type and the kind of editor.
package org.renranex.dbeaver.model.data;

import org.renranex.dbeaver.model.struct.DBSTypedObject;

public interface DBDValueController {

    enum EditType {
        INLINE,
        PANEL,
        EDITOR
    }

    EditType getEditType();

    DBSTypedObject getValueType();

    Object getValue();
}
