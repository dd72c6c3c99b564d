/*
 * Lets the platform find Cassandra tables by name mask, for search, hyperlinks and
 * auto-completion. findObjectsByMask opens a metadata session and limits the search to one
 * keyspace when the parent object is a keyspace. It then hands off to findTables, which turns the
 * mask into a regular expression and tests each table name in the chosen keyspaces. Each hit is
 * wrapped in a CasTableReference that keeps the loaded table, so resolving it needs no further
 * lookup.
 */
package com.renranex.dbeaver.ent.cassandra.model;

import com.renranex.dbeaver.ent.cassandra.exec.CasSession;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

import org.renranex.code.Nullable;
import org.renranex.dbeaver.DBException;
import org.renranex.dbeaver.model.DBUtils;
import org.renranex.dbeaver.model.impl.struct.AbstractObjectReference;
import org.renranex.dbeaver.model.impl.struct.RelationalObjectType;
import org.renranex.dbeaver.model.runtime.DBRProgressMonitor;
import org.renranex.dbeaver.model.struct.DBSObject;
import org.renranex.dbeaver.model.struct.DBSObjectReference;
import org.renranex.dbeaver.model.struct.DBSObjectType;
import org.renranex.dbeaver.model.struct.DBSStructureAssistant;

/**
 * Cassandra structure assistant
 */
public class CasStructureAssistant implements DBSStructureAssistant {

    /**
     * Source of the keyspace list when no keyspace is given, and the data source the metadata
     * session is opened on.
     */
    private final CasDataSource dataSource;

    public CasStructureAssistant(CasDataSource dataSource)
    {
        this.dataSource = dataSource;
    }

    /**
     * Tables are the only object type offered. Hyperlink and auto-complete lookups reuse this
     * array, so adding a type here widens all three.
     */
    public DBSObjectType[] getSupportedObjectTypes()
    {
        return new DBSObjectType[] {
                RelationalObjectType.TYPE_TABLE
        };
    }

    @Override
    public DBSObjectType[] getHyperlinkObjectTypes()
    {
        return getSupportedObjectTypes();
    }

    @Override
    public DBSObjectType[] getAutoCompleteObjectTypes()
    {
        return getSupportedObjectTypes();
    }

    @Override
    public Collection<DBSObjectReference> findObjectsByMask(DBRProgressMonitor monitor, @Nullable DBSObject parentObject, DBSObjectType[] objectTypes, String objectNameMask, boolean caseSensitive, boolean globalSearch, int maxResults) throws DBException {
        final List<DBSObjectReference> objects = new ArrayList<>();
        // Try-with-resources closes the session once the search returns, and the cast assumes the
        // data source opens CasSession instances. A parent that is not a keyspace, including null,
        // gives a search across every keyspace of the data source.
        try (CasSession session = (CasSession) DBUtils.openMetaSession(monitor, dataSource, "Find Cassandra objects")) {
            findTables(session, parentObject instanceof CasKeyspace ? (CasKeyspace) parentObject : null, objectNameMask, caseSensitive, objects);
            return objects;
        }
    }

    /**
     * Appends matches to the caller's list rather than returning a new one, grouped by keyspace in
     * the order the keyspaces and their tables are returned.
     */
    private void findTables(CasSession session, CasKeyspace forKeyspace, String objectNameMask, boolean caseSensitive, List<DBSObjectReference> objects) throws DBException {
        // '%' acts as a wildcard; every other character is matched literally
        objectNameMask = objectNameMask.contains("%") ? Pattern.quote(objectNameMask).replace("%", "\\E.*\\Q") : Pattern.quote(objectNameMask);
        // Only a whole-name match counts because matches() is used, so "user%" matches as "user.*"
        // and finds "users" but not "old_users". A mask with no '%' must equal the name exactly,
        // ignoring case unless caseSensitive is set.
        final Pattern pattern = Pattern.compile(objectNameMask, (caseSensitive ? 0 : Pattern.CASE_INSENSITIVE) | Pattern.MULTILINE);
        Collection<CasKeyspace> keyspaces;
        if (forKeyspace != null) {
            keyspaces = Collections.singleton(forKeyspace);
        } else {
            keyspaces = dataSource.getKeyspaces();
        }
        // Table lists are loaded through the session's own progress monitor rather than a separate
        // one.
        DBRProgressMonitor monitor = session.getProgressMonitor();
        for (CasKeyspace keyspace : keyspaces) {
            for (CasTable table : keyspace.getTables(monitor)) {
                if (pattern.matcher(table.getName()).matches()) {
                    objects.add(new CasTableReference(table));
                }
            }
        }
    }

    /**
     * Keeps the table that was found. The reference is named after the table, has the table's
     * keyspace as its parent and has no description.
     */
    private static class CasTableReference extends AbstractObjectReference {
        private final CasTable table;

        private CasTableReference(CasTable table) {
            super(table.getName(), table.getKeyspace(), null, CasTable.class, RelationalObjectType.TYPE_TABLE);
            this.table = table;
        }

        /**
         * Returns the held table directly, without using the monitor or querying again.
         */
        @Override
        public DBSObject resolveObject(DBRProgressMonitor monitor) throws DBException {
            return table;
        }
    }
}
