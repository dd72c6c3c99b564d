/*
 * Shared constants for the Mongo plugin: the driver bundle name, value-kind codes, database and
 * collection names, connection option keys and JavaScript word lists. MongoDataSourceProvider uses
 * the option keys as the ids of its property descriptors, grouped under the Connection and
 * Heartbeat category labels. MongoUtils returns the value-kind codes from resolveValueType and
 * writes and reads AUTH_TOKEN_DIV in the login, mechanism and password token.
 */
package com.renranex.dbeaver.ent.mongodb;

public class MongoConstants
{

    public static final String DRIVER_BUNDLE_NAME = "org.mongodb.mongo-java-driver";

    public static final String CAT_OPTIONS = "Options";
    public static final String CAT_STATS = "Stats";

    public static final String NONE_MECHANISM = "NONE";

    /**
     * Codes returned by MongoUtils.resolveValueType: TYPE_OBJECT is its fallback for any value no
     * other check matches, and TYPE_OBJECT_ID is not among the codes it returns.
     */
    public static final int TYPE_OBJECT_ID			= 1;
    public static final int TYPE_DOCUMENT			= 2;
    public static final int TYPE_STRING				= 3;
    public static final int TYPE_NUMBER				= 4;
    public static final int TYPE_BOOLEAN			= 5;
    public static final int TYPE_TIMESTAMP			= 6;
    public static final int TYPE_BINARY				= 7;
    public static final int TYPE_COLLECTION			= 8;
    public static final int TYPE_OBJECT				= 9;


    // Separator between the parts of a saved auth token
    public static final String AUTH_TOKEN_DIV = "|";

    /**
     * Mongo's primary key field; string values for it that are ObjectId texts are turned into
     * ObjectId when writing values and when building filters.
     */
    public static final String ATTR_ID = "_id";
    /**
     * DEFAULT_DATABASE_NAME holds the same text as SYSTEM_DB_LOCAL, and ADMIN_DATABASE_NAME the
     * same text as SYSTEM_DB_ADMIN, so changing one of a pair does not change the other.
     */
    public static final String DEFAULT_DATABASE_NAME = "local";
    public static final String ADMIN_DATABASE_NAME = "admin";

    public static final String COL_NAME_INPROG = "$cmd.sys.inprog";

    public static final String PROP_MECHANISM = "@dbeaver-mongo-cred-mechanism@";
    public static final String PROP_AUTH = "@dbeaver-auth@";

    public static final String PROP_CATEGORY_CONNECTION = "Connection";
    public static final String PROP_CATEGORY_HEARTBEAT = "Heartbeat";

    /**
     * Each key is a descriptor id in MongoDataSourceProvider.getConnectionProperties. These six go
     * under the Connection category, and the provider describes the timeouts and wait time there
     * in milliseconds.
     */
    public static final String PROP_CONNECT_TIMEOUT = "connectTimeout";
    public static final String PROP_SOCKET_TIMEOUT = "socketTimeout";
    public static final String PROP_SOCKET_KEEP_ALIVE = "socketKeepAlive";
    public static final String PROP_MAX_CONNECTION_IDLE_TIME = "maxConnectionIdleTime";
    public static final String PROP_MAX_CONNECTION_LIFE_TIME = "maxConnectionLifeTime";
    public static final String PROP_MAX_WAIT_TIME = "maxWaitTime";

    /**
     * The provider declares the first three heartbeat keys under the Heartbeat category, and
     * minHeartbeatFrequency has no descriptor there.
     */
    public static final String PROP_HEARTBEAT_CONNECT_TIMEOUT = "heartbeatConnectTimeout";
    public static final String PROP_HEARTBEAT_SOCKET_TIMEOUT = "heartbeatSocketTimeout";
    public static final String PROP_HEARTBEAT_FREQUENCY = "heartbeatFrequency";
    public static final String PROP_MIN_HEARTBEAT_FREQUENCY = "minHeartbeatFrequency";



    public static final String SYSTEM_DB_ADMIN = "admin";
    public static final String SYSTEM_DB_LOCAL = "local";

    public static final String SYSTEM_COL_JS = "system.js";
    public static final String SYSTEM_COL_USERS = "system.users";
    public static final String SYSTEM_COL_ROLES = "system.roles";

    /**
     * Every entry is upper case, so text compared with this list has to be in upper case too for a
     * match.
     */
    public static final String[] JS_KEYWORDS = {
        "ABSTRACT",
        "ARGUMENTS",
        "BREAK",
        "CASE",
        "CATCH",
        "CLASS",
        "CONST",
        "CONTINUE",
        "DEFAULT",
        "DO",
        "ELSE",
        "EVAL",
        "FALSE",
        "FINALLY",
        "FOR",
        "FUNCTION",
        "GOTO",
        "IF",
        "IN",
        "INSTANCEOF",
        "INTERFACE",
        "LET",
        "NATIVE",
        "NEW",
        "NULL",
        "PACKAGE",
        "PRIVATE",
        "PROTECTED",
        "PUBLIC",
        "RETURN",
        "STATIC",
        "SUPER",
        "SWITCH",
        "THIS",
        "THROW",
        "THROWS",
        "TRANSIENT",
        "TRUE",
        "TRY",
        "TYPEOF",
        "VAR",
        "VOLATILE",
        "WHILE",
    };

    /**
     * Upper-case type names in the same form as JS_KEYWORDS.
     */
    public static final String[] JS_TYPES = {
        "BOOLEAN",
        "BYTE",
        "CHAR",
        "DOUBLE",
        "FLOAT",
        "INT",
        "LONG",
        "SHORT",
        "VOID"
    };

    public static final String DOCUMENT_ATTR_NAME = "document";

}
