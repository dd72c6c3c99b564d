// Stand-in for a MongoDB server (tests and manual runs): server-side JavaScript with Nashorn, for the
// $eval command (DB.doEval) and the mapReduce command, with a minimal "db" object for the scripts.
package org.renranex.stubs.mongo;

import java.io.PrintWriter;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Function;
import java.util.regex.Pattern;

import javax.script.Bindings;
import javax.script.ScriptEngine;
import javax.script.ScriptException;

import org.openjdk.nashorn.api.scripting.AbstractJSObject;
import org.openjdk.nashorn.api.scripting.JSObject;
import org.openjdk.nashorn.api.scripting.NashornScriptEngineFactory;
import org.openjdk.nashorn.api.scripting.ScriptObjectMirror;

import de.bwaldvogel.mongo.backend.Utils;
import de.bwaldvogel.mongo.backend.ValueComparator;
import de.bwaldvogel.mongo.bson.BsonJavaScript;
import de.bwaldvogel.mongo.bson.Document;
import de.bwaldvogel.mongo.exception.MongoServerError;
import io.netty.channel.Channel;

final class JavaScript {

    private static final Pattern RETURN = Pattern.compile("\\breturn\\b");

    private final StubBackend backend;
    private final CurrentOps currentOps;

    /** Scripts run on threads of their own, so that a killed one can be stopped even inside a plain loop. */
    private final ExecutorService scriptThreads = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "mongo-server-js");
        thread.setDaemon(true);
        return thread;
    });

    /** One engine per script thread (an engine is not for concurrent use), a new global per request. */
    private final ThreadLocal<ScriptEngine> engines = ThreadLocal.withInitial(() -> {
        // no Java access from the scripts, as on a real server; print() goes to stderr, not stdout
        ScriptEngine engine = new NashornScriptEngineFactory().getScriptEngine("--no-java");
        engine.getContext().setWriter(new PrintWriter(System.err, true));
        return engine;
    });

    JavaScript(StubBackend backend, CurrentOps currentOps) {
        this.backend = backend;
        this.currentOps = currentOps;
    }

    /**
     * {$eval: code, args: [...]}: a function is called with the args; other code is run as the body
     * of a function, an expression alone on one line being returned (as mongod does). The reply is
     * {retval: result, ok: 1}.
     */
    Document eval(Channel channel, String databaseName, Document command) {
        return runScript(channel, () -> evalScript(channel, databaseName, command));
    }

    private Document evalScript(Channel channel, String databaseName, Document command) {
        Scope scope = new Scope(channel, databaseName);
        try {
            ScriptObjectMirror function = scope.function(code(command.get(command.keySet().iterator().next())));
            List<Object> args = new ArrayList<>();
            if (command.get("args") instanceof List) {
                for (Object arg : (List<?>) command.get("args")) {
                    args.add(scope.toJs(arg));
                }
            }
            Object result = scope.toJava(function.call(null, args.toArray()));
            currentOps.checkNotKilled(channel);
            Document response = new Document("retval", result);
            Utils.markOkay(response);
            return response;
        } catch (RuntimeException e) {
            throw scriptError(e);
        }
    }

    /**
     * {mapreduce: collection, map, reduce, out, [query, sort, limit, finalize, scope]}: map runs
     * with "this" set to each document and calls emit(key, value); reduce(key, values) folds the
     * values of each key that got more than one. "out" is {inline: 1} (results in the reply), a
     * collection name, or {replace|merge|reduce: name, db: name}.
     */
    Document mapReduce(Channel channel, String databaseName, Document command) {
        return runScript(channel, () -> mapReduceScript(channel, databaseName, command));
    }

    private Document mapReduceScript(Channel channel, String databaseName, Document command) {
        long started = System.nanoTime();
        String collectionName = String.valueOf(command.get(command.keySet().iterator().next()));
        // Unlike MongoDB, where map, reduce and finalize functions cannot reach the database, this
        // scope gives mapReduce scripts the same db object as $eval scripts, so their db calls
        // read and write collections here.
        Scope scope = new Scope(channel, databaseName);
        try {
            if (command.get("scope") instanceof Document) {
                for (Map.Entry<String, Object> entry : ((Document) command.get("scope")).entrySet()) {
                    scope.global.put(entry.getKey(), scope.toJs(entry.getValue()));
                }
            }
            ScriptObjectMirror map = scope.function(code(command.get("map")));
            ScriptObjectMirror reduce = scope.function(code(command.get("reduce")));
            ScriptObjectMirror finalize = command.get("finalize") != null ? scope.function(code(command.get("finalize"))) : null;

            Map<Object, List<Object>> groups = new LinkedHashMap<>();
            Map<Object, Object> keys = new LinkedHashMap<>();
            int[] emits = {0};
            scope.global.put("emit", function(args -> {
                currentOps.checkNotKilled(channel);
                Object key = args.length > 0 ? scope.toJava(args[0]) : null;
                Object canonical = canonical(key);
                keys.putIfAbsent(canonical, key);
                groups.computeIfAbsent(canonical, k -> new ArrayList<>()).add(args.length > 1 ? scope.toJava(args[1]) : null);
                emits[0]++;
                return null;
            }));

            Document filter = command.get("query") instanceof Document ? (Document) command.get("query") : new Document();
            Document sort = command.get("sort") instanceof Document ? (Document) command.get("sort") : null;
            int limit = command.get("limit") instanceof Number ? ((Number) command.get("limit")).intValue() : 0;
            List<Document> input = backend.query(databaseName, collectionName, filter, sort, limit);
            for (Document document : input) {
                currentOps.checkNotKilled(channel);
                map.call(scope.toJs(document));
            }

            int[] reduces = {0};
            List<Document> results = new ArrayList<>();
            for (Map.Entry<Object, List<Object>> group : groups.entrySet()) {
                Object key = keys.get(group.getKey());
                List<Object> values = group.getValue();
                Object value = values.size() == 1 ? values.get(0) : scope.reduce(reduce, key, values, reduces);
                if (finalize != null) {
                    value = scope.toJava(finalize.call(null, scope.toJs(key), scope.toJs(value)));
                }
                results.add(new Document("_id", key).append("value", value));
            }
            Comparator<Object> byKey = ValueComparator.asc();
            results.sort((a, b) -> byKey.compare(a.get("_id"), b.get("_id")));
            currentOps.checkNotKilled(channel);

            Document response = new Document();
            int output = results.size();
            Object out = command.get("out");
            if (out instanceof Document && ((Document) out).containsKey("inline")) {
                response.put("results", results);
            } else {
                String action = "replace";
                String target;
                String targetDatabase = databaseName;
                if (out instanceof Document) {
                    Document outDocument = (Document) out;
                    // Only replace, merge and reduce, plus db, are read from the out document;
                    // other options that MongoDB accepts there, such as nonAtomic or sharded, are
                    // ignored.
                    for (String candidate : List.of("replace", "merge", "reduce")) {
                        if (outDocument.containsKey(candidate)) {
                            action = candidate;
                        }
                    }
                    target = String.valueOf(outDocument.get(action));
                    if (outDocument.get("db") instanceof String) {
                        targetDatabase = (String) outDocument.get("db");
                    }
                } else if (out instanceof String) {
                    target = (String) out;
                } else {
                    throw new MongoServerError(9, "FailedToParse", "'out' has to be a string or an object");
                }
                output = writeOutput(scope, reduce, finalize, action, targetDatabase, target, results, reduces);
                response.put("result", targetDatabase.equals(databaseName) ? target
                    : new Document("db", targetDatabase).append("collection", target));
            }
            response.put("timeMillis", (int) ((System.nanoTime() - started) / 1_000_000));
            response.put("counts", new Document("input", input.size()).append("emit", emits[0])
                .append("reduce", reduces[0]).append("output", output));
            Utils.markOkay(response);
            return response;
        } catch (RuntimeException e) {
            throw scriptError(e);
        }
    }

    /**
     * Runs a script while its connection waits, as mongod does. Once the operation is killed, the
     * script stops at its next server call (db.*, emit); one that makes none (a plain loop) is
     * stopped with Thread.stop, which Java 17 to 19 still have (on later ones it runs to its end).
     */
    private Document runScript(Channel channel, Callable<Document> script) {
        AtomicReference<Thread> runner = new AtomicReference<>();
        Future<Document> future = scriptThreads.submit(() -> {
            runner.set(Thread.currentThread());
            try {
                return script.call();
            } finally {
                runner.set(null);
                if (currentOps.isKilled(channel)) {
                    engines.remove(); // it may have been stopped anywhere: the next script gets a new engine
                }
            }
        });
        while (true) {
            try {
                return future.get(100, TimeUnit.MILLISECONDS);
            } catch (TimeoutException e) {
                if (currentOps.isKilled(channel)) {
                    stop(runner.get());
                    throw CurrentOps.interrupted();
                }
            } catch (ExecutionException e) {
                if (e.getCause() instanceof RuntimeException) {
                    throw (RuntimeException) e.getCause();
                }
                throw new MongoServerError(139, "JSInterpreterFailure", String.valueOf(e.getCause()));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw CurrentOps.interrupted();
            }
        }
    }

    @SuppressWarnings({"deprecation", "removal"})
    private static void stop(Thread thread) {
        if (thread != null) {
            try {
                thread.stop();
            } catch (UnsupportedOperationException e) {
                // Java 20 and later: the script runs on until it ends
            }
        }
    }

    /** Writes mapReduce results to a collection; returns how many documents that collection holds. */
    private int writeOutput(Scope scope, ScriptObjectMirror reduce, ScriptObjectMirror finalize, String action,
                            String databaseName, String collectionName, List<Document> results, int[] reduces) {
        Channel channel = scope.channel;
        if (action.equals("replace")) {
            if (backend.resolveDatabase(databaseName).resolveCollection(collectionName, false) != null) {
                backend.execute(channel, databaseName, "drop", new Document("drop", collectionName));
            }
            if (results.isEmpty()) {
                backend.execute(channel, databaseName, "create", new Document("create", collectionName));
            } else {
                checkWrite(backend.execute(channel, databaseName, "insert",
                    new Document("insert", collectionName).append("documents", new ArrayList<>(results)).append("ordered", true)));
            }
            return results.size();
        }
        for (Document result : results) {
            Document byId = new Document("_id", result.get("_id"));
            if (action.equals("reduce")) {
                List<Document> existing = backend.query(databaseName, collectionName, byId, null, 1);
                if (!existing.isEmpty()) {
                    List<Object> values = new ArrayList<>();
                    values.add(existing.get(0).get("value"));
                    values.add(result.get("value"));
                    Object value = scope.reduce(reduce, result.get("_id"), values, reduces);
                    if (finalize != null) {
                        value = scope.toJava(finalize.call(null, scope.toJs(result.get("_id")), scope.toJs(value)));
                    }
                    result = new Document("_id", result.get("_id")).append("value", value);
                }
            }
            Document update = new Document("q", byId).append("u", result).append("upsert", true).append("multi", false);
            checkWrite(backend.execute(channel, databaseName, "update",
                new Document("update", collectionName).append("updates", List.of(update)).append("ordered", true)));
        }
        return backend.query(databaseName, collectionName, new Document(), null, 0).size();
    }

    private static void checkWrite(Document reply) {
        if (reply.get("writeErrors") instanceof List && !((List<?>) reply.get("writeErrors")).isEmpty()) {
            Document error = (Document) ((List<?>) reply.get("writeErrors")).get(0);
            throw new MongoServerError(((Number) error.get("code")).intValue(), String.valueOf(error.get("errmsg")));
        }
    }

    private static String code(Object value) {
        if (value instanceof BsonJavaScript) {
            return ((BsonJavaScript) value).getCode();
        }
        if (value instanceof String) {
            return (String) value;
        }
        throw new MongoServerError(2, "BadValue", "JavaScript code expected, got " + Utils.describeType(value));
    }

    private static RuntimeException scriptError(RuntimeException e) {
        for (Throwable cause = e; cause != null; cause = cause.getCause()) {
            if (cause instanceof MongoServerError) {
                return (MongoServerError) cause;
            }
        }
        return new MongoServerError(139, "JSInterpreterFailure", String.valueOf(e.getMessage()));
    }

    /** Keys that JavaScript sees as equal group together: numbers compare by value, 1 as 1.0. */
    private static Object canonical(Object key) {
        if (key instanceof Number) {
            return ((Number) key).doubleValue();
        }
        if (key instanceof Map) {
            Map<String, Object> copy = new LinkedHashMap<>();
            ((Map<?, ?>) key).forEach((k, v) -> copy.put(String.valueOf(k), canonical(v)));
            return copy;
        }
        if (key instanceof List) {
            List<Object> copy = new ArrayList<>();
            ((List<?>) key).forEach(v -> copy.add(canonical(v)));
            return copy;
        }
        return key;
    }

    private static JSObject function(Function<Object[], Object> body) {
        return new AbstractJSObject() {
            @Override
            public boolean isFunction() {
                return true;
            }

            @Override
            public Object call(Object thiz, Object... args) {
                return body.apply(args);
            }
        };
    }

    /** The global of one request: its "db", and the conversions between documents and JavaScript values. */
    private final class Scope {
        final Channel channel;
        final String databaseName;
        final ScriptEngine engine = engines.get();
        final Bindings global = engine.createBindings();
        final ScriptObjectMirror objectType;
        final ScriptObjectMirror arrayType;
        final ScriptObjectMirror dateType;

        Scope(Channel channel, String databaseName) {
            this.channel = channel;
            this.databaseName = databaseName;
            objectType = (ScriptObjectMirror) global.get("Object");
            arrayType = (ScriptObjectMirror) global.get("Array");
            dateType = (ScriptObjectMirror) global.get("Date");
            global.put("db", new DbObject(this));
        }

        ScriptObjectMirror function(String code) {
            String trimmed = code.trim();
            String source;
            if (trimmed.startsWith("function")) {
                source = "(" + trimmed + "\n)";
            } else if (trimmed.indexOf('\n') < 0 && !RETURN.matcher(trimmed).find()
                && (trimmed.indexOf(';') < 0 || trimmed.indexOf(';') == trimmed.length() - 1)) {
                source = "(function() { return " + trimmed + "\n})";
            } else {
                source = "(function() { " + trimmed + "\n})";
            }
            try {
                Object function = engine.eval(source, global);
                if (!(function instanceof ScriptObjectMirror) || !((ScriptObjectMirror) function).isFunction()) {
                    throw new MongoServerError(139, "JSInterpreterFailure", "not a function: " + trimmed);
                }
                return (ScriptObjectMirror) function;
            } catch (ScriptException e) {
                throw new MongoServerError(139, "JSInterpreterFailure", "SyntaxError: " + e.getMessage());
            }
        }

        Object reduce(ScriptObjectMirror reduce, Object key, List<Object> values, int[] reduces) {
            currentOps.checkNotKilled(channel);
            reduces[0]++;
            return toJava(reduce.call(null, toJs(key), toJs(values)));
        }

        /** Document values to JavaScript: documents, arrays and dates become native ones. */
        Object toJs(Object value) {
            if (value instanceof Map) {
                ScriptObjectMirror object = (ScriptObjectMirror) objectType.newObject();
                ((Map<?, ?>) value).forEach((k, v) -> object.setMember(String.valueOf(k), toJs(v)));
                return object;
            }
            if (value instanceof List) {
                ScriptObjectMirror array = (ScriptObjectMirror) arrayType.newObject();
                List<?> list = (List<?>) value;
                for (int i = 0; i < list.size(); i++) {
                    array.setSlot(i, toJs(list.get(i)));
                }
                return array;
            }
            if (value instanceof Instant) {
                return dateType.newObject((double) ((Instant) value).toEpochMilli());
            }
            // Longs become plain doubles here, so values beyond 2^53 lose precision inside
            // scripts, unlike MongoDB, whose server-side JavaScript wraps 64-bit integers as
            // NumberLong objects.
            if (value instanceof Long || value instanceof Float || value instanceof Short || value instanceof Byte) {
                return ((Number) value).doubleValue();
            }
            return value;
        }

        /** JavaScript values to document values; a function becomes JavaScript code. */
        Object toJava(Object value) {
            if (value == null || ScriptObjectMirror.isUndefined(value)) {
                return null;
            }
            if (value instanceof ScriptObjectMirror) {
                ScriptObjectMirror object = (ScriptObjectMirror) value;
                if (object.isFunction()) {
                    return new BsonJavaScript(object.toString());
                }
                if (object.isArray()) {
                    List<Object> list = new ArrayList<>();
                    int length = ((Number) object.getMember("length")).intValue();
                    for (int i = 0; i < length; i++) {
                        list.add(toJava(object.getSlot(i)));
                    }
                    return list;
                }
                if ("Date".equals(object.getClassName())) {
                    return Instant.ofEpochMilli(((Number) object.callMember("getTime")).longValue());
                }
                Document document = new Document();
                for (String key : object.keySet()) {
                    document.put(key, toJava(object.getMember(key)));
                }
                return document;
            }
            if (value instanceof JSObject) {
                return value.toString();
            }
            if (value instanceof CharSequence) {
                return value.toString();
            }
            if (value instanceof Float) {
                return ((Float) value).doubleValue();
            }
            if (value instanceof Short || value instanceof Byte) {
                return ((Number) value).intValue();
            }
            if (value instanceof Map) {
                Document document = new Document();
                ((Map<?, ?>) value).forEach((k, v) -> document.put(String.valueOf(k), toJava(v)));
                return document;
            }
            if (value instanceof List) {
                List<Object> list = new ArrayList<>();
                ((List<?>) value).forEach(v -> list.add(toJava(v)));
                return list;
            }
            return value;
        }

        Document toDocument(Object value) {
            Object converted = toJava(value);
            if (converted == null) {
                return new Document();
            }
            if (!(converted instanceof Document)) {
                throw new MongoServerError(2, "BadValue", "a document was expected, got " + Utils.describeType(converted));
            }
            return (Document) converted;
        }
    }

    /** The scripts' "db": db.getCollection(name) and db.name give a collection, db.getName() the name. */
    private final class DbObject extends AbstractJSObject {
        private final Scope scope;

        DbObject(Scope scope) {
            this.scope = scope;
        }

        @Override
        public Object getMember(String name) {
            // Only getCollection, getName and toString are methods here. Any other name, such as
            // runCommand, gives a collection of that name instead of the method that MongoDB's
            // server-side db offers.
            switch (name) {
                case "getCollection":
                    return function(args -> new CollectionObject(scope, String.valueOf(scope.toJava(args[0]))));
                case "getName":
                    return function(args -> scope.databaseName);
                case "toString":
                    return function(args -> scope.databaseName);
                default:
                    return new CollectionObject(scope, name);
            }
        }

        @Override
        public boolean hasMember(String name) {
            return true;
        }

        @Override
        public String toString() {
            return scope.databaseName;
        }
    }

    /** A collection in the scripts: find(query).toArray(), findOne(query), count(query), insert(doc or array). */
    private final class CollectionObject extends AbstractJSObject {
        private final Scope scope;
        private final String name;

        CollectionObject(Scope scope, String name) {
            this.scope = scope;
            this.name = name;
        }

        @Override
        public Object getMember(String member) {
            // Only find, findOne, count, insert, getName and toString are methods here. Any other
            // member, such as update or remove, gives a collection named name.member rather than
            // the collection method that MongoDB provides.
            switch (member) {
                case "find":
                    return function(args -> new CursorObject(scope, name, scope.toDocument(args.length > 0 ? args[0] : null)));
                case "findOne":
                    return function(args -> {
                        List<Document> found = read(scope.toDocument(args.length > 0 ? args[0] : null), 1);
                        return found.isEmpty() ? null : scope.toJs(found.get(0));
                    });
                case "count":
                    return function(args -> read(scope.toDocument(args.length > 0 ? args[0] : null), 0).size());
                case "insert":
                    return function(args -> insert(args.length > 0 ? scope.toJava(args[0]) : null));
                case "getName":
                case "toString":
                    return function(args -> scope.databaseName + "." + name);
                default:
                    return new CollectionObject(scope, name + "." + member);
            }
        }

        @Override
        public boolean hasMember(String member) {
            return true;
        }

        @Override
        public String toString() {
            return scope.databaseName + "." + name;
        }

        List<Document> read(Document filter, int limit) {
            currentOps.checkNotKilled(scope.channel);
            return backend.query(scope.databaseName, name, filter, null, limit);
        }

        private Object insert(Object value) {
            currentOps.checkNotKilled(scope.channel);
            List<Document> documents = new ArrayList<>();
            if (value instanceof List) {
                for (Object element : (List<?>) value) {
                    documents.add(scope.toDocument(element));
                }
            } else {
                documents.add(scope.toDocument(value));
            }
            Document reply = backend.execute(scope.channel, scope.databaseName, "insert",
                new Document("insert", name).append("documents", documents).append("ordered", true));
            checkWrite(reply);
            ScriptObjectMirror result = (ScriptObjectMirror) scope.objectType.newObject();
            result.setMember("nInserted", ((Number) reply.get("n")).intValue());
            return result;
        }
    }

    /** What find() returns; toArray() gives the documents. */
    private final class CursorObject extends AbstractJSObject {
        private final Scope scope;
        private final String name;
        private final Document filter;

        CursorObject(Scope scope, String name, Document filter) {
            this.scope = scope;
            this.name = name;
            this.filter = filter;
        }

        @Override
        public Object getMember(String member) {
            // This cursor has only toArray. Members that MongoDB cursors offer, such as sort,
            // limit, forEach, hasNext or next, give null here, so a script that chains them does
            // not work as it would on a real server.
            if (member.equals("toArray")) {
                return function(args -> {
                    currentOps.checkNotKilled(scope.channel);
                    return scope.toJs(backend.query(scope.databaseName, name, filter, null, 0));
                });
            }
            return null;
        }

        @Override
        public boolean hasMember(String member) {
            return member.equals("toArray");
        }
    }
}
