// Stand-in for the host platform: the panel editor of content values; the stand-in has no screens, so it gives back the value it was opened on.
package org.renranex.dbeaver.model.impl.data.editors;

import org.renranex.dbeaver.model.data.DBDValueController;
import org.renranex.dbeaver.model.data.DBDValueEditor;

public class ContentPanelEditor implements DBDValueEditor {

    protected final DBDValueController controller;

    public ContentPanelEditor(DBDValueController controller) {
        this.controller = controller;
    }

    @Override
    public Object extractEditorValue() {
        return controller.getValue();
    }
}
