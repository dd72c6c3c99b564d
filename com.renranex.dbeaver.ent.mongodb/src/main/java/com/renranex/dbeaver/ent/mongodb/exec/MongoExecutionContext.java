/*
 * Owns the MongoClient for one execution context of a data source. connect sets autocommit, builds
 * the client through reconnect and then bootstraps the context. invalidateContext rebuilds the
 * client and refreshes the data source. reconnect reads the host, port, numbered auth entries and
 * optional timeouts from the connection configuration, creates a client for the first seed
 * address, and pings the selected database with buildInfo, so a bad setting fails here. The client
 * field is shared: reconnect replaces it, and close clears it while holding the lock on this.
 */
package com.renranex.dbeaver.ent.mongodb.exec;

import com.renranex.dbeaver.ent.mongodb.MongoConstants;
import com.renranex.dbeaver.ent.mongodb.MongoUtils;
import com.renranex.dbeaver.ent.mongodb.model.MongoDataSource;
import com.mongodb.MongoClient;
import com.mongodb.MongoClientOptions;
import com.mongodb.MongoCredential;
import com.mongodb.ServerAddress;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;
import org.renranex.code.NotNull;
import org.renranex.code.Nullable;
import org.renranex.dbeaver.DBException;
import org.renranex.dbeaver.Log;
import org.renranex.dbeaver.core.DBeaverCore;
import org.renranex.dbeaver.model.connection.DBPConnectionConfiguration;
import org.renranex.dbeaver.model.exec.DBCException;
import org.renranex.dbeaver.model.exec.DBCExecutionContext;
import org.renranex.dbeaver.model.exec.DBCExecutionPurpose;
import org.renranex.dbeaver.model.exec.DBExecUtils;
import org.renranex.dbeaver.model.impl.AbstractExecutionContext;
import org.renranex.dbeaver.model.runtime.DBRProgressMonitor;
import org.renranex.utils.CommonUtils;

/**
 * Mongo execution context.
 * <p/>
 * Wraps Mongo client
 */
public class MongoExecutionContext extends AbstractExecutionContext<MongoDataSource> {

    private static final Log log = Log.getLog(MongoExecutionContext.class);

    /**
     * Set to true in connect and passed to the context bootstrap.
     */
    private boolean autoCommitState;
    /**
     * Null before connect, after close, and after a failed reconnect.
     */
    private MongoClient client;

    public MongoExecutionContext(MongoDataSource dataSource, String purpose)
    {
        super(dataSource, purpose);
    }

    public MongoClient getClient() {
        return client;
    }

    @Override
    public void connect(DBRProgressMonitor monitor)
            throws DBCException
    {
        // No transaction and no isolation level are requested.
        connect(monitor, null, null);
    }

    @Override
    public void connect(DBRProgressMonitor monitor, Boolean startTransaction, @Nullable Integer defaultIsolationLevel)
        throws DBCException
    {
        // Start and finish bracket the initiation; the finally block makes sure finish runs even
        // when reconnect fails.
        DBExecUtils.startContextInitiation(this);
        try {
            autoCommitState = true;

            monitor.subTask("Open cluster session");
            reconnect();

            super.initContextBootstrap(monitor, autoCommitState);

        } catch (Exception ex) {
            // Any failure is rethrown as a DBCException tied to this data source.
            throw new DBCException(ex, dataSource);
        } finally {
            DBExecUtils.finishContextInitiation(this);
        }
    }

    @NotNull
    @Override
    public MongoSession openSession(@NotNull DBRProgressMonitor monitor, @NotNull DBCExecutionPurpose purpose, @NotNull String taskTitle) {
        return new MongoSession(monitor, purpose, taskTitle, this);
    }

    @Override
    public void isContextAlive(DBRProgressMonitor monitor) throws DBException
    {
        // Nothing to do
    }

    @Override
    public boolean isConnected()
    {
        // Connection state is not checked
        return true;
    }

    @NotNull
    @Override
    public DBCExecutionContext.InvalidateResult invalidateContext(@NotNull DBRProgressMonitor monitor) throws DBException {
        // The client is rebuilt and pinged before the data source refresh runs.
        reconnect();
        dataSource.refreshObject(monitor);
        return DBCExecutionContext.InvalidateResult.RECONNECTED;
    }

    @Override
    public void close() {
        // Holding the lock on this makes closing and clearing the client a single step with
        // respect to other callers of close.
        synchronized (this) {
            if (client != null) {
                client.close();
                client = null;
            }
            super.closeContext();
        }
    }

    public void reconnect() throws DBException {
        // The previous client is closed before the new one is built, so its pool is released.
        if (client != null) {
            client.close();
            client = null;
        }
        DBPConnectionConfiguration cfg = dataSource.getContainer().getActualConnectionConfiguration();

        String mongoHost = cfg.getHostName();
        String mongoPort = cfg.getHostPort();
        String selDB = dataSource.getSelectedDatabase();
        try {
            List<ServerAddress> seeds = new ArrayList<>();
            // A missing or non-numeric port makes Integer.parseInt throw NumberFormatException,
            // which the catch below reports as a connection error.
            seeds.add(new ServerAddress(mongoHost, Integer.parseInt(mongoPort)));
            String credenialsMechanism = (String) cfg.getProperty(MongoConstants.PROP_MECHANISM);
            if (credenialsMechanism == null) {
                // With no mechanism configured, NONE applies and every auth entry is skipped.
                credenialsMechanism = MongoConstants.NONE_MECHANISM;
            }
            List<MongoCredential> credentials = new ArrayList<>();
            // Auth entries are numbered properties read from 0 upward until the first missing one.
            // For example, with entries 0 and 2 only entry 0 is read.
            for (int authNum = 0;; authNum++) {
                String authInfo = (String) cfg.getProperty(MongoConstants.PROP_AUTH + authNum);
                if (authInfo == null) {
                    break;
                }
                // The parts are used in the order user name, auth source, password.
                String[] autParams = MongoUtils.extractauthInfo(authInfo);
                String userName = autParams[0];
                String authSource = autParams[1];
                String password = autParams[2];

                // An entry with an empty user name, or any entry under the NONE mechanism, adds no
                // credential.
                if (CommonUtils.isEmpty(userName) || MongoConstants.NONE_MECHANISM.equals(credenialsMechanism)) {
                    // No auth info
                    continue;
                }
                MongoCredential credential = null;
                // An empty password is passed as null. GSSAPI and X.509 take only the user name,
                // and an unrecognized mechanism leaves credential null, so nothing is added.
                if (credenialsMechanism.equals(MongoCredential.PLAIN_MECHANISM)) {
                    credential = MongoCredential.createPlainCredential(userName, authSource,
                        CommonUtils.isEmpty(password) ? null : password.toCharArray());
                } else if (credenialsMechanism.equals(MongoCredential.GSSAPI_MECHANISM)) {
                    credential = MongoCredential.createGSSAPICredential(userName);
                } else if (credenialsMechanism.equals(MongoCredential.MONGODB_CR_MECHANISM)) {
                    credential = MongoCredential.createMongoCRCredential(userName, authSource,
                        CommonUtils.isEmpty(password) ? null : password.toCharArray());
                } else if (credenialsMechanism.equals(MongoCredential.SCRAM_SHA_1_MECHANISM)) {
                    credential = MongoCredential.createScramSha1Credential(userName, authSource,
                        CommonUtils.isEmpty(password) ? null : password.toCharArray());
                } else if (credenialsMechanism.equals(MongoCredential.MONGODB_X509_MECHANISM)) {
                    credential = MongoCredential.createMongoX509Credential(userName);
                }
                if (credential != null) {
                    credentials.add(credential);
                }
            }

            // Each optional setting is applied only when its property is present; the others keep
            // the driver's defaults.
            MongoClientOptions.Builder clientConfig = MongoClientOptions.builder()
                .description(DBeaverCore.getProductTitle());
            if (cfg.getProperty(MongoConstants.PROP_CONNECT_TIMEOUT) != null)
                clientConfig.connectTimeout(CommonUtils.toInt(cfg.getProperty(MongoConstants.PROP_CONNECT_TIMEOUT)));
            if (cfg.getProperty(MongoConstants.PROP_SOCKET_TIMEOUT) != null)
                clientConfig.socketTimeout(CommonUtils.toInt(cfg.getProperty(MongoConstants.PROP_SOCKET_TIMEOUT)));
            if (cfg.getProperty(MongoConstants.PROP_SOCKET_KEEP_ALIVE) != null)
                clientConfig.socketKeepAlive(CommonUtils.toBoolean(cfg.getProperty(MongoConstants.PROP_SOCKET_KEEP_ALIVE)));
            if (cfg.getProperty(MongoConstants.PROP_MAX_CONNECTION_IDLE_TIME) != null)
                clientConfig.maxConnectionIdleTime(CommonUtils.toInt(cfg.getProperty(MongoConstants.PROP_MAX_CONNECTION_IDLE_TIME)));
            if (cfg.getProperty(MongoConstants.PROP_MAX_CONNECTION_LIFE_TIME) != null)
                clientConfig.maxConnectionLifeTime(CommonUtils.toInt(cfg.getProperty(MongoConstants.PROP_MAX_CONNECTION_LIFE_TIME)));
            if (cfg.getProperty(MongoConstants.PROP_MAX_WAIT_TIME) != null)
                clientConfig.maxWaitTime(CommonUtils.toInt(cfg.getProperty(MongoConstants.PROP_MAX_WAIT_TIME)));
            if (cfg.getProperty(MongoConstants.PROP_HEARTBEAT_CONNECT_TIMEOUT) != null)
                clientConfig.heartbeatConnectTimeout(CommonUtils.toInt(cfg.getProperty(MongoConstants.PROP_HEARTBEAT_CONNECT_TIMEOUT)));
            if (cfg.getProperty(MongoConstants.PROP_HEARTBEAT_SOCKET_TIMEOUT) != null)
                clientConfig.heartbeatSocketTimeout(CommonUtils.toInt(cfg.getProperty(MongoConstants.PROP_HEARTBEAT_SOCKET_TIMEOUT)));
            if (cfg.getProperty(MongoConstants.PROP_HEARTBEAT_FREQUENCY) != null)
                clientConfig.heartbeatFrequency(CommonUtils.toInt(cfg.getProperty(MongoConstants.PROP_HEARTBEAT_FREQUENCY)));

            MongoClientOptions options = clientConfig.build();
            // Only the first seed is used. The buildInfo command that follows forces a round trip,
            // so unreachable hosts and failed authentication show up during reconnect.
            client = new MongoClient(seeds.get(0), credentials, options);
            // Ping DB
            client.getDatabase(selDB).<Document>runCommand(new Document("buildInfo", 1));
        } catch (Throwable e) {
            // A client made before the failed ping is closed, with its pool and threads.
            if (client != null) {
                client.close();
            }
            client = null;
            // The message names the host and keeps the original exception as the cause.
            throw new DBException("Error connecting to Mongo instance [" + mongoHost + "]", e);
        }
    }

}
