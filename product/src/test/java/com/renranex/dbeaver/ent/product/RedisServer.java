/*
 * Reserves a free port by opening a ServerSocket on port 0 and closing it, then starts
 * redis-server on that port on the loopback address, in a temporary folder with its output in
 * redis.log. It polls until the server accepts a connection. cli runs redis-cli against a numbered
 * database, and close stops the server.
 */
package com.renranex.dbeaver.ent.product;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

/** Debian's redis-server, started on a free local port in a fresh folder, for the tests. */
final class RedisServer implements AutoCloseable {

    final int port;
    private final Process process;

    RedisServer() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        Path dir = Files.createTempDirectory("redis");
        // --save with an empty value turns off snapshots to disk.
        process = new ProcessBuilder("redis-server", "--port", String.valueOf(port), "--bind", "127.0.0.1", "--dir", dir.toString(), "--save", "")
            .redirectErrorStream(true).redirectOutput(dir.resolve("redis.log").toFile()).start();
        // At most 100 tries 100 ms apart, about ten seconds, before giving up.
        for (int i = 0; i < 100; i++) {
            try (Socket s = new Socket("127.0.0.1", port)) {
                return;
            } catch (IOException e) {
                Thread.sleep(100);
            }
        }
        throw new IOException("redis-server did not start on port " + port);
    }

    /** Runs redis-cli with the given arguments on the given database. */
    void cli(int database, String... args) throws Exception {
        // Five fixed entries come first, then the arguments; for example, cli(1, "set", "k", "v")
        // runs redis-cli -p port -n 1 set k v.
        String[] cmd = new String[args.length + 5];
        System.arraycopy(new String[] {"redis-cli", "-p", String.valueOf(port), "-n", String.valueOf(database)}, 0, cmd, 0, 5);
        System.arraycopy(args, 0, cmd, 5, args.length);
        Process cli = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        // Reading the output to its end keeps the child from blocking on a full pipe.
        cli.getInputStream().readAllBytes();
        cli.waitFor(10, TimeUnit.SECONDS);
    }

    @Override
    public void close() throws Exception {
        process.destroy();
        process.waitFor(10, TimeUnit.SECONDS);
    }
}
