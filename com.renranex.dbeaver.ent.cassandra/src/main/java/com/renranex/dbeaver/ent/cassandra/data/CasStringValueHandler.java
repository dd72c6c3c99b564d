/*
 * Converts Cassandra text column values to and from Java strings for display, editing and
 * statement binding. The provider hands out one shared instance. getValueFromObject turns any
 * non-null object into its toString form, and createEditor picks an inline text editor or a text
 * dialog by edit type. bindParameter then writes the value into the bound statement as a string.
 */
package com.renranex.dbeaver.ent.cassandra.data;

import com.renranex.dbeaver.ent.cassandra.exec.CasPreparedStatement;
import com.renranex.dbeaver.ent.cassandra.exec.CasSession;

import org.renranex.code.NotNull;
import org.renranex.dbeaver.DBException;
import org.renranex.dbeaver.model.data.DBDValueController;
import org.renranex.dbeaver.model.data.DBDValueEditor;
import org.renranex.dbeaver.model.exec.DBCException;
import org.renranex.dbeaver.model.exec.DBCSession;
import org.renranex.dbeaver.model.impl.data.editors.StringInlineEditor;
import org.renranex.dbeaver.model.struct.DBSTypedObject;
import org.renranex.dbeaver.ui.dialogs.data.TextViewDialog;

/**
 * Cassandra string value handler
 */
public class CasStringValueHandler extends CasBaseValueHandler {

    /**
     * Shared instance that the provider returns for ASCII, TEXT and VARCHAR columns.
     */
    public static final CasStringValueHandler INSTANCE = new CasStringValueHandler();

    @Override
    public int getFeatures() {
        return 7;
    }

    @Override
    public Class getValueObjectType() {
        return String.class;
    }

    @Override
    public Object getValueFromObject(@NotNull DBCSession session, @NotNull DBSTypedObject type, Object object, boolean copy) throws DBCException {
        if (object == null) {
            return null;
        }
        // Objects that are not strings are converted through toString, so any driver value becomes
        // text; the copy flag does not change the result.
        return object.toString();
    }

    @Override
    public DBDValueEditor createEditor(@NotNull DBDValueController controller) throws DBException {
        // INLINE and PANEL share the single-line editor and EDITOR opens a text dialog; any other
        // edit type gets null, meaning no editor.
        switch (controller.getEditType()) {
            case INLINE:
            case PANEL:
                return new StringInlineEditor(controller);
            case EDITOR:
                return new TextViewDialog(controller);
            default:
                return null;
        }
    }

    @Override
    protected void bindParameter(CasSession session, CasPreparedStatement statement, DBSTypedObject paramType, int paramIndex, Object value) throws DBCException {
        // Null is passed through to setString rather than turned into the text "null"; other
        // values are bound by their toString form.
        statement.getBoundStatement().setString(paramIndex, value == null ? null : value.toString());
    }

}
