package com.renranex.dbeaver.ent.redis;

/**
 * Redis constants
 */
public class RedisConstants {

    /**
     * Upper-case words of the Redis Lua scripts, kept apart from REDIS_TYPES, which holds the reply
     * type names.
     */
    public static final String[] REDIS_KEYWORDS = {
        "AND",
        "BREAK",
        "DO",
        "ELSE",
        "ELSEIF",
        "END",
        "FALSE",
        "FOR",
        "FUNCTION",
        "IF",
        "IN",
        "LOCAL",
        "NIL",
        "NOT",
        "OR",
        "REPEAT",
        "RETURN",
        "THEN",
        "TRUE",
        "UNTIL",
        "WHILE"
    };

    /**
     * Upper-case names of the key types.
     */
    public static final String[] REDIS_TYPES = {
        "STRING",
        "LIST",
        "SET",
        "ZSET",
        "HASH"
    };
}
