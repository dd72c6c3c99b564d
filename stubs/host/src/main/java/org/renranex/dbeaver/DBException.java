// Stand-in for the host platform: the checked exception of its API.
package org.renranex.dbeaver;

import org.renranex.dbeaver.model.DBPDataSource;

public class DBException extends Exception {

    private final DBPDataSource dataSource;

    public DBException(String message) {
        this(message, null);
    }

    public DBException(String message, Throwable cause) {
        super(message, cause);
        this.dataSource = null;
    }

    public DBException(Throwable cause, DBPDataSource dataSource) {
        super(cause == null ? null : cause.getMessage(), cause);
        this.dataSource = dataSource;
    }

    public DBPDataSource getDataSource() {
        return dataSource;
    }
}
