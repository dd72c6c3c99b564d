// Stand-in for the host platform: the kind of a dialect keyword.
package org.renranex.dbeaver.model;

public enum DBPKeywordType {
    KEYWORD,
    FUNCTION,
    TYPE,
    OTHER
}
