/*
 * Plugs Mongo into the host platform as a data source provider. Creating an instance attaches a
 * handler to the "org.mongodb" java.util.logging logger, and that handler sends each driver record
 * to the application log at debug level. openDataSource creates one MongoDataSource for each
 * container. getConnectionProperties declares the optional driver settings, and getConnectionURL
 * builds a URL text from host, port and database.
 */
package com.renranex.dbeaver.ent.mongodb;

import com.renranex.dbeaver.ent.mongodb.model.MongoDataSource;

import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.renranex.code.NotNull;
import org.renranex.dbeaver.DBException;
import org.renranex.dbeaver.Log;
import org.renranex.dbeaver.model.DBPApplication;
import org.renranex.dbeaver.model.DBPDataSource;
import org.renranex.dbeaver.model.DBPDataSourceContainer;
import org.renranex.dbeaver.model.DBPDataSourceProvider;
import org.renranex.dbeaver.model.DBPPropertyDescriptor;
import org.renranex.dbeaver.model.connection.DBPConnectionConfiguration;
import org.renranex.dbeaver.model.connection.DBPDriver;
import org.renranex.dbeaver.model.impl.PropertyDescriptor;
import org.renranex.dbeaver.model.runtime.DBRProgressMonitor;

public class MongoDataSourceProvider implements DBPDataSourceProvider {

    private static final Log log = Log.getLog(MongoDataSourceProvider.class);

    public MongoDataSourceProvider() {
        // The "org.mongodb" logger is shared, so each new provider instance adds one more handler
        // to it.
        Logger mongoLogger = Logger.getLogger( "org.mongodb" );

        // Forward Mongo driver logging to the application log
        mongoLogger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                // Only the level name and the raw message text are written, so a record's
                // parameters are not substituted into the message and its thrown exception is not
                // logged.
                log.debug("MONGO " + record.getLevel().getName() + ": " + record.getMessage());
            }

            // flush and close have nothing to do because publish writes each record straight to
            // the application log and keeps no buffer or resource.
            @Override
            public void flush() {

            }

            @Override
            public void close() throws SecurityException {

            }
        });
    }

    @Override
    public void init(@NotNull DBPApplication application) {

    }

    @Override
    public long getFeatures() {
        return 2L;
    }

    @NotNull
    @Override
    public DBPDataSource openDataSource(@NotNull DBRProgressMonitor monitor, @NotNull DBPDataSourceContainer container) throws DBException
    {
        // Any DBException thrown by the MongoDataSource constructor goes straight to the caller,
        // and no data source is returned in that case.
        return new MongoDataSource(monitor, container);
    }

    @Override
    public DBPPropertyDescriptor[] getConnectionProperties(DBRProgressMonitor monitor, DBPDriver driver, DBPConnectionConfiguration configuration) throws DBException {
        // A new array of nine descriptors is built on each call: six under Connection and three
        // under Heartbeat. It ignores monitor, driver and configuration, so every connection is
        // offered the same options. The value types are Long for the timeouts and times, Boolean
        // for keep-alive and Integer for heartbeat frequency.
        return new DBPPropertyDescriptor[] {
            // Optional Connection properties
            new PropertyDescriptor(
                    MongoConstants.PROP_CATEGORY_CONNECTION,
                    MongoConstants.PROP_CONNECT_TIMEOUT,
                    "Connect Timeout",
                    "The connection timeout in milliseconds.",
                    Long.class, false, null, null, true),

            new PropertyDescriptor(
                    MongoConstants.PROP_CATEGORY_CONNECTION,
                    MongoConstants.PROP_SOCKET_TIMEOUT,
                    "Socket Timeout",
                    "The socket timeout in milliseconds.",
                    Long.class, false, null, null, true),

            new PropertyDescriptor(
                    MongoConstants.PROP_CATEGORY_CONNECTION,
                    MongoConstants.PROP_SOCKET_KEEP_ALIVE,
                    "Socket Keep Alive",
                    "This flag controls the socket keep alive feature that keeps a connection alive through firewalls.",
                    Boolean.class, false, null, null, true),

            new PropertyDescriptor(
                    MongoConstants.PROP_CATEGORY_CONNECTION,
                    MongoConstants.PROP_MAX_CONNECTION_IDLE_TIME,
                    "Max Connection Idle Time",
                    "The maximum idle time of a pooled connection.",
                    Long.class, false, null, null, true),

            new PropertyDescriptor(
                    MongoConstants.PROP_CATEGORY_CONNECTION,
                    MongoConstants.PROP_MAX_CONNECTION_LIFE_TIME,
                    "Max Connection Life Time",
                    "The maximum life time of a pooled connection.",
                    Long.class, false, null, null, true),

            new PropertyDescriptor(
                    MongoConstants.PROP_CATEGORY_CONNECTION,
                    MongoConstants.PROP_MAX_WAIT_TIME,
                    "Max Wait Time",
                    "The maximum wait time in milliseconds that a thread may wait for a connection to become available.",
                    Long.class, false, null, null, true),


            new PropertyDescriptor(
                    MongoConstants.PROP_CATEGORY_HEARTBEAT,
                    MongoConstants.PROP_HEARTBEAT_CONNECT_TIMEOUT,
                    "Heartbeat Connect Timeout",
                    "The connect timeout for connections used for the cluster heartbeat.",
                   Long.class, false, null, null, true),

            new PropertyDescriptor(
                    MongoConstants.PROP_CATEGORY_HEARTBEAT,
                    MongoConstants.PROP_HEARTBEAT_SOCKET_TIMEOUT,
                    "Heartbeat Socket Timeout",
                    "The socket timeout for connections used for the cluster heartbeat.",
                    Long.class, false, null, null, true),

            new PropertyDescriptor(
                    MongoConstants.PROP_CATEGORY_HEARTBEAT,
                    MongoConstants.PROP_HEARTBEAT_FREQUENCY,
                    "Heartbeat Frequency",
                    "The heartbeat frequency.",
                    Integer.class, false, null, null, true)
        };
    }

    @Override
    public String getConnectionURL(DBPDriver driver, DBPConnectionConfiguration configuration)
    {
        return "mongo://"+ configuration.getHostName() + ":" + configuration.getHostPort() + "/" + configuration.getDatabaseName();
    }
}
