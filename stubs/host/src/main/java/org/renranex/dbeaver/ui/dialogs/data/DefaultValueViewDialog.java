// Stand-in for the host platform: the dialog that shows and edits a value; the stand-in has no screens, so it gives back the value it was opened on.
package org.renranex.dbeaver.ui.dialogs.data;

import org.renranex.dbeaver.model.data.DBDValueController;
import org.renranex.dbeaver.model.data.DBDValueEditor;

public class DefaultValueViewDialog implements DBDValueEditor {

    protected final DBDValueController controller;

    public DefaultValueViewDialog(DBDValueController controller) {
        this.controller = controller;
    }

    @Override
    public Object extractEditorValue() {
        return controller.getValue();
    }
}
