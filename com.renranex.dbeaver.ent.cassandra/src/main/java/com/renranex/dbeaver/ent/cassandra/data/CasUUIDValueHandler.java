/*
 * Handles Cassandra UUID and TIMEUUID columns as java.util.UUID values. A value read from results
 * is returned unchanged when it is already a UUID and is otherwise parsed from its string form.
 * The editors are the plain text editors, with extractEditorValue overridden to parse the edited
 * text back into a UUID, so edited cells hold UUID objects. bindParameter then casts the value to
 * UUID and binds it.
 */
package com.renranex.dbeaver.ent.cassandra.data;

import com.renranex.dbeaver.ent.cassandra.exec.CasPreparedStatement;
import com.renranex.dbeaver.ent.cassandra.exec.CasSession;

import java.util.UUID;

import org.renranex.code.NotNull;
import org.renranex.dbeaver.DBException;
import org.renranex.dbeaver.model.data.DBDValueController;
import org.renranex.dbeaver.model.data.DBDValueEditor;
import org.renranex.dbeaver.model.exec.DBCException;
import org.renranex.dbeaver.model.exec.DBCSession;
import org.renranex.dbeaver.model.impl.data.editors.StringInlineEditor;
import org.renranex.dbeaver.model.struct.DBSTypedObject;
import org.renranex.dbeaver.ui.dialogs.data.TextViewDialog;
import org.renranex.utils.CommonUtils;

/**
 * Cassandra UUID value handler
 */
public class CasUUIDValueHandler extends CasBaseValueHandler {

    /**
     * Shared instance that the provider returns for both UUID and TIMEUUID types.
     */
    public static final CasUUIDValueHandler INSTANCE = new CasUUIDValueHandler();

    @Override
    public int getFeatures() {
        return 7;
    }

    @Override
    public Class getValueObjectType() {
        return UUID.class;
    }

    @Override
    public Object getValueFromObject(@NotNull DBCSession session, @NotNull DBSTypedObject type, Object object, boolean copy) throws DBCException {
        if (object == null) {
            return null;
        }
        // A UUID is returned as is whatever the copy flag says, since UUID objects are immutable.
        if (object instanceof UUID) {
            return object;
        } else {
            // Parsing expects the hyphenated form, for example
            // "123e4567-e89b-12d3-a456-426614174000"; text that is not valid makes UUID.fromString
            // throw an unchecked IllegalArgumentException.
            return UUID.fromString(object.toString());
        }
    }

    @Override
    public DBDValueEditor createEditor(@NotNull DBDValueController controller) throws DBException {
        switch (controller.getEditType()) {
            case INLINE:
            case PANEL:
                return new StringInlineEditor(controller) {
                    @Override
                    public Object extractEditorValue() {
                        // The editor's value is turned into a string and parsed each time it is
                        // extracted, so invalid text fails here rather than at binding.
                        return UUID.fromString(CommonUtils.toString(super.extractEditorValue()));
                    }
                };
            case EDITOR:
                return new TextViewDialog(controller) {
                    @Override
                    public Object extractEditorValue() {
                        return UUID.fromString(CommonUtils.toString(super.extractEditorValue()));
                    }
                };
            default:
                return null;
        }
    }

    @Override
    protected void bindParameter(CasSession session, CasPreparedStatement statement, DBSTypedObject paramType, int paramIndex, Object value) throws DBCException {
        // The value must already be a UUID or null, as produced by getValueFromObject or the
        // editors above.
        statement.getBoundStatement().setUUID(paramIndex, value == null ? null : (UUID) value);
    }

}
