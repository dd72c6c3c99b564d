/*
 * Tells the data editor that Mongo document values can be edited in a panel or in a separate
 * editor, and builds the matching editor for each: an inline complex-value editor for the panel
 * and a default value dialog for the editor.
 */
package com.renranex.dbeaver.ent.mongodb.data.managers;

import org.renranex.code.NotNull;
import org.renranex.dbeaver.DBException;
import org.renranex.dbeaver.ui.data.IValueController;
import org.renranex.dbeaver.ui.data.IValueEditor;
import org.renranex.dbeaver.ui.data.editors.ComplexValueInlineEditor;
import org.renranex.dbeaver.ui.data.managers.BaseValueManager;
import org.renranex.dbeaver.ui.dialogs.data.DefaultValueViewDialog;

public class MongoDocumentValueManager extends BaseValueManager {

    @NotNull
    @Override
    public IValueController.EditType[] getSupportedEditTypes()
    {
        return new IValueController.EditType[] {IValueController.EditType.PANEL, IValueController.EditType.EDITOR};
    }

    @Override
    public IValueEditor createEditor(@NotNull IValueController controller) throws DBException {
        switch (controller.getEditType()) {
            case PANEL:
                return new ComplexValueInlineEditor(controller);
            case EDITOR:
                return new DefaultValueViewDialog(controller);
        }
        // Any edit type other than the two listed yields no editor.
        return null;
    }

}
