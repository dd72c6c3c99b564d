// Stand-in for a MongoDB server (tests and manual runs): starts mongo-java-server's in-memory server
// with the few additions of StubBackend, on 127.0.0.1 at the port given (0 picks a free one).
package org.renranex.stubs.mongo;

import java.net.InetSocketAddress;

import de.bwaldvogel.mongo.MongoServer;

public final class MongoServerMain {

    /**
     * Every command runs on the event-loop thread of its connection, so a long operation ($eval,
     * mapReduce) holds up the connections that share that thread. Connections take the threads in
     * turn: with this many, a listing or a killOp sent while an operation runs gets a thread of its
     * own.
     */
    private static final int WORKER_THREADS = 32;

    private MongoServerMain() {
    }

    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 27017;
        MongoServer server = new MongoServer(new StubBackend());
        server.bind(new InetSocketAddress("127.0.0.1", port), 1, WORKER_THREADS);
        Runtime.getRuntime().addShutdownHook(new Thread(server::shutdownNow));
        System.out.println("mongo-server listening on port " + server.getLocalAddress().getPort());
        System.out.flush();
        Thread.currentThread().join();
    }
}
