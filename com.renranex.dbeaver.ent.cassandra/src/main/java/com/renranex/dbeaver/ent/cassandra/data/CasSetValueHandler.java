/*
 * Converts and binds Cassandra set values; null becomes an empty LinkedHashSet, a Set passes
 * through or is shallow-copied, and bindParameter hands the Set straight to setSet.
 */
package com.renranex.dbeaver.ent.cassandra.data;

import com.renranex.dbeaver.ent.cassandra.exec.CasPreparedStatement;
import com.renranex.dbeaver.ent.cassandra.exec.CasSession;

import java.util.LinkedHashSet;
import java.util.Set;

import org.renranex.code.NotNull;
import org.renranex.dbeaver.model.exec.DBCException;
import org.renranex.dbeaver.model.exec.DBCSession;
import org.renranex.dbeaver.model.struct.DBSTypedObject;

public class CasSetValueHandler extends CasComplexValueHandler {

    public static final CasSetValueHandler INSTANCE = new CasSetValueHandler();

    @Override
    public Class getValueObjectType()
    {
        return Set.class;
    }

    @Override
    public Object getValueFromObject(@NotNull DBCSession session, @NotNull DBSTypedObject type, Object object, boolean copy) throws DBCException
    {
        if (object == null) {
            // Returns a fresh empty set instead of null, so editors always have a set to work on.
            return new LinkedHashSet();
        } else if (object instanceof Set) {
            // The copy is a shallow LinkedHashSet, which keeps the source set's iteration order.
            return copy ? new LinkedHashSet((Set)object) : object;
        } else {
            throw new DBCException("Unsupported list type: " + object.getClass().getName());
        }
    }

    @Override
    protected void bindParameter(CasSession session, CasPreparedStatement preparedStatement, DBSTypedObject paramType, int paramIndex, Object value)
            throws DBCException
    {
        // The value must already be a Set; other types raise a ClassCastException.
        preparedStatement.getBoundStatement().setSet(paramIndex, (Set)value);
    }


}
