// Stand-in for the host platform: the handler of the values of one kind: reads them from result
// sets, binds them to statements, converts and shows them.
package org.renranex.dbeaver.model.data;

import org.eclipse.jface.action.IContributionManager;
import org.renranex.code.NotNull;
import org.renranex.code.Nullable;
import org.renranex.dbeaver.DBException;
import org.renranex.dbeaver.model.exec.DBCException;
import org.renranex.dbeaver.model.exec.DBCLogicalOperator;
import org.renranex.dbeaver.model.exec.DBCResultSet;
import org.renranex.dbeaver.model.exec.DBCSession;
import org.renranex.dbeaver.model.exec.DBCStatement;
import org.renranex.dbeaver.model.struct.DBSTypedObject;

public interface DBDValueHandler {

    /**
     * Reads the value of the column at the 0-based index of the current row.
     */
    Object fetchValueObject(@NotNull DBCSession session, @NotNull DBCResultSet resultSet, @NotNull DBSTypedObject type, int index) throws DBCException;

    /**
     * Binds the value to the parameter at the 0-based index.
     */
    void bindValueObject(@NotNull DBCSession session, @NotNull DBCStatement statement, @NotNull DBSTypedObject type, int index, @Nullable Object value) throws DBCException;

    /**
     * Converts a value of any accepted form (such as text typed by the user) into the value object of this handler.
     */
    Object getValueFromObject(@NotNull DBCSession session, @NotNull DBSTypedObject type, @Nullable Object object, boolean copy) throws DBCException;

    @NotNull
    String getValueDisplayString(@NotNull DBSTypedObject column, @Nullable Object value, @NotNull DBDDisplayFormat format);

    // The newer forms below are implemented by some plug-ins only.

    @NotNull
    default Class<?> getValueObjectType(@NotNull DBSTypedObject attribute) {
        return getValueObjectType();
    }

    @NotNull
    default String getValueContentType(@NotNull DBSTypedObject attribute) {
        return "text/plain";
    }

    /**
     * The filter operators the values allow: by default all.
     */
    @NotNull
    default DBCLogicalOperator[] getSupportedOperators(@NotNull DBSTypedObject attribute) {
        return DBCLogicalOperator.values();
    }

    // The older forms below are implemented by some plug-ins only.

    default int getFeatures() {
        return 0;
    }

    default Class<?> getValueObjectType() {
        return Object.class;
    }

    @Nullable
    default DBDValueEditor createEditor(@NotNull DBDValueController controller) throws DBException {
        return null;
    }

    default void contributeActions(@NotNull IContributionManager manager, @NotNull DBDValueController controller) throws DBCException {
    }
}
