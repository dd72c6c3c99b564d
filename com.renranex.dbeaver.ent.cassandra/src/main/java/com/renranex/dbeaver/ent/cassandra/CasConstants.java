/*
 * Two string constants that serve as a connection property key and an option category name.
 */
package com.renranex.dbeaver.ent.cassandra;

/**
 * Cassandra constants
 */
public class CasConstants {

    public static final String PROP_USE_SSL = "@dbeaver-ssl@";
    public static final String CAT_OPTIONS = "Options";
}
