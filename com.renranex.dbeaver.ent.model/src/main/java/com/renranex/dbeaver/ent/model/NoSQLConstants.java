package com.renranex.dbeaver.ent.model;

import java.util.regex.Pattern;

/**
 * Constants shared by the NoSQL data sources.
 */
public class NoSQLConstants {

    /**
     * Matches a whole query text that looks like SQL: SELECT ... FROM, UPDATE ... SET, INSERT INTO or
     * DELETE FROM. A command that only starts with such a word, like Redis' "SELECT 1", does not match.
     */
    public static final Pattern SQL_PATTERN = Pattern.compile(
        "\\s*(SELECT\\s.*\\sFROM\\s.*|UPDATE\\s.*\\sSET\\s.*|INSERT\\s+INTO\\s.*|DELETE\\s+FROM\\s.*)",
        Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

}
