// Stand-in for the host platform: the inline editor of bit values; the stand-in has no screens, so it gives back the value it was opened on.
package org.renranex.dbeaver.model.impl.data.editors;

import org.renranex.dbeaver.model.data.DBDValueController;
import org.renranex.dbeaver.model.data.DBDValueEditor;

public class BitInlineEditor implements DBDValueEditor {

    protected final DBDValueController controller;

    public BitInlineEditor(DBDValueController controller) {
        this.controller = controller;
    }

    @Override
    public Object extractEditorValue() {
        return controller.getValue();
    }
}
