// Stand-in for a MongoDB server (tests and manual runs): the server's client connections and the
// operation each one runs, for the current-operations listing ($cmd.sys.inprog) and for killOp.
package org.renranex.stubs.mongo;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import de.bwaldvogel.mongo.backend.DefaultQueryMatcher;
import de.bwaldvogel.mongo.backend.Utils;
import de.bwaldvogel.mongo.bson.Document;
import de.bwaldvogel.mongo.exception.MongoServerError;
import io.netty.channel.Channel;

final class CurrentOps {

    /** Commands whose value names the collection they work on. */
    private static final Set<String> COLLECTION_COMMANDS = Set.of(
        "find", "count", "distinct", "aggregate", "insert", "update", "delete", "findandmodify",
        "mapreduce", "collstats", "listindexes", "create", "drop", "createindexes", "dropindexes");

    /** One client connection; its id is given in the order the connections were first seen. */
    static final class Client {
        final int connectionId;
        final Channel channel;
        volatile Op current;
        volatile Op last;
        volatile boolean killed;

        Client(int connectionId, Channel channel) {
            this.connectionId = connectionId;
            this.channel = channel;
        }
    }

    /** One request of a client, from its arrival until its reply. */
    static final class Op {
        final int opid;
        final Client client;
        final String op;
        final String ns;
        final long startNanos = System.nanoTime();

        Op(int opid, Client client, String op, String ns) {
            this.opid = opid;
            this.client = client;
            this.op = op;
            this.ns = ns;
        }
    }

    private final AtomicInteger connectionIds = new AtomicInteger();
    private final AtomicInteger opids = new AtomicInteger();
    private final Map<Channel, Client> clients = new ConcurrentHashMap<>();

    Op begin(Channel channel, String databaseName, String command, Document query) {
        Client client = clients.computeIfAbsent(channel, ch -> new Client(connectionIds.incrementAndGet(), ch));
        if (client.killed) {
            throw interrupted();
        }
        Op op = new Op(opids.incrementAndGet(), client, opType(command), namespace(databaseName, command, query));
        client.current = op;
        return op;
    }

    void end(Op op) {
        Client client = op.client;
        client.last = op;
        if (client.current == op) {
            client.current = null;
        }
    }

    void closed(Channel channel) {
        clients.remove(channel);
    }

    boolean isKilled(Channel channel) {
        Client client = clients.get(channel);
        return client == null || client.killed;
    }

    /** Throws once the operation running on this connection has been killed. */
    void checkNotKilled(Channel channel) {
        if (isKilled(channel)) {
            throw interrupted();
        }
    }

    /**
     * The operations in progress, each entry built from a live connection. With "$all" true the
     * idle connections are listed too (with their last operation's id); the other fields of the
     * filter select entries as a query would.
     */
    List<Document> list(Document filter) {
        Document query = new Document();
        boolean all = false;
        if (filter != null) {
            all = Utils.isTrue(filter.get("$all"));
            query.putAll(filter);
            query.remove("$all");
            // "$ownOps" is dropped without effect here, while mongod then lists only the caller's
            // own operations.
            query.remove("$ownOps");
        }
        List<Client> sorted = new ArrayList<>(clients.values());
        sorted.sort(Comparator.comparingInt(c -> c.connectionId));
        DefaultQueryMatcher matcher = new DefaultQueryMatcher();
        List<Document> result = new ArrayList<>();
        for (Client client : sorted) {
            // With "$all", mongod also lists its internal system operations, but this stub lists
            // client connections only.
            if (client.killed || !client.channel.isActive()) {
                continue;
            }
            Op current = client.current;
            if (current == null && !all) {
                continue;
            }
            Document entry = describe(client, current);
            if (entry != null && matcher.matches(entry, query)) {
                result.add(entry);
            }
        }
        return result;
    }

    private static Document describe(Client client, Op current) {
        Op op = current != null ? current : client.last;
        if (op == null) {
            return null;
        }
        Document entry = new Document();
        entry.put("desc", "conn" + client.connectionId);
        entry.put("connectionId", client.connectionId);
        entry.put("client", address(client.channel));
        entry.put("opid", op.opid);
        entry.put("active", current != null);
        if (current != null) {
            long micros = (System.nanoTime() - current.startNanos) / 1000;
            entry.put("op", current.op);
            entry.put("ns", current.ns);
            entry.put("secs_running", (int) (micros / 1_000_000));
            entry.put("microsecs_running", micros);
        } else {
            entry.put("op", "none");
            entry.put("ns", "");
        }
        return entry;
    }

    /**
     * Ends the operation listed with this id: the connection that runs it (or, for an idle one,
     * ran it last) is marked killed, so its running script stops at its next server call, and is
     * closed. Returns whether such an operation was found.
     */
    boolean kill(int opid) {
        for (Client client : clients.values()) {
            Op current = client.current;
            Op shown = current != null ? current : client.last;
            if (!client.killed && shown != null && shown.opid == opid) {
                client.killed = true;
                // Closing the whole connection goes beyond mongod, whose killOp ends only the
                // operation and leaves the connection open.
                client.channel.close();
                return true;
            }
        }
        return false;
    }

    private static String opType(String command) {
        switch (command.toLowerCase(Locale.ROOT)) {
            case "find":
                return "query";
            case "insert":
                return "insert";
            case "update":
                return "update";
            case "delete":
                return "remove";
            case "getmore":
                return "getmore";
            default:
                return "command";
        }
    }

    private static String namespace(String databaseName, String command, Document query) {
        String lower = command.toLowerCase(Locale.ROOT);
        if (COLLECTION_COMMANDS.contains(lower) && query.get(command) instanceof String) {
            return databaseName + "." + query.get(command);
        }
        if (lower.equals("getmore") && query.get("collection") instanceof String) {
            return databaseName + "." + query.get("collection");
        }
        return databaseName + ".$cmd";
    }

    private static String address(Channel channel) {
        if (channel.remoteAddress() instanceof InetSocketAddress) {
            InetSocketAddress remote = (InetSocketAddress) channel.remoteAddress();
            return remote.getAddress().getHostAddress() + ":" + remote.getPort();
        }
        return String.valueOf(channel.remoteAddress());
    }

    static MongoServerError interrupted() {
        return new MongoServerError(11601, "Interrupted", "operation was interrupted");
    }
}
