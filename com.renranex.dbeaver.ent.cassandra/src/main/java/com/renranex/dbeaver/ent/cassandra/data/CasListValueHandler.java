/*
 * Converts and binds Cassandra list values; null becomes an empty ArrayList, a List passes through
 * or is shallow-copied, and bindParameter hands the List straight to setList.
 */
package com.renranex.dbeaver.ent.cassandra.data;

import com.renranex.dbeaver.ent.cassandra.exec.CasPreparedStatement;
import com.renranex.dbeaver.ent.cassandra.exec.CasSession;

import java.util.ArrayList;
import java.util.List;

import org.renranex.code.NotNull;
import org.renranex.dbeaver.model.exec.DBCException;
import org.renranex.dbeaver.model.exec.DBCSession;
import org.renranex.dbeaver.model.struct.DBSTypedObject;

public class CasListValueHandler extends CasComplexValueHandler {

    public static final CasListValueHandler INSTANCE = new CasListValueHandler();

    @Override
    public Class getValueObjectType()
    {
        return List.class;
    }

    @Override
    public Object getValueFromObject(@NotNull DBCSession session, @NotNull DBSTypedObject type, Object object, boolean copy) throws DBCException
    {
        if (object == null) {
            // Returns a fresh empty list instead of null, so editors always have a list to work
            // on.
            return new ArrayList();
        } else if (object instanceof List) {
            // The copy is shallow: a new ArrayList holding the same element references.
            return copy ? new ArrayList((List)object) : object;
        } else {
            throw new DBCException("Unsupported list type: " + object.getClass().getName());
        }
    }

    @Override
    protected void bindParameter(CasSession session, CasPreparedStatement preparedStatement, DBSTypedObject paramType, int paramIndex, Object value)
            throws DBCException
    {
        // The value must already be a List; other types raise a ClassCastException.
        preparedStatement.getBoundStatement().setList(paramIndex, (List)value);
    }


}
