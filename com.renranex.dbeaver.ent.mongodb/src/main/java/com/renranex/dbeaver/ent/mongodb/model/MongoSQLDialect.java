/*
 * Builds the Mongo query dialect by adding JavaScript keywords and type names to the NoSQL base
 * dialect. It exposes one shared instance, which MongoDataSource returns as its dialect.
 */
package com.renranex.dbeaver.ent.mongodb.model;

import com.renranex.dbeaver.ent.model.NoSQLDialect;
import com.renranex.dbeaver.ent.mongodb.MongoConstants;

import java.util.Arrays;
import java.util.Collections;

import org.renranex.code.NotNull;
import org.renranex.dbeaver.model.DBPKeywordType;

/**
 * MongoDB dialect with JavaScript keywords and types.
 */
public class MongoSQLDialect extends NoSQLDialect {

    public static final MongoSQLDialect INSTANCE = new MongoSQLDialect();

    public MongoSQLDialect() {
        super();
        addKeywords(Arrays.asList(MongoConstants.JS_KEYWORDS), DBPKeywordType.KEYWORD);
        // Type names go straight into the inherited types collection rather than through
        // addKeywords.
        Collections.addAll(this.types, MongoConstants.JS_TYPES);
    }

    @NotNull
    @Override
    public String getDialectName() {
        return "Mongo";
    }

    @Override
    public String getIdentifierQuoteString() {
        return null;
    }
}
