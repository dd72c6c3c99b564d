/*
 * One local server started in @BeforeAll serves two program runs whose output all the tests
 * search. The first run, kept in cql, creates two keyspaces, a user type, tables, an index, a
 * view, functions and an aggregate, fills them, runs queries and cancels a slow one. The second
 * run, kept in out, connects with keyspace, credentials and options, switches the default
 * keyspace, browses demo, and edits and reads demo.events. connects and showsTracePanel add runs
 * of their own, and @AfterAll stops the server.
 */
package com.renranex.dbeaver.ent.product;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.Date;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The Cassandra example in the program against the local Cassandra: a run of CQL that makes the schema, then a browse and edit run. */
class CassandraTest {

    static final String APP = "com.renranex.dbeaver.ent.examples.cassandra";
    /**
     * demo.slow busy-waits its argument in milliseconds each time it is called, once per selected
     * row, so this query lasts long enough to be cancelled or to hit a timeout.
     */
    static final String SLOW = "SELECT demo.slow(400) FROM demo.events WHERE user = 1";

    static CassandraServer cassandra;
    static String cql;
    static String out;

    @BeforeAll
    static void run() throws Exception {
        cassandra = new CassandraServer();
        String port = String.valueOf(cassandra.port);
        // Runs before the second run, which reads and edits the objects created here.
        cql = Program.run("-application", APP, "--host", "127.0.0.1", "--port", port,
            "--run", "CREATE KEYSPACE demo WITH replication = {'class': 'SimpleStrategy', 'replication_factor': 1}",
            "--run", "CREATE KEYSPACE shop WITH replication = {'class': 'SimpleStrategy', 'replication_factor': 1}",
            "--run", "CREATE TYPE demo.address (street text, zip int)",
            "--run", "CREATE TABLE demo.alltypes (id int PRIMARY KEY, a ascii, ad frozen<address>, b blob, bi bigint, bo boolean, d date, "
                + "de decimal, du duration, f float, i inet, l list<int>, m map<text, int>, s set<text>, si smallint, ti time, tp tuple<int, text>, "
                + "ts timestamp, tt tinyint, u uuid, vi varint)",
            "--run", "INSERT INTO demo.alltypes (id, a, ad, b, bi, bo, d, de, du, f, i, l, m, s, si, ti, tp, ts, tt, u, vi) VALUES (1, 'asc', "
                + "{street: 'Main', zip: 75001}, 0xcafe, 9000000000, true, '2024-01-02', 12.5, 1h30m, 1.5, '10.0.0.1', [1, 2], {'k': 7}, {'x', 'y'}, "
                + "12, '13:14:15', (3, 'three'), '2024-01-02 03:04:05.678+0000', 5, 123e4567-e89b-12d3-a456-426614174000, 123456789012345678901)",
            "--run", "INSERT INTO demo.alltypes (id) VALUES (2)",
            "--run", "CREATE TABLE demo.events (user int, at int, kind text, score double, PRIMARY KEY ((user), at)) WITH comment = 'user events'",
            "--run", "CREATE INDEX events_kind ON demo.events (kind)",
            "--run", "CREATE MATERIALIZED VIEW demo.events_by_at AS SELECT user, at, kind FROM demo.events "
                + "WHERE user IS NOT NULL AND at IS NOT NULL PRIMARY KEY (at, user)",
            "--run", "CREATE FUNCTION demo.twice (x double) RETURNS NULL ON NULL INPUT RETURNS double LANGUAGE java AS 'return x * 2;'",
            "--run", "CREATE FUNCTION demo.plus (s double, x double) CALLED ON NULL INPUT RETURNS double LANGUAGE java AS 'return s + x;'",
            "--run", "CREATE AGGREGATE demo.total (double) SFUNC plus STYPE double INITCOND 0",
            "--run", "CREATE FUNCTION demo.slow (ms int) RETURNS NULL ON NULL INPUT RETURNS int LANGUAGE java "
                + "AS 'long end = System.currentTimeMillis() + ms; while (System.currentTimeMillis() < end) { } return ms;'",
            "--run", "BEGIN BATCH INSERT INTO demo.events (user, at, kind, score) VALUES (1, 10, 'login', 1.5); "
                + "INSERT INTO demo.events (user, at, kind, score) VALUES (1, 20, 'buy', 2.5); INSERT INTO demo.events (user, at, kind, score) "
                + "VALUES (1, 30, 'logout', 3); INSERT INTO demo.events (user, at, kind, score) VALUES (1, 40, 'login', 4) APPLY BATCH",
            "--run", "INSERT INTO demo.events (user, at, kind, score) VALUES (2, 15, 'login', 4)",
            "--run", "CREATE TABLE shop.items (id int PRIMARY KEY, name text)",
            "--run", "INSERT INTO shop.items (id, name) VALUES (1, 'book')",
            "--run", "SELECT * FROM demo.alltypes",
            "--run", "SELECT user, demo.twice(score), demo.total(score) FROM demo.events WHERE user = 1",
            "--run", "SELECT count(*) FROM demo.events",
            "--run", "SELECT nope FROM demo.events",
            "--cancel", SLOW);
        // --keyspace demo sets the connection's keyspace while --default shop switches the
        // default, so the unqualified items below resolves in shop.
        out = Program.run("-application", APP, "--host", "127.0.0.1", "--port", port, "--keyspace", "demo",
            "--user", "cassandra", "--password", "cassandra", "--keepalive", "5", "--default", "shop", "--timeout", "1",
            "--run", "INSERT INTO items (id, name) VALUES (2, 'pen')", "--run", "SELECT * FROM items", "--run", SLOW, "--browse", "demo",
            "--table", "demo.events", "--insert", "user=1,at=50,kind=login,score=5", "--update", "kind=purchase,score=9;user=1,at=40",
            "--delete", "user=1,at=10", "--filter", "user = 1", "--order", "at desc", "--offset", "1", "--limit", "2", "--search", "EVENT%");
    }

    @AfterAll
    static void stop() throws Exception {
        cassandra.close();
    }

    /** Connects through the provider with credentials, keep-alive and keyspace: URL, server and driver info; SSL is asked of the server. */
    @Test
    void connects() throws Exception {
        assertTrue(out.contains("url cql://127.0.0.1:" + cassandra.port + "/demo\nserver Cassandra 5.0.9\n"
            + "driver DataStax Java Driver for Apache Cassandra - Core 3.11.5\n"), out);
        // The test expects this run to fail to connect, which shows that the --ssl option changed
        // how the driver connects.
        String ssl = Program.run("-application", APP, "--host", "127.0.0.1", "--port", String.valueOf(cassandra.port), "--ssl", "true");
        assertTrue(ssl.contains("error All host(s) tried for query failed"), ssl);
    }

    /** Keyspaces once each after a refresh; tables with columns, keys, indexes and DDL; views, user types, functions, aggregates, hosts. */
    @Test
    void browsesTree() {
        assertTrue(out.contains("Keyspaces\nkeyspace demo\n  durable true replication {class=org.apache.cassandra.locator.SimpleStrategy, "
            + "replication_factor=1}\n  ddl CREATE KEYSPACE demo WITH REPLICATION"), out);
        // split with limit -1 keeps trailing empty parts, so the piece count minus one equals the
        // number of matches even when a match ends the output; two listings would give three
        // pieces.
        assertEquals(1, out.split("keyspace system_schema\n", -1).length - 1, out);
        assertTrue(out.contains("  table events -- user events\n    column 0 user int NUMERIC\n    column 1 at int NUMERIC\n"
            + "    column 2 kind text STRING\n    column 3 score double NUMERIC\n    key PRIMARY KEY (user, at)\n    key PARTITION KEY (user)\n"
            + "    index events_kind: CREATE INDEX events_kind ON demo.events (kind);\n    ddl CREATE TABLE demo.events (\n"), out);
        // Columns of alltypes are numbered from 0, so ad, which follows id and a, is column 2.
        assertTrue(out.contains("    column 2 ad udt STRUCT user type\n"), out);
        assertTrue(out.contains("  view events_by_at view=true\n    column 0 at int NUMERIC\n"), out);
        // Attributes of a user type are numbered from 1, unlike table columns.
        assertTrue(out.contains("  type address STRUCT\n    attribute 1 street text STRING\n    attribute 2 zip int NUMERIC\n"
            + "    ddl CREATE TYPE demo.address (\n"), out);
        // For a Java function, the ddl line holds only the body given in AS.
        assertTrue(out.contains("  function twice(double) java returns double arguments {x=double}\n    ddl return x * 2;\n"), out);
        assertTrue(out.contains("  aggregate total(double) returns double state double\n"), out);
        assertTrue(out.contains("\nhost 127.0.0.1 datacenter1 rack1 5.0.9\n"), out);
    }

    /** Statements and rows through the value handlers of every type, NULLs included; warnings, errors, cancel and timeout. */
    @Test
    void runsCql() {
        // SimpleDateFormat formats in the JVM's default time zone, so the expected text for the
        // +0000 instant follows the zone of the machine running the test.
        String timestamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(Date.from(Instant.parse("2024-01-02T03:04:05.678Z")));
        assertTrue(cql.contains("run CREATE KEYSPACE demo WITH replication = {'class': 'SimpleStrategy', 'replication_factor': 1}\n  done\n"), cql);
        assertTrue(cql.contains("  row 1 | asc | {street:'Main',zip:75001} | cafe | 9000000000 | true | 2024-01-02 | 12.5 | 0000fc09d29229e000 | 1.5 "
            + "| /10.0.0.1 | [1, 2] | {k=7} | [x, y] | 12 | 47655000000000 | (3,'three') | " + timestamp
            + " | 5 | 123e4567-e89b-12d3-a456-426614174000 | 123456789012345678901\n    l items int: 1, 2\n    s items varchar: x, y\n"), cql);
        // Row 2 was inserted with only its id, so every other column reads as NULL.
        assertTrue(cql.contains("  row 2 | [NULL] | [NULL] | [NULL] | [NULL] | [NULL] | [NULL]"), cql);
        // Both functions run over the four user 1 rows: twice shows the first score, 1.5, as 3.0,
        // and total adds 1.5 + 2.5 + 3 + 4 = 11.0.
        assertTrue(cql.contains("  columns user int | demo.twice(score) double | demo.total(score) double\n  row 1 | 3.0 | 11.0\n"), cql);
        // count(*) sees four user 1 rows and one user 2 row, 5 in all; the warning arrives because
        // no partition key restricts the query.
        assertTrue(cql.contains("  row 5\n  rows 1\n  warning Aggregation query used without partition key\n"), cql);
        assertTrue(cql.contains("run SELECT nope FROM demo.events\n  error com.datastax.driver.core.exceptions.InvalidQueryException: "
            + "Undefined column name nope"), cql);
        // --cancel in the first run cancels the slow query, while --timeout 1 in the second run
        // makes the same query end with a TimeoutException.
        assertTrue(cql.contains("cancel " + SLOW + "\n  error Task was cancelled.\n"), cql);
        assertTrue(out.contains("run " + SLOW + "\n  error java.util.concurrent.TimeoutException\n"), out);
        assertFalse(cql.contains("Application error") || out.contains("Application error"), cql + out);
    }

    /** A page of a table read with a filter and an order: offset rows skipped on the client, the limit covering them; the count. */
    @Test
    void readsTable() {
        // The edits leave user 1 with at 20, 30, 40 and 50 (10 deleted, 50 added), so the count is
        // 4; offset 1 with limit 2 is sent as LIMIT 3 because the skipped row is dropped on the
        // client.
        assertTrue(out.contains("count 4\nread demo.events offset 1 limit 2\n"), out);
        assertTrue(out.contains("  query SELECT * FROM demo.events WHERE user = 1 ORDER BY at DESC LIMIT 3\n"), out);
    }

    /** Rows inserted, updated and deleted through the data manipulator, the values converted by the columns' handlers. */
    @Test
    void editsTable() {
        assertTrue(out.contains("inserted 1\nupdated 1\ndeleted 1\n"), out);
        // Ordered by at descending, the rows are 50, 40, 30, 20; skipping one and keeping two
        // leaves 40, now purchase with score 9.0, and 30.
        assertTrue(out.contains("  columns user int | at int | kind varchar | score double\n  row 1 | 40 | purchase | 9.0\n"
            + "  row 1 | 30 | logout | 3.0\n  rows 2\n"), out);
    }

    /** Statements run on the new default keyspace after the switch; tables found in all keyspaces by a mask, ignoring case. */
    @Test
    void changesDefaultAndSearches() {
        // items is not qualified, so these lines show the statements ran in shop after the switch,
        // even though --keyspace named demo.
        assertTrue(out.contains("default shop\nrun INSERT INTO items (id, name) VALUES (2, 'pen')\n  done\nrun SELECT * FROM items\n"), out);
        // Row 1 comes from the first run's insert and row 2 from the insert of this run.
        assertTrue(out.contains("  row 1 | book\n  row 2 | pen\n"), out);
        assertTrue(out.contains("keyspace shop (default)\n"), out);
        // The mask EVENT% matches the lower-case table events in both demo and system_traces, so
        // the search ignores case across all keyspaces.
        assertTrue(out.contains("found Table demo.events\nfound Table system_traces.events\n"), out);
    }

    /** The query trace panel in the program's window shows the trace events and info of the last query, loaded by its job. */
    @Test
    void showsTracePanel() throws Exception {
        // A run of its own with --screens and a query, whose trace the panel loads.
        String screens = Program.run("-application", APP, "--host", "127.0.0.1", "--port", String.valueOf(cassandra.port),
            "--screens", "SELECT kind FROM demo.events WHERE user = 2");
        assertTrue(screens.contains("screen panel Query Trace\n  tab Events\n    table Event | Time | Source | Thread\n"
            + "      row Parsing SELECT kind FROM demo.events WHERE user = 2 | "), screens);
        // The Info tab names the host together with this server's randomly chosen port.
        assertTrue(screens.contains("  tab Info\n    label Queried host\n    text /127.0.0.1:" + cassandra.port + "\n"), screens);
    }
}
