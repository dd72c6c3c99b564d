// Stand-in for the host platform: the SQL dialect of a data source.
package org.renranex.dbeaver.model.sql;

import org.renranex.code.NotNull;

public interface SQLDialect {

    @NotNull
    String getDialectName();

    String getIdentifierQuoteString();
}
