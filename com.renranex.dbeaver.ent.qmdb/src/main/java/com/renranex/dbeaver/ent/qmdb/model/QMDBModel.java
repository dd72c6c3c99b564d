/*
 * Keeps one shared model that owns a connection to an embedded query-manager database, creates or
 * upgrades its schema, and records the install location, application version, workspace and
 * current run as rows. getInstance builds it lazily, and the constructor opens the connection,
 * runs initializeSchema, and then registers a QMDBEventListener with the result-set viewer and the
 * query-manager utilities. The schema steps run in a fixed order because each lookup stores an id
 * that later inserts reference, ending with a run row whose id getRunId exposes. shutdown disposes
 * the listener, stamps the run's stop time and stops the database.
 */
package com.renranex.dbeaver.ent.qmdb.model;

import com.renranex.dbeaver.ent.qmdb.QMDBActivator;
import com.renranex.dbeaver.ent.qmdb.QMDBConstants;
import com.renranex.dbeaver.ent.qmdb.server.EmbeddedDatabase;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

import org.eclipse.core.runtime.Platform;
import org.renranex.dbeaver.DBException;
import org.renranex.dbeaver.Log;
import org.renranex.dbeaver.core.DBeaverCore;
import org.renranex.dbeaver.model.impl.jdbc.JDBCUtils;
import org.renranex.dbeaver.model.qm.QMUtils;
import org.renranex.dbeaver.ui.controls.resultset.ResultSetViewer;
import org.renranex.dbeaver.utils.ContentUtils;
import org.renranex.utils.CommonUtils;
import org.renranex.utils.IOUtils;

/**
 * Query manager database model
 */
public class QMDBModel {

    private static final Log log = Log.getLog(QMDBModel.class);

    /**
     * Created by getInstance and cleared by shutdown, so a later getInstance builds a fresh model
     * with a new run row.
     */
    private static QMDBModel instance;

    // Listen DBeaver services
    private QMDBEventListener qmHandler;

    /**
     * Null means table names are used unqualified; initializeSchema forces it to null whenever the
     * embedded database is in use.
     */
    private String schemaName;
    private String localHostName;
    /**
     * Found or inserted during initializeSchema; createDBeaverRun writes all three into the run
     * row, so they must be set before it runs.
     */
    private Long deployId;
    private Long versionId;
    private Long workspaceId;
    /**
     * Key of the run row inserted at startup; endCurrentRun uses it to set that row's stop time.
     */
    private Long runId;

    private EmbeddedDatabase embeddedDatabase;

    private Connection dbConnection;

    /**
     * Synchronized so two first callers cannot each construct a model, which would start a second
     * database and a second run.
     */
    public synchronized static QMDBModel getInstance()
    {
        if (instance == null) {
            instance = new QMDBModel();
        }
        return instance;
    }

    public static void shutdown()
    {
        if (instance != null) {
            instance.shutdownModel();
            instance = null;
        }
    }

    /**
     * If schema setup throws, the error is only logged and the connection closed, yet the object
     * is still returned with qmHandler null, so shutdownModel later skips listener cleanup.
     */
    public QMDBModel()
    {
        log.debug("Opening QMDB connection...");
        // openConnection logs start failures instead of throwing, so dbConnection may be null here
        // and initializeSchema then returns early without creating a run.
        openConnection();
        try {
            initializeSchema();

            this.qmHandler = new QMDBEventListener(this);
            ResultSetViewer.registerFilterManager(qmHandler);
            QMUtils.registerMetaListener(qmHandler);

            log.debug("QMDB started");
        } catch (Exception e) {
            log.error("Error initializing QM database schema", e);

            // Leaves dbConnection null, so a later shutdownModel makes endCurrentRun return
            // without touching the database.
            closeConnection();
        }
    }

    public EmbeddedDatabase getEmbeddedDatabase() {
        return embeddedDatabase;
    }

    private void openConnection()
    {
        // The embedded flag is read but only the embedded database is supported
        QMDBActivator.getDefault().getPreferences().getBoolean(QMDBConstants.PREF_USE_EMBEDDED_DATABASE);
        if (dbConnection == null) {
            embeddedDatabase = new EmbeddedDatabase();
            try {
                embeddedDatabase.start();
                // If start throws, embeddedDatabase stays set while dbConnection stays null, so
                // closeConnection still calls stop on it.
                dbConnection = embeddedDatabase.getConnection();
            } catch (DBException e) {
                log.error("Can't start QM embedded database", e);
            }
        }
    }

    private void shutdownModel()
    {
        log.debug("Closing QMDB connection.");
        // Null when the constructor failed before creating the listener.
        if (this.qmHandler != null) {
            this.qmHandler.dispose();
            ResultSetViewer.registerFilterManager(null);
            QMUtils.unregisterMetaListener(this.qmHandler);
        }
        try {
            // Must run before closeConnection because it needs the open connection; an SQL failure
            // is only warned so the database is still stopped.
            endCurrentRun();
        } catch (SQLException e) {
            log.warn(e);
        }

        closeConnection();

        log.debug("QMDB stopped.");
    }

    private void closeConnection()
    {
        // In this branch dbConnection is not closed directly; stopping the embedded database is
        // the only shutdown step.
        if (embeddedDatabase != null) {
            try {
                embeddedDatabase.stop();
            } catch (DBException e) {
                log.warn("Error while stopping QM embedded database", e);
            }
            embeddedDatabase = null;
        } else if (dbConnection != null) {
            try {
                dbConnection.close();
            } catch (SQLException e) {
                log.warn("Error while closing QM Database connection", e);
            }
        }
        // Cleared in every branch, which endCurrentRun's null check depends on.
        this.dbConnection = null;
    }

    private void initializeSchema() throws DBException, SQLException, IOException
    {
        this.schemaName = QMDBActivator.getDefault().getPreferences().getString(QMDBConstants.PREF_DATABASE_SCHEMA);
        // A blank or whitespace-only preference means no schema prefix.
        if (CommonUtils.isEmptyTrimmed(this.schemaName)) {
            this.schemaName = null;
        }
        if (this.embeddedDatabase != null) {
            this.schemaName = null;
        }
        // Stored in the deployment and run rows.
        this.localHostName = InetAddress.getLocalHost().getHostName();

        if (this.dbConnection == null) {
            log.error("No QMDB connection");
            return;
        } else {
            // Check whether the schema already exists
            DatabaseMetaData metaData = dbConnection.getMetaData();
            // Only the presence of the info table decides whether the full schema script runs; an
            // existing but empty info table is handled by checkSchemaVersion inserting a version
            // row.
            try (ResultSet tables = metaData.getTables(null, this.schemaName, QMDBConstants.TABLE_QM_INFO, null)) {
                if (!tables.next()) {
                    // Create new schema
                    createSchema();
                }
            }
        }
        checkSchemaVersion();
        log.debug("Check QMDB deployment");

        checkDBeaverDeployment();
        checkDBeaverVersion();
        checkDBeaverWorkspace();

        createDBeaverRun();
    }

    Long getRunId() {
        return runId;
    }

    Connection getConnection() {
        return dbConnection;
    }

    /**
     * With schemaName "QM" and tableName "T" this returns "QM.T"; with a null schema it returns
     * "T".
     */
    String getTableName(String tableName) {
        if (this.schemaName == null) {
            return tableName;
        }
        return this.schemaName + "." + tableName;
    }

    private void createSchema() throws IOException, SQLException {
        log.debug("Create new QMDB database");
        // A missing resource makes the IOException abort initialization, which the constructor
        // logs.
        InputStream schemaStream = QMDBActivator.getDefault().getResourceStream(QMDBConstants.DDL_PATH_SCHEMA);
        if (schemaStream == null) {
            throw new IOException("Can't find schema DDL file ddl/qm_schema.sql");
        }
        try {
            executeScript(schemaStream);
        } finally {
            ContentUtils.close(schemaStream);
        }
    }

    private void dropSchema() throws IOException, SQLException {
        log.debug("Drop previous QMDB database");
        // Removes every object in the database, not only the query-manager tables, before
        // createSchema rebuilds them.
        JDBCUtils.executeSQL(dbConnection, "DROP ALL OBJECTS");
    }

    private void executeScript(InputStream schemaStream) throws IOException, SQLException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        IOUtils.copyStream(schemaStream, buffer);

        // Statements are separated on every semicolon, so scripts may use semicolons only as
        // terminators; the empty piece after a trailing semicolon is skipped below.
        String[] queries = buffer.toString().split(";");
        for (String query : queries) {
            query = query.trim();
            if (query.isEmpty()) {
                continue;
            }
            try (PreparedStatement stmt = dbConnection.prepareStatement(query)) {
                stmt.execute();
            }
        }
    }

    private void checkSchemaVersion() throws SQLException, DBException, IOException {
        // A null result is treated as "no version row yet".
        Number currentVersion = JDBCUtils.executeQuery(dbConnection, "SELECT VERSION FROM " + getTableName(QMDBConstants.TABLE_QM_INFO));
        if (currentVersion == null) {
            JDBCUtils.executeSQL(
                dbConnection,
                "INSERT INTO " + getTableName(QMDBConstants.TABLE_QM_INFO) + " (VERSION,UPDATE_TIME) VALUES(?,?)",
                QMDBConstants.QM_SCHEMA_VERSION, new Date());
        } else if (currentVersion.intValue() <= QMDBConstants.QM_SCHEMA_OBSOLETE) {
            // Versions at or below the obsolete limit are not upgraded: everything is dropped and
            // recreated, then the version is checked again against the new schema.
            dropSchema();
            createSchema();
            checkSchemaVersion();
        } else if (currentVersion.intValue() < QMDBConstants.QM_SCHEMA_VERSION) {
            // Schema upgrade required
            for (int v = currentVersion.intValue(); v < QMDBConstants.QM_SCHEMA_VERSION; v++) {
                int newVersion = v + 1;
                final InputStream updaterStream = QMDBActivator.getDefault().getResourceStream(QMDBConstants.DDL_PATH_SCHEMA_UPDATE + newVersion + ".sql");
                // A missing script is skipped and a failing one only warned, yet the stored
                // version below is still raised to QM_SCHEMA_VERSION.
                if (updaterStream != null) {
                    try {
                        executeScript(updaterStream);
                    } catch (Exception e) {
                        log.warn("Error updating QMDB schema from " + v + " to " + newVersion, e);
                    } finally {
                        ContentUtils.close(updaterStream);
                    }
                }
            }
            // Update schema version
            JDBCUtils.executeSQL(
                dbConnection,
                "UPDATE " + getTableName(QMDBConstants.TABLE_QM_INFO) + " SET VERSION=?,UPDATE_TIME=?",
                QMDBConstants.QM_SCHEMA_VERSION, new Date());
        }
    }

    private void checkDBeaverDeployment() throws SQLException
    {
        String installPath = Platform.getInstallLocation().getURL().toString();
        // Looks the install path up first and inserts only when absent, so each location keeps one
        // row across runs.
        this.deployId = QMDBUtils.queryLong(
            dbConnection,
            "SELECT DEPLOY_ID FROM " + getTableName(QMDBConstants.TABLE_QM_DBEAVER_DEPLOYMENT) + " WHERE INSTALL_PATH=?",
            installPath);
        if (this.deployId == null) {
            this.deployId = QMDBUtils.executeInsertAutoIncrement(
                dbConnection,
                "INSERT INTO " + getTableName(QMDBConstants.TABLE_QM_DBEAVER_DEPLOYMENT) + " (INSTALL_PATH,HOST_NAME,UPDATE_TIME) VALUES(?,?,?)",
                installPath, localHostName, new Date());
        }
    }

    private void checkDBeaverVersion() throws SQLException
    {
        String versionName = DBeaverCore.getVersion().toString();
        // The insert below stores deployId, so checkDBeaverDeployment must have run first.
        this.versionId = QMDBUtils.queryLong(
            dbConnection,
            "SELECT VERSION_ID FROM " + getTableName(QMDBConstants.TABLE_QM_DBEAVER_VERSION) + " WHERE VERSION_NAME=?",
            versionName);
        if (this.versionId == null) {
            this.versionId = QMDBUtils.executeInsertAutoIncrement(
                dbConnection,
                "INSERT INTO " + getTableName(QMDBConstants.TABLE_QM_DBEAVER_VERSION) + " (VERSION_NAME,UPDATE_DEPLOY_ID,UPDATE_TIME) VALUES(?,?,?)",
                versionName, this.deployId, new Date());
        }
    }

    private void checkDBeaverWorkspace() throws SQLException
    {
        String workspacePath = Platform.getInstanceLocation().getURL().toString();
        // Same find-or-insert pattern, keyed by the workspace location.
        this.workspaceId = QMDBUtils.queryLong(
            dbConnection,
            "SELECT WORKSPACE_ID FROM " + getTableName(QMDBConstants.TABLE_QM_DBEAVER_WORKSPACE) + " WHERE WORKSPACE_PATH=?",
            workspacePath);
        if (this.workspaceId == null) {
            this.workspaceId = QMDBUtils.executeInsertAutoIncrement(
                dbConnection,
                "INSERT INTO " + getTableName(QMDBConstants.TABLE_QM_DBEAVER_WORKSPACE) + " (WORKSPACE_PATH,UPDATE_TIME) VALUES(?,?)",
                workspacePath, new Date());
        }
    }

    private void createDBeaverRun() throws SQLException
    {
        // Unlike the lookups above, a new row is inserted on every startup.
        this.runId = QMDBUtils.executeInsertAutoIncrement(
            dbConnection,
            "INSERT INTO " + getTableName(QMDBConstants.TABLE_QM_DBEAVER_RUN) + " (DEPLOY_ID,VERSION_ID,WORKSPACE_ID,HOST_NAME,START_TIME) VALUES(?,?,?,?,?)",
            this.deployId, this.versionId, this.workspaceId, this.localHostName, new Date());
    }

    private void endCurrentRun() throws SQLException
    {
        // No connection means startup failed or the database is already closed, so there is no run
        // row to update.
        if (this.dbConnection == null) {
            return;
        }
        JDBCUtils.executeSQL(
            this.dbConnection,
            "UPDATE " + getTableName(QMDBConstants.TABLE_QM_DBEAVER_RUN) + " SET STOP_TIME=? WHERE RUN_ID=?",
            new Date(), this.runId);
    }

}
