// Stand-in for the host platform: the provider of generic JDBC data sources.
package org.renranex.dbeaver.ext.generic;

import org.renranex.code.NotNull;
import org.renranex.dbeaver.DBException;
import org.renranex.dbeaver.ext.generic.model.GenericDataSource;
import org.renranex.dbeaver.ext.generic.model.meta.GenericMetaModel;
import org.renranex.dbeaver.model.DBPApplication;
import org.renranex.dbeaver.model.DBPDataSource;
import org.renranex.dbeaver.model.DBPDataSourceContainer;
import org.renranex.dbeaver.model.DBPDataSourceProvider;
import org.renranex.dbeaver.model.DBPPropertyDescriptor;
import org.renranex.dbeaver.model.connection.DBPConnectionConfiguration;
import org.renranex.dbeaver.model.connection.DBPDriver;
import org.renranex.dbeaver.model.runtime.DBRProgressMonitor;

public class GenericDataSourceProvider implements DBPDataSourceProvider {

    private static final GenericMetaModel STANDARD_META_MODEL = new GenericMetaModel();

    @Override
    public void init(@NotNull DBPApplication application) {
    }

    @Override
    public long getFeatures() {
        return 0;
    }

    @Override
    public DBPPropertyDescriptor[] getConnectionProperties(DBRProgressMonitor monitor, DBPDriver driver, DBPConnectionConfiguration connectionInfo) throws DBException {
        return null;
    }

    /**
     * A JDBC connection's URL is the one configured.
     */
    @Override
    public String getConnectionURL(DBPDriver driver, DBPConnectionConfiguration connectionInfo) {
        return connectionInfo.getUrl();
    }

    @NotNull
    @Override
    public DBPDataSource openDataSource(@NotNull DBRProgressMonitor monitor, @NotNull DBPDataSourceContainer container) throws DBException {
        return new GenericDataSource(monitor, container, getStandardMetaModel());
    }

    public GenericMetaModel getStandardMetaModel() {
        return STANDARD_META_MODEL;
    }
}
