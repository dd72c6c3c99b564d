/*
 * Converts and binds Cassandra map values; null becomes an empty HashMap, a Map passes through or
 * is shallow-copied, and bindParameter hands the Map straight to setMap.
 */
package com.renranex.dbeaver.ent.cassandra.data;

import com.renranex.dbeaver.ent.cassandra.exec.CasPreparedStatement;
import com.renranex.dbeaver.ent.cassandra.exec.CasSession;

import java.util.HashMap;
import java.util.Map;

import org.renranex.code.NotNull;
import org.renranex.dbeaver.model.exec.DBCException;
import org.renranex.dbeaver.model.exec.DBCSession;
import org.renranex.dbeaver.model.struct.DBSTypedObject;

public class CasMapValueHandler extends CasComplexValueHandler {

    public static final CasMapValueHandler INSTANCE = new CasMapValueHandler();

    @Override
    public Class getValueObjectType()
    {
        return Map.class;
    }

    @Override
    public Object getValueFromObject(@NotNull DBCSession session, @NotNull DBSTypedObject type, Object object, boolean copy) throws DBCException
    {
        if (object == null) {
            // Returns a fresh empty map instead of null, so editors always have a map to work on.
            return new HashMap();
        } else if (object instanceof Map) {
            // The copy is a shallow HashMap, which does not keep the source map's iteration order.
            return copy ? new HashMap((Map)object) : object;
        } else {
            throw new DBCException("Unsupported struct type: " + object.getClass().getName());
        }
    }

    @Override
    protected void bindParameter(CasSession session, CasPreparedStatement preparedStatement, DBSTypedObject paramType, int paramIndex, Object value)
            throws DBCException
    {
        // The value must already be a Map; other types raise a ClassCastException.
        preparedStatement.getBoundStatement().setMap(paramIndex, (Map)value);
    }


}
