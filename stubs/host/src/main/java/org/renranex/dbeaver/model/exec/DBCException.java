// Stand-in for the host platform: the exception of execution.
package org.renranex.dbeaver.model.exec;

import org.renranex.dbeaver.DBException;
import org.renranex.dbeaver.model.DBPDataSource;

public class DBCException extends DBException {

    public DBCException(String message) {
        super(message);
    }

    public DBCException(String message, Throwable cause) {
        super(message, cause);
    }

    public DBCException(Throwable cause, DBPDataSource dataSource) {
        super(cause, dataSource);
    }
}
