// Stand-in for the host platform: the result set of a statement.
package org.renranex.dbeaver.model.exec;

import org.renranex.code.NotNull;
import org.renranex.code.Nullable;
import org.renranex.dbeaver.model.data.DBDValueMeta;

public interface DBCResultSet extends AutoCloseable {

    DBCSession getSession();

    DBCStatement getSourceStatement();

    Object getAttributeValue(int index) throws DBCException;

    Object getAttributeValue(String name) throws DBCException;

    @Nullable
    DBDValueMeta getAttributeValueMeta(int index) throws DBCException;

    @Nullable
    DBDValueMeta getRowMeta() throws DBCException;

    boolean nextRow() throws DBCException;

    boolean moveTo(int position) throws DBCException;

    @NotNull
    DBCResultSetMetaData getMeta() throws DBCException;

    String getResultSetName() throws DBCException;

    @Override
    void close();
}
