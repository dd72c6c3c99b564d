/*
 * Holds the preference keys, bare table names, DDL resource paths and schema version numbers used
 * by the QM database code. The listener never puts these table names into SQL directly: it passes
 * each one through the model's getTableName first.
 */
package com.renranex.dbeaver.ent.qmdb;

/**
 * QM constants
 */
public class QMDBConstants {

    /**
     * Preference keys; QMDBPreferencesInitializer sets the embedded-database key to true and the
     * schema key to an empty string by default.
     */
    public static final String PREF_USE_EMBEDDED_DATABASE = "qmdb.database.embedded";
    public static final String PREF_SERVER_CONNECTION = "qmdb.database.server.conection";
    public static final String PREF_DATABASE_SCHEMA = "qmdb.database.schema";

    public static final String TABLE_QM_INFO = "QM_INFO";
    public static final String TABLE_QM_DBEAVER_DEPLOYMENT = "QM_DBEAVER_DEPLOYMENT";
    public static final String TABLE_QM_DBEAVER_VERSION = "QM_DBEAVER_VERSION";
    public static final String TABLE_QM_DBEAVER_WORKSPACE = "QM_DBEAVER_WORKSPACE";
    public static final String TABLE_QM_DBEAVER_RUN = "QM_DBEAVER_RUN";
    public static final String TABLE_QM_DATASOURCE = "QM_DATASOURCE";
    public static final String TABLE_QM_CONNECTION = "QM_CONNECTION";
    public static final String TABLE_QM_EVENT_SOURCE = "QM_EVENT_SOURCE";
    public static final String TABLE_QM_EVENT = "QM_EVENT";
    public static final String TABLE_QM_QUERY = "QM_QUERY";
    public static final String TABLE_QM_QUERY_FILTER = "QM_QUERY_FILTER";
    public static final String TABLE_QM_STATEMENT = "QM_STATEMENT";

    public static final String DDL_PATH_SCHEMA = "ddl/qm_schema.sql";
    /**
     * Ends with an underscore, so it is a path prefix rather than a complete resource path like
     * DDL_PATH_SCHEMA.
     */
    public static final String DDL_PATH_SCHEMA_UPDATE = "ddl/qm_schema_update_";

    public static final int QM_SCHEMA_OBSOLETE = 3;
    public static final int QM_SCHEMA_VERSION = 5;

}
