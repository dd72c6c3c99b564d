/*
 * Builds the Redis dialect on top of the generic NoSQL one. It registers Redis keywords and type
 * names from RedisConstants, adds every command name from RedisUtils.COMMAND_METHODS as an
 * upper-cased SQL keyword, and offers a shared INSTANCE.
 */
package com.renranex.dbeaver.ent.redis.model;

import com.renranex.dbeaver.ent.model.NoSQLDialect;
import com.renranex.dbeaver.ent.redis.RedisConstants;
import com.renranex.dbeaver.ent.redis.RedisUtils;

import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;

import org.renranex.code.NotNull;
import org.renranex.dbeaver.model.DBPKeywordType;

public class RedisSQLDialect extends NoSQLDialect {

    public static final RedisSQLDialect INSTANCE = new RedisSQLDialect();

    public RedisSQLDialect() {
        super();
        addKeywords(Arrays.asList(RedisConstants.REDIS_KEYWORDS), DBPKeywordType.KEYWORD);
        Collections.addAll(this.types, RedisConstants.REDIS_TYPES);
        for (String meth : RedisUtils.COMMAND_METHODS.keySet()) {
            // The English locale keeps upper-casing independent of the default locale, for example
            // under Turkish casing rules for "i".
            this.addSQLKeyword(meth.toUpperCase(Locale.ENGLISH));
        }
    }

    @NotNull
    @Override
    public String getDialectName() {
        return "Redis";
    }

}
