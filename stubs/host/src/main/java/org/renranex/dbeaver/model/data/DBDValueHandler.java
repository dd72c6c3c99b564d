// Stand-in for the host platform: the handler of the values of one kind: reads them from result
// sets, binds them, converts and shows them.
package org.renranex.dbeaver.model.data;

import org.renranex.code.NotNull;
import org.renranex.dbeaver.model.exec.DBCException;
import org.renranex.dbeaver.model.exec.DBCLogicalOperator;
import org.renranex.dbeaver.model.exec.DBCResultSet;
import org.renranex.dbeaver.model.exec.DBCSession;
import org.renranex.dbeaver.model.exec.DBCStatement;
import org.renranex.dbeaver.model.struct.DBSTypedObject;

public interface DBDValueHandler {

    @NotNull
    Class<?> getValueObjectType(@NotNull DBSTypedObject attribute);

    @NotNull
    String getValueContentType(@NotNull DBSTypedObject attribute);

    Object fetchValueObject(@NotNull DBCSession session, @NotNull DBCResultSet resultSet, @NotNull DBSTypedObject type, int index) throws DBCException;

    void bindValueObject(@NotNull DBCSession session, @NotNull DBCStatement statement, @NotNull DBSTypedObject type, int index, Object value) throws DBCException;

    /**
     * Converts a value of any accepted form into the value object of this handler.
     */
    Object getValueFromObject(@NotNull DBCSession session, @NotNull DBSTypedObject type, Object object, boolean copy) throws DBCException;

    @NotNull
    String getValueDisplayString(@NotNull DBSTypedObject column, Object value, @NotNull DBDDisplayFormat format);

    @NotNull
    DBCLogicalOperator[] getSupportedOperators(@NotNull DBSTypedObject attribute);
}
