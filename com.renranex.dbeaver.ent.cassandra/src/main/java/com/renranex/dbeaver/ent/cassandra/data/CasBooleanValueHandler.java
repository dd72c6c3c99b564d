/*
 * Converts Cassandra boolean values for fetching, editing and binding as statement parameters. One
 * shared instance is used. getValueFromObject normalizes any input with CommonUtils.toBoolean, and
 * bindParameter calls the same conversion before it sets the value on the bound statement, so
 * reads and writes treat non-Boolean input alike.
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
import org.renranex.dbeaver.model.impl.data.editors.BooleanInlineEditor;
import org.renranex.dbeaver.model.impl.data.editors.BooleanPanelEditor;
import org.renranex.dbeaver.model.struct.DBSTypedObject;
import org.renranex.dbeaver.ui.dialogs.data.DefaultValueViewDialog;
import org.renranex.utils.CommonUtils;

/**
 * Boolean value handler
 */
public class CasBooleanValueHandler extends CasBaseValueHandler {

    /**
     * Shared stateless instance; the handler keeps no per-column data, so one object can serve
     * every boolean column.
     */
    public static final CasBooleanValueHandler INSTANCE = new CasBooleanValueHandler();

    @Override
    public int getFeatures()
    {
        return 7;
    }

    @Override
    public Class getValueObjectType()
    {
        return Boolean.class;
    }

    @Override
    public Boolean getValueFromObject(@NotNull DBCSession session, @NotNull DBSTypedObject type, Object object, boolean copy)
        throws DBCException
    {
        return CommonUtils.toBoolean(object);
    }

    @Override
    public DBDValueEditor createEditor(@NotNull DBDValueController controller) throws DBException
    {
        // Inline and panel modes get boolean-specific editors, the full editor mode gets the
        // generic view dialog.
        switch (controller.getEditType()) {
            case INLINE:
                return new BooleanInlineEditor(controller);
            case PANEL:
                return new BooleanPanelEditor(controller);
            case EDITOR:
                return new DefaultValueViewDialog(controller);
            default:
                // Any other edit type has no editor, and callers receive null.
                return null;
        }
    }

    @Override
    protected void bindParameter(CasSession session, CasPreparedStatement preparedStatement, DBSTypedObject paramType, int paramIndex, Object value)
            throws DBCException
    {
        // Goes through getValueFromObject with copy false, so a value that is not yet a Boolean is
        // converted the same way as fetched data before setBool receives it.
        preparedStatement.getBoundStatement().setBool(paramIndex, getValueFromObject(session, paramType, value, false));
    }


}
