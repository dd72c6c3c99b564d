/*
 * Base for Cassandra collection handlers (list, map, set), giving them shared features and editor
 * selection while subclasses supply conversion and binding.
 */
package com.renranex.dbeaver.ent.cassandra.data;

import org.renranex.code.NotNull;
import org.renranex.dbeaver.DBException;
import org.renranex.dbeaver.model.data.DBDValueController;
import org.renranex.dbeaver.model.data.DBDValueEditor;
import org.renranex.dbeaver.model.impl.data.ComplexValueInlineEditor;
import org.renranex.dbeaver.ui.dialogs.data.DefaultValueViewDialog;

public abstract class CasComplexValueHandler extends CasBaseValueHandler {

    @Override
    public int getFeatures()
    {
        return 17;
    }

    /**
     * Creates value editor for the controller's edit type.
     * @param controller editor controller
     * @throws DBException on error
     */
    @Override
    public DBDValueEditor createEditor(@NotNull DBDValueController controller) throws DBException
    {
        // There is no INLINE case, so inline editing of collection values returns null; these
        // values are edited only in a panel or the dialog.
        switch (controller.getEditType()) {
            case PANEL:
                return new ComplexValueInlineEditor(controller);
            case EDITOR:
                return new DefaultValueViewDialog(controller);
            default:
                return null;
        }
    }

}
