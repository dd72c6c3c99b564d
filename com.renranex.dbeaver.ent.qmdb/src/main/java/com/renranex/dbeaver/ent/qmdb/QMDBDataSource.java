/*
 * A generic data source whose JDBC connections come from the embedded QM database held by the
 * QMDBModel singleton rather than from a driver. QMDBDataSourceProvider creates it with the
 * standard meta model.
 */
package com.renranex.dbeaver.ent.qmdb;

import com.renranex.dbeaver.ent.qmdb.model.QMDBModel;
import com.renranex.dbeaver.ent.qmdb.server.EmbeddedDatabase;

import java.sql.Connection;

import org.renranex.code.NotNull;
import org.renranex.dbeaver.DBException;
import org.renranex.dbeaver.ext.generic.model.GenericDataSource;
import org.renranex.dbeaver.ext.generic.model.meta.GenericMetaModel;
import org.renranex.dbeaver.model.DBPDataSourceContainer;
import org.renranex.dbeaver.model.exec.DBCException;
import org.renranex.dbeaver.model.runtime.DBRProgressMonitor;

public class QMDBDataSource extends GenericDataSource {

    public QMDBDataSource(DBRProgressMonitor monitor, DBPDataSourceContainer container, GenericMetaModel metaModel) throws DBException {
        super(monitor, container, metaModel);
    }

    /**
     * Throws DBCException while the model has no embedded database, so opening only works while
     * that database is up; otherwise it hands back whatever the embedded database's getConnection
     * returns.
     */
    @Override
    protected Connection openConnection(@NotNull DBRProgressMonitor monitor, @NotNull String purpose) throws DBCException {
        EmbeddedDatabase embeddedDatabase = QMDBModel.getInstance().getEmbeddedDatabase();
        if (embeddedDatabase == null) {
            throw new DBCException("QM embedded database is down");
        }
        return embeddedDatabase.getConnection();
    }

    /**
     * Does nothing, so this data source never closes the connections that openConnection handed
     * out.
     */
    @Override
    protected void closeConnection(Connection connection) {
    }
}
