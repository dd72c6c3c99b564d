/*
 * Seeds a MongoDB-protocol server through the Java driver, runs the program's mongodb example once
 * with options that read, edit, query, create and drop, and keeps the whole printed text in a
 * static field. Each test then checks its own slice of that one output. The expected counts
 * therefore depend on the seed data and on the jobs running in the order the options give.
 * showsScreens alone starts a second run, while a never-ending eval keeps the server busy so there
 * is an operation to kill.
 */
package com.renranex.dbeaver.ent.product;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mongodb.BasicDBObject;
import com.mongodb.DB;
import com.mongodb.MongoClient;
import com.mongodb.MongoException;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.bson.types.Code;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The mongodb example in the program against the MongoDB server replacement: one run, checked job by job. */
class MongoTest {

    static MongoServer server;
    static String out;

    @BeforeAll
    static void start() throws Exception {
        server = new MongoServer();
        try (MongoClient client = new MongoClient("127.0.0.1", server.port)) {
            DB shop = client.getDB("shop");
            // One document holds a value of each kind the handlers show: a string _id, a double, a
            // list, a nested object, a boolean, the epoch date, and bytes 1, 2 and 255, which
            // readsCollection expects as 0102ff.
            shop.getCollection("items").insert(new BasicDBObject("_id", "k1").append("name", "pen").append("price", 2.5)
                .append("tags", List.of("a", "b")).append("size", new BasicDBObject("w", 1)).append("stock", true)
                .append("added", new Date(0)).append("data", new byte[] {1, 2, (byte) 255}));
            // Three more documents with integer prices 7, 12 and 30 and no _id of their own,
            // making the four that browses expects in count=4.
            for (Object[] item : new Object[][] {{"ink", 7}, {"book", 12}, {"bag", 30}}) {
                shop.getCollection("items").insert(new BasicDBObject("name", item[0]).append("price", item[1]));
            }
            // A unique compound index, which browses lists as name_1_price_-1 with name ascending
            // and price descending.
            shop.getCollection("items").createIndex(new BasicDBObject("name", 1).append("price", -1), new BasicDBObject("unique", true));
            // A stored function named twice, later shown as shop.twice and opened by name in
            // showsScreens.
            shop.getCollection("system.js").insert(new BasicDBObject("_id", "twice").append("value", new Code("function (x) { return 2 * x; }")));
            client.getDB("admin").getCollection("system.users").insert(new BasicDBObject("_id", "shop.ann").append("user", "ann").append("db", "shop"));
        }
        // Trace of the read: price > 2 with a name not starting with b leaves pen 2.5 and ink 7,
        // so count is 2; price desc puts ink first, offset 1 skips it, and limit 2 leaves only
        // pen, the one row k1. The later edits add cap, set its price to 5 and delete k1. So the
        // first query's first row is cap, only ink matches 'in_', db.items.count() sees ink, book,
        // bag and cap, and price > 5 marks ink, book and bag, which is three.
        out = Program.run("-application", "com.renranex.dbeaver.ent.examples.mongodb",
            "--host", "127.0.0.1", "--port", String.valueOf(server.port), "--database", "shop", "--option", "connectTimeout=5000",
            "--collection", "items", "--where", "price > 2 AND name NOT LIKE 'b%'", "--order", "price desc", "--offset", "1", "--limit", "2",
            "--insert", "{\"_id\": \"k9\", \"name\": \"cap\", \"price\": 4}", "--update", "{\"_id\": \"k9\", \"price\": 5}", "--delete", "k1",
            "--run", "SELECT name, price FROM items WHERE price < 10 ORDER BY price",
            "--run", "UPDATE items SET name = 'INK' WHERE name LIKE 'in_'", "--run", "SELECT count(x) FROM items WHERE name = 'INK'",
            "--run", "db.items.count()", "--run", "UPDATE items SET stock = 0 WHERE price > 5", "--run", "SELECT COUNT(x) FROM items WHERE stock = 0",
            "--run", "// all of them\nreturn db.items.count()", "--new-database", "made", "--new-collection", "things");
    }

    @AfterAll
    static void stop() throws Exception {
        server.close();
    }

    /** Connects through the registered provider, with the product's title as the client description. */
    @Test
    void connects() {
        // Program.run puts the child's exit code first, so a nonzero exit fails here.
        assertTrue(out.startsWith("exit 0"), out);
        assertTrue(out.contains("url mongo://127.0.0.1:" + server.port + "/shop\nserver MongoDB 5.0.0\ndriver MongoDB Java Driver 3.12.14\n"), out);
        assertTrue(out.contains("description='Enterprise Edition 1.0.0'"), out);
        assertTrue(out.contains("databases admin local shop\n"), out);
    }

    /** Fields by mapReduce, indexes (unique ones marked), stats, users and stored functions of the database. */
    @Test
    void browses() {
        // This and the next check are separate, so the field lines between added and price are not
        // pinned.
        assertTrue(out.contains("  collection items\n    field _id ObjectId ROWID\n    field added Timestamp DATETIME\n"), out);
        assertTrue(out.contains("    field price Number NUMERIC\n    field size Object OBJECT\n    field stock Boolean BOOLEAN\n    field tags List ARRAY\n"), out);
        assertTrue(out.contains("    index _id_ _id asc unique\n    index name_1_price_-1 name asc price desc unique\n    stats count=4 "), out);
        assertTrue(out.contains("  user ann\n  function shop.twice = function (x) { return 2 * x; }\n"), out);
    }

    /** Filter, order and page of a collection, its count, and each kind of value through its handler. */
    @Test
    void readsCollection() {
        // The expected text is formatted in the test JVM's default time zone, so the program must
        // print the epoch in the same zone and pattern.
        String added = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date(0));
        assertTrue(out.contains("read items\n  columns document\n  row { \"_id\": \"k1\", \"name\": \"pen\", \"price\": 2.5, "), out);
        assertTrue(out.contains("    _id ROWID k1\n    name STRING pen\n    price NUMERIC 2.5\n    tags ARRAY [a, b]\n"
            + "    size STRUCT { \"w\": 1 }\n    stock BOOLEAN true\n    added DATETIME " + added + "\n    data BINARY 0102ff\n  rows 1\ncount 2\n"), out);
    }

    /** Insert, update and delete (a string _id) through the data manipulator. */
    @Test
    void editsDocuments() {
        assertTrue(out.contains("insert statements 1 rows 0\nupdate statements 1 rows 1\ndelete statements 1 rows 1\n"), out);
        assertTrue(out.contains("  row { \"_id\": \"k9\", \"name\": \"cap\", \"price\": 5 }\n"), out);
        assertFalse(out.contains("\"_id\": \"k1\", \"name\": \"pen\", \"price\": 2.5 }"), out);
    }

    /** SQL SELECT and UPDATE (of every matching document, COUNT in capitals too) through the parser, and JavaScript (lines as written) through eval. */
    @Test
    void runsQueries() {
        assertTrue(out.contains("run SELECT name, price FROM items WHERE price < 10 ORDER BY price\n  columns document\n  row { \"_id\": \"k9\""), out);
        assertTrue(out.contains("run UPDATE items SET name = 'INK' WHERE name LIKE 'in_'\n  updated 1\n"), out);
        assertTrue(out.contains("run SELECT count(x) FROM items WHERE name = 'INK'\n  columns document\n  row { \"count\": 1 }\n"), out);
        assertTrue(out.contains("run db.items.count()\n  columns document\n  row { \"retval\": 4 }\n    retval NUMERIC 4\n"), out);
        assertTrue(out.contains("run UPDATE items SET stock = 0 WHERE price > 5\n  updated 3\n"), out);
        assertTrue(out.contains("run SELECT COUNT(x) FROM items WHERE stock = 0\n  columns document\n  row { \"count\": 3 }\n"), out);
        assertTrue(out.contains("run // all of them\nreturn db.items.count()\n  columns document\n  row { \"retval\": 4 }\n"), out);
    }

    /** A database and a collection in it made and dropped through the object managers. */
    @Test
    void createsAndDrops() {
        assertTrue(out.contains("create database made\nDatabase name:\ndatabases admin local shop made\n"
            + "create collection things\nCollection name:\ncollections [things]\n"
            + "drop collection things\ncollections []\ndrop database made\ndatabases admin local shop\n"), out);
    }

    /**
     * The screens in the program's window: the connection page loads the connection and saves it back
     * (a credential with a blank user is left out, and no key of it stays), the server operations editor
     * lists a running operation and kills it, then lists the idle ones too, the function's source shows,
     * a document opens in the document value manager's panel and dialog.
     */
    @Test
    void showsScreens() throws Exception {
        // A second client runs an endless server-side loop on another thread; its eval returns,
        // with an error message, only once the program kills the operation.
        try (MongoClient client = new MongoClient("127.0.0.1", server.port)) {
            CompletableFuture<String> busy = CompletableFuture.supplyAsync(() -> {
                try {
                    return client.getDB("busy").doEval("while (true) { db.x.count(); }").toString();
                } catch (MongoException e) {
                    return e.getMessage();
                }
            });
            // Gives the loop time to start so the operations editor can list it.
            Thread.sleep(1000);
            // The first credential has a blank user and the second has ann; the saved settings
            // keep only ann, now at index 0.
            String screens = Program.run("-application", "com.renranex.dbeaver.ent.examples.mongodb",
                "--host", "127.0.0.1", "--port", String.valueOf(server.port), "--database", "shop", "--screens", "twice", "--kill", "busy.$cmd", "--document", "items",
                "--option", "@dbeaver-auth@0=|shop|", "--option", "@dbeaver-auth@1=ann|shop|");
            assertTrue(screens.contains("group Seeds\n      label Host\n      text 127.0.0.1\n      label Port\n      text " + server.port
                + "\n      label Database\n      text shop\n"), screens);
            assertTrue(screens.contains("saved host=127.0.0.1 port=" + server.port + " database=shop "), screens);
            assertTrue(screens.contains("@dbeaver-auth@0=ann|shop|"), screens);
            assertFalse(screens.contains("@dbeaver-auth@1="), screens);
            // Index 0 is the text before the kill click, and index 1 is the text after it.
            String[] operations = screens.split("click Kill operation\n");
            assertTrue(operations[0].contains(" | command | busy.$cmd | "), screens);
            // Before the kill only active operations are listed, so no idle row ending in false
            // appears yet.
            assertFalse(operations[0].contains(" | false\n"), screens);
            assertFalse(operations[1].contains("busy.$cmd"), screens);
            // Idle operations, whose rows end in false, show only after the view is switched to
            // all connections.
            assertTrue(screens.split("click Show Active/All Connections\n")[1].contains(" | false\n"), screens);
            // Waits at most ten seconds for the killed eval; the message from the caught
            // MongoException must mention the interruption.
            assertTrue(busy.get(10, TimeUnit.SECONDS).contains("interrupted"), screens);
            assertTrue(screens.contains("screen editor MongoSourceViewEditor on twice\n  text function (x) { return 2 * x; }\n"), screens);
            // (?s) lets .* cross lines, so the panel's tree rows and then the JSON dialog text are
            // matched in that order anywhere in the output.
            assertTrue(screens.matches("(?s).*screen panel Document\n  tree\n    item _id \\| \\w+\n    item name \\| \\w+\n    item price \\| .*"
                + "screen dialog Value: json\n  text \\{\n  \"_id\": .*"), screens);
            assertFalse(screens.contains("value given back unchanged false"), screens);
        }
    }
}
