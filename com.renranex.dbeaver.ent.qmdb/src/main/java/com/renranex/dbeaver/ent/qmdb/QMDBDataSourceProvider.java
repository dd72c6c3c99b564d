/*
 * A data source provider that opens every container as a QMDBDataSource, reusing the generic
 * provider's standard meta model, so connections are routed to the embedded QM database.
 */
package com.renranex.dbeaver.ent.qmdb;

import org.renranex.code.NotNull;
import org.renranex.dbeaver.DBException;
import org.renranex.dbeaver.ext.generic.GenericDataSourceProvider;
import org.renranex.dbeaver.model.DBPDataSource;
import org.renranex.dbeaver.model.DBPDataSourceContainer;
import org.renranex.dbeaver.model.runtime.DBRProgressMonitor;

public class QMDBDataSourceProvider extends GenericDataSourceProvider {

    @NotNull
    @Override
    public DBPDataSource openDataSource(@NotNull DBRProgressMonitor monitor, @NotNull DBPDataSourceContainer container) throws DBException
    {
        return new QMDBDataSource(monitor, container, getStandardMetaModel());
    }

}
