// Stand-in for the host platform: a data source with an SQL dialect.
package org.renranex.dbeaver.model.sql;

import org.renranex.dbeaver.model.DBPDataSource;

public interface SQLDataSource extends DBPDataSource {

    SQLDialect getSQLDialect();
}
