package com.renranex.dbeaver.ent.model;

import org.renranex.code.NotNull;
import org.renranex.dbeaver.model.impl.sql.BasicSQLDialect;

/**
 * Base dialect of the NoSQL data sources; they add their own keywords and types.
 */
public class NoSQLDialect extends BasicSQLDialect {

    public NoSQLDialect() {
        super();
    }

    /**
     * Name shown for every NoSQL source unless a subclass overrides this method.
     */
    @NotNull
    @Override
    public String getDialectName() {
        return "NoSQL";
    }

}
