/*
 * Runs an embedded H2 database stored under a qmdb folder in the metadata folder, opening one
 * direct JDBC connection and also exposing the database over an H2 TCP server. start must run
 * before getConnection returns anything; stop shuts the server first and then closes the
 * connection, after which getConnection returns null.
 */
package com.renranex.dbeaver.ent.qmdb.server;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

import org.h2.Driver;
import org.h2.tools.Server;
import org.renranex.dbeaver.DBException;
import org.renranex.dbeaver.Log;
import org.renranex.dbeaver.utils.GeneralUtils;

public class EmbeddedDatabase {

    private static final Log log = Log.getLog(EmbeddedDatabase.class);

    private Server h2Server;
    private Connection h2Connection;

    public void start() throws DBException {
        File dataFolder = new File(GeneralUtils.getMetadataFolder(), "qmdb");
        // mkdir creates only one directory level, so the metadata folder itself must already
        // exist.
        if (!dataFolder.exists()) {
            if (!dataFolder.mkdir()) {
                throw new DBException("Can't create QM database data folder: " + dataFolder.getAbsolutePath());
            }
        }

        Properties connectProps = new Properties();
        File h2DataFile = new File(dataFolder, "qmdb");
        // H2 derives its database files from this path, e.g. .../qmdb/qmdb.
        String url = "jdbc:h2:" + h2DataFile.getAbsolutePath();
        try {
            // The connection is opened before the server starts, so a failure here leaves no
            // server running.
            h2Connection = new Driver().connect(url, connectProps);
        } catch (SQLException e) {
            throw new DBException("Error openings H2 connection [" + url + "]", e);
        }
        try {
            int h2ServerPort;
            // Ask the OS for a free port, fall back to a fixed one on failure
            try (ServerSocket socket = new ServerSocket(0)) {
                // The probe socket is closed on leaving the try block, which frees the port for
                // the H2 server to bind.
                h2ServerPort = socket.getLocalPort();
            } catch (IOException e) {
                log.warn(e);
                h2ServerPort = 9123;
            }
            h2Server = Server.createTcpServer("-tcpPort", String.valueOf(h2ServerPort));
            h2Server.start();
        } catch (Exception e) {
            throw new DBException("Error starting H2 server", e);
        }
    }

    public void stop() throws DBException {
        if (h2Server != null) {
            h2Server.stop();
        }
        if (h2Connection != null) {
            try {
                h2Connection.close();
            } catch (SQLException e) {
                throw new DBException("Error closing H2 connection", e);
            }
            h2Connection = null;
        }
    }

    public Connection getConnection() {
        // Null before start and after stop.
        return h2Connection;
    }

}
