// Stand-in for the host platform: a data source that tells what kind an error is.
package org.renranex.dbeaver.model;

import org.renranex.code.NotNull;
import org.renranex.dbeaver.DBException;
import org.renranex.dbeaver.model.exec.DBCSession;

public interface DBPErrorAssistant {

    enum ErrorType {
        NORMAL,
        CONNECTION_LOST
    }

    /**
     * A place in a query text where an error is.
     */
    class ErrorPosition {
    }

    ErrorType discoverErrorType(@NotNull DBException error);

    ErrorPosition[] getErrorPosition(@NotNull DBCSession session, @NotNull String query, @NotNull Throwable error);
}
