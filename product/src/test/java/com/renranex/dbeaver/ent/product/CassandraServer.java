/*
 * Takes a free port, makes a temporary folder and runs start.sh with both. close runs stop.sh on
 * the same folder, and script turns a timeout or a non-zero exit into an IOException carrying the
 * script's output.
 */
package com.renranex.dbeaver.ent.product;

import java.io.IOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;

/** The local Cassandra of servers/cassandra, started on a free CQL port in a fresh folder, for the tests. */
final class CassandraServer implements AutoCloseable {

    private static final Path SCRIPTS = Paths.get("..", "servers", "cassandra").toAbsolutePath().normalize();

    final int port;
    private final Path dir;

    CassandraServer() throws Exception {
        // Port 0 lets the system pick a free port; the socket is closed before the server binds
        // it.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        dir = Files.createTempDirectory("cassandra");
        script("start.sh", String.valueOf(port));
    }

    private void script(String name, String... args) throws Exception {
        String[] cmd = new String[args.length + 2];
        cmd[0] = SCRIPTS.resolve(name).toString();
        cmd[1] = dir.toString();
        System.arraycopy(args, 0, cmd, 2, args.length);
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // The output has been read to its end by now, and || calls exitValue only after waitFor
        // reports the process ended.
        if (!p.waitFor(180, TimeUnit.SECONDS) || p.exitValue() != 0) {
            throw new IOException(name + " failed:\n" + out);
        }
    }

    @Override
    public void close() throws Exception {
        script("stop.sh");
    }
}
