/*
 * Starts a separate Java process that runs a MongoDB-compatible server's main class from a jar and
 * its lib folder, then blocks reading the child's standard output until it prints the port it
 * listens on. Tests connect to that parsed port. If the output ends first, the constructor throws.
 * close stops the child and waits up to ten seconds.
 */
package com.renranex.dbeaver.ent.product;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;

/** The MongoDB server replacement of stubs/mongo-server (built by the reactor), started on a free local port, for the tests. */
final class MongoServer implements AutoCloseable {

    private static final String LISTENING = "mongo-server listening on port ";

    final int port;
    private final Process process;

    MongoServer() throws Exception {
        // Resolved against the basedir property, or against the working folder when it is unset;
        // normalize folds away the ".." step.
        Path target = Paths.get(System.getProperty("basedir", "."), "..", "stubs", "mongo-server", "target").normalize();
        process = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
            "-cp", target.resolve("mongo-server-1.0.0.jar") + File.pathSeparator + target.resolve("lib") + File.separator + "*",
            "org.renranex.stubs.mongo.MongoServerMain", "0")
            .redirectError(ProcessBuilder.Redirect.DISCARD).start();
        // it prints nothing more once listening
        BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
        for (String line = out.readLine(); line != null; line = out.readLine()) {
            if (line.startsWith(LISTENING)) {
                // For example, "mongo-server listening on port 40123" yields 40123; trim drops
                // trailing blanks.
                port = Integer.parseInt(line.substring(LISTENING.length()).trim());
                return;
            }
        }
        throw new IOException("mongo-server did not start from " + target);
    }

    @Override
    public void close() throws Exception {
        process.destroy();
        process.waitFor(10, TimeUnit.SECONDS);
    }
}
