package com.renranex.dbeaver.ent.product;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The Redis example in the program against a local redis-server. */
class RedisTest {

    static RedisServer redis;
    static String out;

    @BeforeAll
    static void run() throws Exception {
        // One server and one program run serve every test in the class. The tests below only read
        // the shared output.
        redis = new RedisServer();
        redis.cli(0, "set", "user:1:name", "alice");
        redis.cli(0, "hset", "user:1:props", "age", "30", "city", "Paris");
        redis.cli(0, "rpush", "queue", "a", "b", "c");
        // The expiry gives queue a positive TTL, which showsScreens expects as digits only.
        redis.cli(0, "expire", "queue", "1000");
        redis.cli(0, "zadd", "scores", "1", "one", "2", "two");
        List<String> tags = new ArrayList<>(List.of("sadd", "tags"));
        // 300 members make reading the set go past the first SCAN page. readsValuesByType checks
        // that with "rows 300".
        for (int i = 0; i < 300; i++) {
            tags.add("t" + i);
        }
        redis.cli(0, tags.toArray(new String[0]));
        // Database 1 holds a key split by "::", the divider passed below. --default db1 makes it
        // the database that editor commands use.
        redis.cli(1, "set", "other::x::k", "v1");
        // The password is set last because the cli calls above pass none and would be refused
        // after this.
        redis.cli(0, "config", "set", "requirepass", "secret");
        // The --run texts run on db1, so "get other::x::k" finds v1 without a SELECT. "zadd" adds
        // z there before "zrange" reads it.
        out = Program.run("-application", "com.renranex.dbeaver.ent.examples.redis",
            "--host", "127.0.0.1", "--port", String.valueOf(redis.port), "--password", "secret", "--divider", "::", "--default", "db1",
            "--run", "get other::x::k", "--run", "zadd z 3 three", "--run", "zrange z 0 -1",
            "--run", "{return redis.call('get', 'other::x::k')}", "--run", "SELECT * FROM other");
    }

    @AfterAll
    static void stop() throws Exception {
        redis.close();
    }

    /** Connects through the provider with a password: URL, server and driver info. */
    @Test
    void connects() {
        assertTrue(out.contains("url redis://127.0.0.1:" + redis.port + "/\n"), out);
        // Only a 7.x redis-server matches.
        assertTrue(out.contains("server Redis 7."), out);
        assertTrue(out.contains("driver Jedis 2.10.2\n"), out);
    }

    /** Databases, keys as a flat list and as a tree split by the divider, with type, TTL and size. */
    @Test
    void browsesKeys() {
        assertTrue(out.contains("database db0\n  key queue\n  key scores\n  key tags\n  key user:1:name\n  key user:1:props\n"), out);
        assertTrue(out.contains("tree-key queue type=list ttl="), out);
        // db1 is marked default. Its key is split at "::" into folders other and x.
        assertTrue(out.contains("database db1 (default)\n  key other::x::k\n  folder other\n    folder x\n      tree-key other::x::k type=string ttl=-1 size=1\n"), out);
        assertTrue(out.contains("tree-key tags type=set ttl=-1 size=300\n"), out);
    }

    /** Each key's value read by its type, a large set past the first SCAN page included. */
    @Test
    void readsValuesByType() {
        assertTrue(out.contains("type=string ttl=-1 size=1\n        columns output\n        row v1\n"), out);
        assertTrue(out.contains("columns value\n    row a\n    row b\n    row c\n    rows 3\n"), out);
        assertTrue(out.contains("columns score | value\n    row 1.0 | one\n    row 2.0 | two\n    rows 2\n"), out);
        assertTrue(out.contains("columns name | value\n    row age | 30\n    row city | Paris\n    rows 2\n"), out);
        assertTrue(out.contains("    rows 300\n"), out);
    }

    /** Commands, scripts and SQL-looking text typed in the editor run on the default database. */
    @Test
    void runsCommandsOnDefaultDatabase() {
        assertTrue(out.contains("run get other::x::k\n  columns output\n  row v1\n  rows 1\n"), out);
        assertTrue(out.contains("run zrange z 0 -1\n  columns output\n  row three\n  rows 1\n"), out);
        assertTrue(out.contains("run {return redis.call('get', 'other::x::k')}\n  columns output\n  row v1\n"), out);
        // "SELECT * FROM other" is not a Redis command. It must give an error line, yet no
        // "Exception" may appear anywhere in the output.
        assertTrue(out.contains("run SELECT * FROM other\n  error "), out);
        assertFalse(out.contains("Exception"), out);
    }

    /**
     * The screens in the program's window: the connection page and its keys settings load the
     * connection and save it back; the key properties editor reads the key's type and TTL.
     */
    @Test
    void showsScreens() throws Exception {
        // This is a second program run against the same server, which still runs until @AfterAll
        // and still needs "secret". It uses "/" as the divider.
        String screens = Program.run("-application", "com.renranex.dbeaver.ent.examples.redis",
            "--host", "127.0.0.1", "--port", String.valueOf(redis.port), "--password", "secret", "--divider", "/", "--screens", "queue");
        assertTrue(screens.contains("text 127.0.0.1\n      label Port\n      text " + redis.port + "\n      label Password\n      text secret\n"), screens);
        assertTrue(screens.contains("label Key group divider\n      combo /\n"), screens);
        // Only the start of the saved properties is matched. More entries follow the two timeouts.
        assertTrue(screens.contains("saved host=127.0.0.1 port=" + redis.port + " database=null user=null password=secret"
            + " properties={@dbeaver-redis.key.divider=/, @dbeaver-redis.timeout.connect=10000, @dbeaver-redis.timeout.socket=100000,"), screens);
        // "\d+" rejects -1, so the editor must show the TTL that the expiry set.
        assertTrue(screens.matches("(?s).*label Key Name\n    text queue\n    label Key Type\n    text list\n    label Key TTL\n    text \\d+\n.*"), screens);
    }
}
