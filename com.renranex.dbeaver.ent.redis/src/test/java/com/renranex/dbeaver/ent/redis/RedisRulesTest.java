package com.renranex.dbeaver.ent.redis;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.renranex.dbeaver.ent.redis.model.RedisKey;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class RedisRulesTest {

    /** INFO lines split at the first colon; section headers are skipped and an empty line ends the reply. */
    @Test
    void parsesInfo() {
        // The executable value keeps its second colon. "after:ignored" comes after the empty line,
        // so it is absent from the result.
        Map<String, String> info = RedisUtils.parseInfo("# Server\nredis_version:7.0.15\nexecutable:/usr/bin/redis:server\nrole:master\n\nafter:ignored\n");
        assertEquals(Map.of("redis_version", "7.0.15", "executable", "/usr/bin/redis:server", "role", "master"), info);
    }

    /** Sub-keys split by the divider into folders, a repeated prefix merged into one folder. */
    @Test
    void splitsSubKeysIntoFolders() throws Exception {
        RedisKey user = new RedisKey(null, null, null, "user", true);
        // "1:name" and "1:props" share the prefix "1" and become one folder. "2" has no divider
        // and stays a key.
        user.setSubKeys(List.of("1:name", "1:props", "2"), ":");
        List<RedisKey> keys = user.getKeys(null);
        assertEquals("1 folder, 2 key", keys.stream().map(k -> k.getName() + (k.isFolder() ? " folder" : " key")).collect(Collectors.joining(", ")));
        assertEquals("name, props", keys.get(0).getKeys(null).stream().map(RedisKey::getName).collect(Collectors.joining(", ")));
    }
}
