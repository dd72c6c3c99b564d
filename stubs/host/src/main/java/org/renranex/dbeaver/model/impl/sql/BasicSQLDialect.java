// Stand-in for the host platform: the basic SQL dialect: keywords, types and quoting.
package org.renranex.dbeaver.model.impl.sql;

import java.util.Collection;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.renranex.code.NotNull;
import org.renranex.dbeaver.model.DBPKeywordType;
import org.renranex.dbeaver.model.sql.SQLDialect;

public class BasicSQLDialect implements SQLDialect {

    private final Map<String, DBPKeywordType> keywords = new TreeMap<>();
    protected final Set<String> types = new TreeSet<>();

    public BasicSQLDialect() {
    }

    @NotNull
    @Override
    public String getDialectName() {
        return "SQL";
    }

    @Override
    public String getIdentifierQuoteString() {
        return "\"";
    }

    public void addSQLKeyword(String keyword) {
        keywords.put(keyword, DBPKeywordType.KEYWORD);
    }

    public void addKeywords(Collection<String> set, DBPKeywordType type) {
        for (String keyword : set) {
            keywords.put(keyword.toUpperCase(Locale.ENGLISH), type);
        }
    }
}
