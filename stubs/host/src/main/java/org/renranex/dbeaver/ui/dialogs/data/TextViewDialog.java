// Stand-in for the host platform: the dialog that edits a value as text: it gives back the text.
package org.renranex.dbeaver.ui.dialogs.data;

import org.renranex.dbeaver.model.data.DBDValueController;
import org.renranex.utils.CommonUtils;

public class TextViewDialog extends DefaultValueViewDialog {

    public TextViewDialog(DBDValueController controller) {
        super(controller);
    }

    @Override
    public Object extractEditorValue() {
        return CommonUtils.toString(super.extractEditorValue());
    }
}
