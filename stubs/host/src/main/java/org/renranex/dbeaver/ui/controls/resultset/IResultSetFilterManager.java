// Stand-in for the host platform: the keeper of the filters typed for a query in the result viewer.
package org.renranex.dbeaver.ui.controls.resultset;

import java.util.Collection;

import org.renranex.code.NotNull;
import org.renranex.dbeaver.DBException;

public interface IResultSetFilterManager {

    @NotNull
    Collection<String> getQueryFilterHistory(@NotNull String queryText) throws DBException;

    void saveQueryFilterValue(@NotNull String queryText, @NotNull String filterText) throws DBException;

    void deleteQueryFilterValue(@NotNull String queryText, String filterText) throws DBException;
}
