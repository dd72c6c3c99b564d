/*
 * Runs the query manager example application, which prints what the query manager database holds.
 * It works on workspace folders that survive between runs, so records, saved filters and the
 * schema version carry over. The qmdb helper builds the argument list and fails the test unless
 * the run exits with 0; count tallies line-anchored regex matches in the output.
 */
package com.renranex.dbeaver.ent.product;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/** The query manager database, started with the program, through its example application. */
class QMDBTest {

    static final String QMDB = "com.renranex.dbeaver.ent.examples.qmdb";

    /**
     * Copies the caller's arguments after the two fixed ones; for example, ("--sql", "SELECT 1")
     * becomes -application, the application id, --sql, SELECT 1.
     */
    static String qmdb(Path workspace, String... args) throws Exception {
        String[] all = new String[args.length + 2];
        all[0] = "-application";
        all[1] = QMDB;
        System.arraycopy(args, 0, all, 2, args.length);
        String out = Program.run(workspace, List.of(), all);
        assertTrue(out.startsWith("exit 0"), out);
        return out;
    }

    static int count(String out, String regex) {
        // MULTILINE makes ^ match at every line start, so ^run counts lines beginning with run; no
        // match gives 0.
        Matcher m = Pattern.compile(regex, Pattern.MULTILINE).matcher(out);
        int n = 0;
        while (m.find()) {
            n++;
        }
        return n;
    }

    /** The Redis example's connection and commands are recorded, with row counts, errors and the run's stop time. */
    @Test
    void recordsStatementsOfRedis() throws Exception {
        Path workspace = Files.createTempDirectory("workspace");
        try (RedisServer redis = new RedisServer()) {
            // A three-element list and a two-field hash, which give the recorded row counts 3 and
            // 2.
            redis.cli(0, "rpush", "k", "a", "b", "c");
            redis.cli(0, "hset", "h", "f", "1", "g", "2");
            // The Redis example runs first in the same workspace, so the connection and statements
            // it records are in the database that qmdb then prints.
            Program.run(workspace, List.of(), "-application", "com.renranex.dbeaver.ent.examples.redis",
                "--host", "127.0.0.1", "--port", String.valueOf(redis.port), "--run", "lrange k 0 -1", "--run", "get");

            String out = qmdb(workspace);
            assertTrue(Pattern.compile("^run RUN_ID=1 .* STOP_TIME=\\d{4}-", Pattern.MULTILINE).matcher(out).find(), out);
            // DISCONNECT_TIME=2 only requires a timestamp starting with 2, not a fixed time.
            assertTrue(out.contains("connection CONNECTION_ID=1 RUN_ID=1 NAME=Redis example URL=redis://127.0.0.1:" + redis.port
                + "/ DRIVER=redis CONTEXT_NAME=Main Redis Connection DISCONNECT_TIME=2"), out);
            assertTrue(out.contains("statement CONNECTION_ID=1 STATEMENT_PURPOSE=4 QUERY_TEXT=SELECT * FROM k ROW_COUNT=3 ERROR_CODE=0 ERROR_MESSAGE=null"), out);
            assertTrue(out.contains("QUERY_TEXT=SELECT * FROM h ROW_COUNT=2 "), out);
            assertTrue(out.contains("statement CONNECTION_ID=1 STATEMENT_PURPOSE=0 QUERY_TEXT=lrange ROW_COUNT=3 ERROR_CODE=0 ERROR_MESSAGE=null"), out);
            // get without a key fails on the server: the row count is -1 and the error text is
            // recorded, while ERROR_CODE stays 0.
            assertTrue(out.contains("statement CONNECTION_ID=1 STATEMENT_PURPOSE=0 QUERY_TEXT=get ROW_COUNT=-1 ERROR_CODE=0"
                + " ERROR_MESSAGE=Too few parameters for command 'get' (0<1)"), out);
        }
    }

    /** Saved filters of a query stay across runs, a filter saved twice is kept once, and a deleted one goes. */
    @Test
    void filterHistoryRoundTrip() throws Exception {
        Path workspace = Files.createTempDirectory("workspace");
        String out = qmdb(workspace, "--query", "SELECT * FROM T", "--save", "A = 1", "--save", "B > 2", "--save", "A = 1");
        assertTrue(out.contains("filters [A = 1, B > 2]\n"), out);

        out = qmdb(workspace, "--query", "SELECT * FROM T", "--delete", "A = 1");
        assertTrue(out.contains("filters [B > 2]\n"), out);
        // Another query text has its own filter list, which is empty.
        out = qmdb(workspace, "--query", "SELECT * FROM U");
        assertTrue(out.contains("filters []\n"), out);
    }

    /** A fresh folder gets the schema at version 5; version 4 is upgraded in place, version 3 is rebuilt without its history. */
    @Test
    void schemaCreationAndUpgrade() throws Exception {
        Path workspace = Files.createTempDirectory("workspace");
        // The first run creates the schema at version 5 and prints it before running the SQL,
        // which leaves version 4 for the next run.
        String out = qmdb(workspace, "--sql", "UPDATE QM_INFO SET VERSION=4");
        assertTrue(out.contains("preferences embedded=true schema=\nschema VERSION=5\n"
            + "run RUN_ID=1 VERSION_NAME=1.0.0 WORKSPACE_PATH=file:" + workspace + "/ START_TIME="), out);
        assertTrue(out.contains("connection CONNECTION_ID=1 RUN_ID=1 NAME=QM database URL= DRIVER=qmdb CONTEXT_NAME=Main DISCONNECT_TIME=null\n"), out);
        assertTrue(out.contains("run UPDATE QM_INFO SET VERSION=4\n  updated 1\n"), out);

        out = qmdb(workspace, "--sql", "UPDATE QM_INFO SET VERSION=3");
        assertTrue(out.contains("schema VERSION=5\n"), out);
        // Version 4 is upgraded in place, so both runs' rows remain, giving count 2; this run then
        // leaves version 3.
        assertEquals(2, count(out, "^run RUN_ID="), out);

        out = qmdb(workspace);
        assertTrue(out.contains("schema VERSION=5\n"), out);
        // Version 3 is rebuilt, so only this run and its one connection are left.
        assertEquals(1, count(out, "^run RUN_ID="), out);
        assertEquals(1, count(out, "^connection "), out);
    }

    /** When the embedded database can't start, opening it as a data source fails. */
    @Test
    void dataSourceWhenDatabaseIsDown() throws Exception {
        Path workspace = Files.createTempDirectory("workspace");
        Files.createDirectories(workspace.resolve(".metadata"));
        // With a plain file already at .metadata/qmdb, the embedded database is expected not to
        // start, and the SQL is never run.
        Files.createFile(workspace.resolve(".metadata/qmdb"));
        String out = qmdb(workspace, "--sql", "SELECT 1");
        assertTrue(out.contains("error QM embedded database is down\n"), out);
        assertFalse(out.contains("run SELECT 1"), out);
    }
}
