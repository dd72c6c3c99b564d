package com.renranex.dbeaver.ent.cassandra.data;

import com.renranex.dbeaver.ent.cassandra.exec.CasPreparedStatement;
import com.renranex.dbeaver.ent.cassandra.exec.CasSession;

import org.renranex.code.NotNull;
import org.renranex.code.Nullable;
import org.renranex.dbeaver.Log;
import org.renranex.dbeaver.model.DBUtils;
import org.renranex.dbeaver.model.data.DBDDisplayFormat;
import org.renranex.dbeaver.model.data.DBDValueHandler;
import org.renranex.dbeaver.model.exec.DBCException;
import org.renranex.dbeaver.model.exec.DBCResultSet;
import org.renranex.dbeaver.model.exec.DBCSession;
import org.renranex.dbeaver.model.exec.DBCStatement;
import org.renranex.dbeaver.model.struct.DBSTypedObject;

/**
 * Base of the Cassandra value handlers. Values are fetched as the result set reads them, and bound
 * through the subclass's bindParameter on the Cassandra session and prepared statement.
 */
public abstract class CasBaseValueHandler implements DBDValueHandler {

    /**
     * Protected so that subclasses log under this class's name.
     */
    protected static final Log log = Log.getLog(CasBaseValueHandler.class);

    @Override
    public Object fetchValueObject(@NotNull DBCSession session, @NotNull DBCResultSet resultSet, @NotNull DBSTypedObject type, int index) throws DBCException
    {
        // Returns whatever the result set holds at the index, with no conversion. Subclasses
        // convert after calling this.
        return resultSet.getAttributeValue(index);
    }

    @Override
    public final void bindValueObject(@NotNull DBCSession session, @NotNull DBCStatement statement, @NotNull DBSTypedObject type, int index, @Nullable Object value) throws DBCException
    {
        // Final, so every handler binds through bindParameter. The casts throw ClassCastException
        // unless the session is a CasSession and the statement a CasPreparedStatement.
        bindParameter((CasSession) session, (CasPreparedStatement) statement, type, index, value);
    }

    @NotNull
    @Override
    public String getValueDisplayString(@NotNull DBSTypedObject column, @Nullable Object value, @NotNull DBDDisplayFormat format)
    {
        // Default rendering for any value. The content and timestamp handlers override this.
        return DBUtils.getDefaultValueDisplayString(value, format);
    }

    /**
     * Binds the value to the 0-based parameter of the statement's bound statement.
     */
    protected abstract void bindParameter(CasSession session, CasPreparedStatement statement, DBSTypedObject paramType, int paramIndex, Object value) throws DBCException;

}
