// Stand-in for the host platform: an object whose data can be read.
package org.renranex.dbeaver.model.struct;

import org.renranex.code.NotNull;
import org.renranex.code.Nullable;
import org.renranex.dbeaver.model.data.DBDDataFilter;
import org.renranex.dbeaver.model.data.DBDDataReceiver;
import org.renranex.dbeaver.model.exec.DBCException;
import org.renranex.dbeaver.model.exec.DBCExecutionSource;
import org.renranex.dbeaver.model.exec.DBCSession;
import org.renranex.dbeaver.model.exec.DBCStatistics;

public interface DBSDataContainer extends DBSObject {

    int getSupportedFeatures();

    @NotNull
    DBCStatistics readData(
        @NotNull DBCExecutionSource source,
        @NotNull DBCSession session,
        @NotNull DBDDataReceiver dataReceiver,
        @Nullable DBDDataFilter dataFilter,
        long firstRow,
        long maxRows,
        long flags) throws DBCException;

    long countData(@NotNull DBCExecutionSource source, @NotNull DBCSession session, @Nullable DBDDataFilter dataFilter) throws DBCException;
}
