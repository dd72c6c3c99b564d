// Stand-in for the host platform: what a data source reports of its database and driver.
package org.renranex.dbeaver.model;

import java.util.Collection;

import org.osgi.framework.Version;

public interface DBPDataSourceInfo {

    boolean isReadOnlyData();

    boolean isReadOnlyMetaData();

    String getDatabaseProductName();

    String getDatabaseProductVersion();

    Version getDatabaseVersion();

    String getDriverName();

    String getDriverVersion();

    String getSchemaTerm();

    String getProcedureTerm();

    String getCatalogTerm();

    boolean supportsTransactions();

    boolean supportsSavepoints();

    boolean supportsReferentialIntegrity();

    boolean supportsIndexes();

    boolean supportsStoredCode();

    Collection<DBPTransactionIsolation> getSupportedTransactionsIsolation();

    boolean supportsBatchUpdates();

    boolean supportsResultSetLimit();

    boolean supportsResultSetScroll();

    boolean isDynamicMetadata();

    boolean supportsMultipleResults();
}
