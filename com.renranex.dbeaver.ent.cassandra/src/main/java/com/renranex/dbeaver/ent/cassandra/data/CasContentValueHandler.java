/*
 * Handles Cassandra binary values by wrapping them in CasContentBytes tied to the session's data
 * source. Fetched values of that type are normalized at read time, getValueFromObject turns null,
 * ByteBuffer or byte[] input into content, and bindParameter writes that content's data back.
 * Display and editor choice defer to the generic DBDContent support through ContentUtils.
 */
package com.renranex.dbeaver.ent.cassandra.data;

import com.renranex.dbeaver.ent.cassandra.exec.CasPreparedStatement;
import com.renranex.dbeaver.ent.cassandra.exec.CasSession;

import java.nio.ByteBuffer;

import org.eclipse.jface.action.IContributionManager;
import org.renranex.code.NotNull;
import org.renranex.dbeaver.DBException;
import org.renranex.dbeaver.model.data.DBDContent;
import org.renranex.dbeaver.model.data.DBDContentCached;
import org.renranex.dbeaver.model.data.DBDDisplayFormat;
import org.renranex.dbeaver.model.data.DBDValueController;
import org.renranex.dbeaver.model.data.DBDValueEditor;
import org.renranex.dbeaver.model.exec.DBCException;
import org.renranex.dbeaver.model.exec.DBCResultSet;
import org.renranex.dbeaver.model.exec.DBCSession;
import org.renranex.dbeaver.model.impl.data.editors.ContentInlineEditor;
import org.renranex.dbeaver.model.impl.data.editors.ContentPanelEditor;
import org.renranex.dbeaver.model.struct.DBSTypedObject;
import org.renranex.dbeaver.utils.ContentUtils;

/**
 * Cassandra content value handler.
 * Handles binary data.
 */
public class CasContentValueHandler extends CasBaseValueHandler {

    /**
     * Shared instance; all per-value state lives in the CasContentBytes objects, not in the
     * handler.
     */
    public static final CasContentValueHandler INSTANCE = new CasContentValueHandler();

    @Override
    public int getFeatures()
    {
        return 11;
    }

    @Override
    public Class getValueObjectType()
    {
        return DBDContent.class;
    }

    @Override
    public Object fetchValueObject(@NotNull DBCSession session, @NotNull DBCResultSet resultSet, @NotNull DBSTypedObject column, int index) throws DBCException
    {
        // Binary values are converted at fetch time, so the result set holds CasContentBytes rather
        // than a bare ByteBuffer or array. Values of the other types this handler is given (inet,
        // smallint, tinyint, date, time, tuple, user types) are kept as read.
        Object value = super.fetchValueObject(session, resultSet, column, index);
        return value instanceof CasContentBytes ? getValueFromObject(session, column, value, false) : value;
    }

    /**
     * The session must be a CasSession, because the cast is needed to reach the data source that
     * each CasContentBytes is built with; any other session type fails with a ClassCastException.
     */
    @Override
    public CasContentBytes getValueFromObject(@NotNull DBCSession session, @NotNull DBSTypedObject type, Object object, boolean copy)
        throws DBCException
    {
        final CasSession casSession = (CasSession) session;

        // A null input yields empty content rather than null, so callers always get an object to
        // edit or display.
        if (object == null) {
            return new CasContentBytes(casSession.getDataSource());
        }
        if (object instanceof CasContentBytes) {
            // With copy true a new wrapper is built from the existing data; with copy false the
            // same instance is returned.
            return copy ? new CasContentBytes(casSession.getDataSource(), ((CasContentBytes) object).getData()) : (CasContentBytes) object;
        } else if (object instanceof ByteBuffer) {
            return new CasContentBytes(casSession.getDataSource(), (ByteBuffer) object);
        } else if (object instanceof byte[]) {
            // ByteBuffer.wrap does not copy, so the content shares the caller's array.
            return new CasContentBytes(casSession.getDataSource(), ByteBuffer.wrap((byte[])object));
        } else {
            // Any other input type is rejected.
            throw new DBCException("Unsupported struct type: " + object.getClass().getName());
        }
    }

    @Override
    public DBDValueEditor createEditor(@NotNull DBDValueController controller) throws DBException
    {
        switch (controller.getEditType()) {
            case INLINE:
                // An inline editor is only offered when the content is already cached; for other
                // content inline mode returns null.
                return (controller.getValue() instanceof DBDContentCached) ?
                    new ContentInlineEditor(controller) :
                    null;
            case PANEL:
                return new ContentPanelEditor(controller);
            case EDITOR:
                return ContentUtils.openContentEditor(controller);
            default:
                return null;
        }
    }

    @Override
    protected void bindParameter(CasSession session, CasPreparedStatement preparedStatement, DBSTypedObject paramType, int paramIndex, Object value)
            throws DBCException
    {
        // The value must already be a CasContentBytes, as produced by getValueFromObject; a raw
        // ByteBuffer or array here raises a ClassCastException.
        preparedStatement.getBoundStatement().setBytes(paramIndex, ((CasContentBytes)value).getData());
    }


    @NotNull
    @Override
    public String getValueDisplayString(@NotNull DBSTypedObject column, Object value, @NotNull DBDDisplayFormat format)
    {
        if (value instanceof DBDContent) {
            String str = ((DBDContent)value).getDisplayString(format);
            // When the content cannot produce a display string, the base handler's text for a null
            // value is shown.
            if (str == null) {
                return super.getValueDisplayString(column, null, format);
            }
            return str;
        }
        return super.getValueDisplayString(column, value, format);
    }

    @Override
    public void contributeActions(@NotNull IContributionManager manager, @NotNull DBDValueController controller) throws DBCException {
        // Adds the shared content actions to the given menu or toolbar manager.
        ContentUtils.contributeContentActions(manager, controller);
    }
}
