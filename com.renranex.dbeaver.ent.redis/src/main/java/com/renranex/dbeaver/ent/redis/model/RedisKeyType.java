package com.renranex.dbeaver.ent.redis.model;

/**
 * Redis key type
 */
public enum RedisKeyType
{
    /**
     * Constant names are lowercase so that valueOf can match the type name string the server
     * returns.
     */
    string,
    list,
    set,
    zset,
    hash,
    none
}
