// Stand-in for the host platform: the basic SQL dialect: keywords, types and quoting.
package org.renranex.dbeaver.model.impl.sql;

import java.util.Collection;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.renranex.code.NotNull;
import org.renranex.dbeaver.model.DBPIdentifierCase;
import org.renranex.dbeaver.model.DBPKeywordType;
import org.renranex.dbeaver.model.sql.SQLDialect;
import org.renranex.dbeaver.model.struct.DBSAttributeBase;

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

    /**
     * Names are kept as written, so only names that are no plain identifiers are quoted.
     */
    @NotNull
    @Override
    public DBPIdentifierCase storesUnquotedCase() {
        return DBPIdentifierCase.MIXED;
    }

    @NotNull
    public MultiValueInsertMode getMultiValueInsertMode() {
        return MultiValueInsertMode.NOT_SUPPORTED;
    }

    public int getCatalogUsage() {
        return 0;
    }

    public boolean supportsSubqueries() {
        return true;
    }

    public boolean supportsAliasInUpdate() {
        return true;
    }

    /**
     * Numbers and booleans as they are, anything else as a string literal.
     */
    @NotNull
    @Override
    public String escapeScriptValue(DBSAttributeBase attribute, @NotNull Object value, @NotNull String strValue) {
        if (value instanceof Number || value instanceof Boolean) {
            return strValue;
        }
        return '\'' + strValue.replace("'", "''") + '\'';
    }
}
