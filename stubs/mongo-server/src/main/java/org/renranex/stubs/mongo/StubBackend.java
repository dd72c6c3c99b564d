// Stand-in for a MongoDB server (tests and manual runs): mongo-java-server's in-memory backend plus
// what the MongoDB plug-in sends and it lacks: $eval, mapReduce, the $cmd.sys.inprog listing with
// $cmd.sys.killop / killOp, and reads and writes of system.users and system.js.
package org.renranex.stubs.mongo;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import de.bwaldvogel.mongo.MongoCollection;
import de.bwaldvogel.mongo.MongoDatabase;
import de.bwaldvogel.mongo.backend.ArrayFilters;
import de.bwaldvogel.mongo.backend.QueryParameters;
import de.bwaldvogel.mongo.backend.QueryResult;
import de.bwaldvogel.mongo.backend.Utils;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import de.bwaldvogel.mongo.bson.Document;
import de.bwaldvogel.mongo.bson.ObjectId;
import de.bwaldvogel.mongo.exception.MongoServerError;
import de.bwaldvogel.mongo.exception.MongoServerException;
import de.bwaldvogel.mongo.exception.NoSuchCommandException;
import de.bwaldvogel.mongo.wire.message.MongoQuery;
import io.netty.channel.Channel;

public class StubBackend extends MemoryBackend {

    private static final String ADMIN = "admin";
    private static final String INPROG = "$cmd.sys.inprog";
    private static final String KILLOP = "$cmd.sys.killop";

    private final CurrentOps currentOps = new CurrentOps();
    private final JavaScript javaScript = new JavaScript(this, currentOps);

    /**
     * As mongod does, records the start in local.startup_log and the feature compatibility version in
     * admin.system.version: "local" and "admin" are there from the start.
     */
    public StubBackend() {
        long started = System.currentTimeMillis();
        Document startup = new Document("_id", "127.0.0.1-" + started).append("hostname", "127.0.0.1")
            .append("startTime", Instant.ofEpochMilli(started)).append("pid", ProcessHandle.current().pid());
        resolveDatabase("local").createCollectionOrThrowIfExists("startup_log").addDocument(startup);
        // The feature compatibility version is always "5.0" here, unlike mongod, which stores the
        // version it runs with.
        resolveDatabase("admin").createCollectionOrThrowIfExists("system.version")
            .addDocument(new Document("_id", "featureCompatibilityVersion").append("version", "5.0"));
    }

    /** Every command of every connection passes here: it is listed as running until it returns. */
    @Override
    public Document handleCommand(Channel channel, String databaseName, String command, Document query) {
        CurrentOps.Op op = currentOps.begin(channel, databaseName, command, query);
        try {
            return execute(channel, databaseName, command, query);
        } finally {
            currentOps.end(op);
        }
    }

    /** Runs a command without listing it: also used by the scripts for their server calls. */
    Document execute(Channel channel, String databaseName, String command, Document query) {
        String lower = command.toLowerCase(Locale.ROOT);
        Object target = query.get(command);
        if (lower.equals("$eval") || lower.equals("eval")) {
            return javaScript.eval(channel, databaseName, query);
        }
        if (lower.equals("mapreduce")) {
            return javaScript.mapReduce(channel, databaseName, query);
        }
        if (lower.equals("killop")) {
            return killOp(query.get("op"));
        }
        if (lower.equals("find") && INPROG.equals(target)) {
            Document inprog = new Document("inprog", currentOps.list(filter(query)));
            return cursorResponse(databaseName + "." + INPROG, List.of(inprog));
        }
        if (lower.equals("find") && KILLOP.equals(target)) {
            Document killed = killOp(filter(query).get("op"));
            killed.remove("ok");
            return cursorResponse(databaseName + "." + KILLOP, List.of(killed));
        }
        if ((lower.equals("insert") || lower.equals("update") || lower.equals("delete"))
            && ("system.users".equals(target) || "system.js".equals(target))) {
            return writeSystemCollection(databaseName, lower, (String) target, query);
        }
        if (databaseName.equals(ADMIN)) {
            // mongo-java-server answers only a few commands on "admin"; the others (find on
            // system.users, insert, listCollections, ...) go to the admin database like any other
            try {
                return super.handleCommand(channel, databaseName, command, query);
            } catch (NoSuchCommandException e) {
                return resolveDatabase(ADMIN).handleCommand(channel, command, query, this::resolveDatabase, oplog);
            }
        }
        return super.handleCommand(channel, databaseName, command, query);
    }

    /** The legacy OP_QUERY form of the listing (queries on "$cmd.sys.inprog"). */
    @Override
    public Collection<Document> getCurrentOperations(MongoQuery query) {
        CurrentOps.Op op = currentOps.begin(query.getChannel(), query.getDatabaseName(), "find", new Document("find", INPROG));
        try {
            return currentOps.list(query.getQuery());
        } finally {
            currentOps.end(op);
        }
    }

    /** Legacy OP_QUERY reads are listed as running too. */
    @Override
    public QueryResult handleQuery(MongoQuery query) {
        String collectionName = query.getCollectionName();
        CurrentOps.Op op = currentOps.begin(query.getChannel(), query.getDatabaseName(), "find", new Document("find", collectionName));
        try {
            return super.handleQuery(query);
        } finally {
            currentOps.end(op);
        }
    }

    @Override
    public void handleClose(Channel channel) {
        currentOps.closed(channel);
        super.handleClose(channel);
    }

    /** Documents of a collection matching a filter, sorted and limited as asked (limit 0: all). */
    List<Document> query(String databaseName, String collectionName, Document filter, Document sort, int limit) {
        MongoCollection<?> collection = resolveDatabase(databaseName).resolveCollection(collectionName, false);
        if (collection == null) {
            return new ArrayList<>();
        }
        Document selector = new Document("$query", filter != null ? filter : new Document());
        if (sort != null) {
            selector.put("$orderby", sort);
        }
        return collection.handleQuery(new QueryParameters(selector, 0, limit)).collectDocuments();
    }

    private Document killOp(Object op) {
        int opid;
        if (op instanceof Number) {
            opid = ((Number) op).intValue();
        } else if (op instanceof String) {
            String text = (String) op;
            opid = Integer.parseInt(text.substring(text.lastIndexOf(':') + 1).trim());
        } else {
            throw new MongoServerError(2, "BadValue", "Did not provide \"op\" field");
        }
        currentOps.kill(opid);
        Document response = new Document("info", "attempting to kill op");
        Utils.markOkay(response);
        return response;
    }

    /**
     * Writes to system.users and system.js, which mongo-java-server refuses: straight into the
     * collection, created on first use, with the replies of the insert/update/delete commands.
     */
    private Document writeSystemCollection(String databaseName, String command, String collectionName, Document query) {
        MongoDatabase database = resolveDatabase(databaseName);
        MongoCollection<?> collection;
        synchronized (this) {
            collection = database.resolveCollection(collectionName, false);
            if (collection == null) {
                collection = database.createCollectionOrThrowIfExists(collectionName);
            }
        }
        Document response = new Document();
        List<Document> writeErrors = new ArrayList<>();
        int n = 0;
        if (command.equals("insert")) {
            @SuppressWarnings("unchecked")
            List<Document> documents = (List<Document>) query.get("documents");
            for (Document document : documents) {
                if (!document.containsKey("_id")) {
                    document.put("_id", new ObjectId());
                }
            }
            boolean ordered = !Boolean.FALSE.equals(query.get("ordered"));
            writeErrors.addAll(collection.insertDocuments(documents, ordered));
            n = documents.size() - writeErrors.size();
        } else if (command.equals("update")) {
            int modified = 0;
            List<Document> upserted = new ArrayList<>();
            @SuppressWarnings("unchecked")
            List<Document> updates = (List<Document>) query.get("updates");
            for (int i = 0; i < updates.size(); i++) {
                Document update = updates.get(i);
                try {
                    // The arrayFilters of each update statement are ignored here, since
                    // ArrayFilters.empty() is always passed, unlike MongoDB, which applies them to
                    // the positional operators of the update.
                    Document result = collection.updateDocuments((Document) update.get("q"), (Document) update.get("u"),
                        ArrayFilters.empty(), Utils.isTrue(update.get("multi")), Utils.isTrue(update.get("upsert")), oplog);
                    n += ((Number) result.get("n")).intValue();
                    modified += ((Number) result.get("nModified")).intValue();
                    if (result.containsKey("upserted")) {
                        upserted.add(new Document("index", i).append("_id", result.get("upserted")));
                        n++;
                    }
                } catch (MongoServerException e) {
                    writeErrors.add(writeError(i, e));
                }
            }
            response.put("nModified", modified);
            if (!upserted.isEmpty()) {
                response.put("upserted", upserted);
            }
        } else {
            @SuppressWarnings("unchecked")
            List<Document> deletes = (List<Document>) query.get("deletes");
            for (Document delete : deletes) {
                n += collection.deleteDocuments((Document) delete.get("q"), ((Number) delete.get("limit")).intValue(), oplog);
            }
        }
        response.put("n", n);
        if (!writeErrors.isEmpty()) {
            response.put("writeErrors", writeErrors);
        }
        Utils.markOkay(response);
        return response;
    }

    private static Document writeError(int index, MongoServerException e) {
        Document error = new Document("index", index).append("errmsg", e.getMessageWithoutErrorCode());
        error.put("code", e instanceof MongoServerError ? ((MongoServerError) e).getCode() : 1);
        return error;
    }

    private static Document filter(Document findCommand) {
        Object filter = findCommand.get("filter");
        return filter instanceof Document ? (Document) filter : new Document();
    }

    private static Document cursorResponse(String ns, List<Document> firstBatch) {
        Document cursor = new Document("id", 0L).append("ns", ns).append("firstBatch", firstBatch);
        Document response = new Document("cursor", cursor);
        Utils.markOkay(response);
        return response;
    }
}
