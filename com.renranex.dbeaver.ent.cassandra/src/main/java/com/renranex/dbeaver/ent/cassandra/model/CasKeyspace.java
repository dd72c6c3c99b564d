/*
 * Models one Cassandra keyspace as a catalog built on the driver's KeyspaceMetadata, and lazily
 * turns its tables, materialized views, user types, aggregates and functions into browser objects.
 * Each kind has its own inner cache whose getAllObjects builds the full list on first use, stores
 * it and serves the stored list afterwards; lookups by name go through that same list. Only tables
 * are navigation children, while the other kinds are reached through the association getters.
 * refreshObject empties all five caches so the next access rebuilds them from the metadata object
 * held in the field.
 */
package com.renranex.dbeaver.ent.cassandra.model;

import com.datastax.driver.core.AggregateMetadata;
import com.datastax.driver.core.DataType;
import com.datastax.driver.core.FunctionMetadata;
import com.datastax.driver.core.KeyspaceMetadata;
import com.datastax.driver.core.MaterializedViewMetadata;
import com.datastax.driver.core.TableMetadata;
import com.datastax.driver.core.UserType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.renranex.code.NotNull;
import org.renranex.code.Nullable;
import org.renranex.dbeaver.DBException;
import org.renranex.dbeaver.model.DBPRefreshableObject;
import org.renranex.dbeaver.model.DBUtils;
import org.renranex.dbeaver.model.impl.AbstractObjectCache;
import org.renranex.dbeaver.model.impl.DBObjectNameCaseTransformer;
import org.renranex.dbeaver.model.meta.Association;
import org.renranex.dbeaver.model.meta.Property;
import org.renranex.dbeaver.model.runtime.DBRProgressMonitor;
import org.renranex.dbeaver.model.struct.DBSObject;
import org.renranex.dbeaver.model.struct.rdb.DBSCatalog;

public class CasKeyspace implements DBSCatalog, CasCQLObject, DBPRefreshableObject {

    private final CasDataSource dataSource;
    /**
     * Captured once at construction and never replaced; every cache rebuild reads from this same
     * object.
     */
    private final KeyspaceMetadata metadata;

    /**
     * Each cache belongs to one keyspace instance, so refreshing one keyspace leaves the others
     * untouched.
     */
    private final TableCache tableCache = new TableCache();
    private final MaterializedViewCache mviewsCache = new MaterializedViewCache();
    private final UserTypeCache userTypeCache = new UserTypeCache();
    private final AggregateCache aggregateCache = new AggregateCache();
    private final FunctionCache functionCache = new FunctionCache();

    /**
     * Holds the keyspace's tables sorted by name; it is the only one of the five caches that
     * sorts.
     */
    class TableCache extends AbstractObjectCache<CasKeyspace, CasTable> {
        @NotNull
        @Override
        public Collection<CasTable> getAllObjects(@NotNull DBRProgressMonitor monitor, @Nullable CasKeyspace owner) throws DBException {
            // A full load happens at most once until clearCache is called; later calls go straight
            // to the stored list.
            if (!isFullyCached()) {
                List<CasTable> tables = new ArrayList<>();
                for (TableMetadata tableMetadata : metadata.getTables()) {
                    // Each table wrapper receives the owner argument, which every caller in this
                    // class passes as this keyspace.
                    tables.add(new CasTable(owner, tableMetadata));
                    // Cancelling stops the loop and returns the partial list without caching it,
                    // so the next call loads the whole list.
                    if (monitor.isCanceled()) {
                        return tables;
                    }
                }
                // Sorting happens before storing, so getChildren and name lookups both see tables
                // in alphabetical order.
                Collections.sort(tables, DBUtils.nameComparator());
                setCache(tables);
            }
            return getCachedObjects();
        }

        @Override
        public CasTable getObject(@NotNull DBRProgressMonitor monitor, @Nullable CasKeyspace owner, @NotNull String name) throws DBException {
            // Forces a full load first, so asking for one table by name builds every table
            // wrapper.
            return DBUtils.findObject(getAllObjects(monitor, owner), name);
        }
    }

    class MaterializedViewCache extends AbstractObjectCache<CasKeyspace, CasMView> {
        @NotNull
        @Override
        public Collection<CasMView> getAllObjects(@NotNull DBRProgressMonitor monitor, @Nullable CasKeyspace owner) throws DBException {
            if (!isFullyCached()) {
                List<CasMView> views = new ArrayList<>();
                // The loop variable shadows the keyspace field inside the body, but the header
                // expression is evaluated outside that scope, so getMaterializedViews is called on
                // the keyspace metadata.
                for (MaterializedViewMetadata metadata : metadata.getMaterializedViews()) {
                    views.add(new CasMView(owner, metadata));
                    if (monitor.isCanceled()) {
                        return views;
                    }
                }
                // Unlike tables, views are stored in the order the driver returns them.
                setCache(views);
            }
            return getCachedObjects();
        }

        @Override
        public CasMView getObject(@NotNull DBRProgressMonitor monitor, @Nullable CasKeyspace owner, @NotNull String name) throws DBException {
            return DBUtils.findObject(getAllObjects(monitor, owner), name);
        }
    }

    class UserTypeCache extends AbstractObjectCache<CasKeyspace, CasUserType> {
        @NotNull
        @Override
        public Collection<CasUserType> getAllObjects(@NotNull DBRProgressMonitor monitor, @Nullable CasKeyspace owner) throws DBException {
            if (!isFullyCached()) {
                List<CasUserType> dataTypes = new ArrayList<>();
                // User types are kept in driver order; getUserType below scans this same list.
                for (UserType userType : metadata.getUserTypes()) {
                    dataTypes.add(new CasUserType(owner, userType));
                    if (monitor.isCanceled()) {
                        return dataTypes;
                    }
                }
                setCache(dataTypes);
            }
            return getCachedObjects();
        }

        @Override
        public CasUserType getObject(@NotNull DBRProgressMonitor monitor, @Nullable CasKeyspace owner, @NotNull String name) throws DBException {
            return DBUtils.findObject(getAllObjects(monitor, owner), name);
        }
    }

    class AggregateCache extends AbstractObjectCache<CasKeyspace, CasAggregate> {
        @NotNull
        @Override
        public Collection<CasAggregate> getAllObjects(@NotNull DBRProgressMonitor monitor, @Nullable CasKeyspace owner) throws DBException {
            if (!isFullyCached()) {
                List<CasAggregate> aggregates = new ArrayList<>();
                for (AggregateMetadata aggregateMetadata : metadata.getAggregates()) {
                    aggregates.add(new CasAggregate(owner, aggregateMetadata));
                    if (monitor.isCanceled()) {
                        return aggregates;
                    }
                }
                setCache(aggregates);
            }
            return getCachedObjects();
        }

        @Override
        public CasAggregate getObject(@NotNull DBRProgressMonitor monitor, @Nullable CasKeyspace owner, @NotNull String name) throws DBException {
            return DBUtils.findObject(getAllObjects(monitor, owner), name);
        }
    }

    class FunctionCache extends AbstractObjectCache<CasKeyspace, CasFunction> {
        @NotNull
        @Override
        public Collection<CasFunction> getAllObjects(@NotNull DBRProgressMonitor monitor, @Nullable CasKeyspace owner) throws DBException {
            if (!isFullyCached()) {
                List<CasFunction> functions = new ArrayList<>();
                for (FunctionMetadata functionMetadata : metadata.getFunctions()) {
                    // Each wrapper gets this keyspace as owner, which is what its getParentObject
                    // returns and what its getDataSource goes through.
                    functions.add(new CasFunction(owner, functionMetadata));
                    if (monitor.isCanceled()) {
                        return functions;
                    }
                }
                setCache(functions);
            }
            return getCachedObjects();
        }

        @Override
        public CasFunction getObject(@NotNull DBRProgressMonitor monitor, @Nullable CasKeyspace owner, @NotNull String name) throws DBException {
            // Matches on getName, the simple name, which overloaded functions share.
            return DBUtils.findObject(getAllObjects(monitor, owner), name);
        }
    }

    public CasKeyspace(CasDataSource dataSource, KeyspaceMetadata metadata) {
        this.dataSource = dataSource;
        this.metadata = metadata;
    }

    @NotNull
    @Override
    public CasDataSource getDataSource() {
        return dataSource;
    }

    @Property(viewable = true, editable = true, valueTransformer = DBObjectNameCaseTransformer.class, order = 1)
    @NotNull
    @Override
    public String getName() {
        return metadata.getName();
    }

    @Property
    public boolean isDurableWrites() {
        return metadata.isDurableWrites();
    }

    @Property
    public Map<String, String> getReplicationStrategy() {
        // Keys and values come straight from the driver's replication map, such as the strategy
        // class and its replication factors.
        return metadata.getReplication();
    }

    @Override
    public String getDescription() {
        return null;
    }

    @Override
    public DBSObject getParentObject() {
        // Keyspaces hang off the data source's container, the same parent CasHost reports.
        return dataSource.getContainer();
    }

    @Override
    public boolean isPersisted() {
        return true;
    }

    @Association
    public Collection<CasTable> getTables(DBRProgressMonitor monitor) throws DBException {
        return tableCache.getAllObjects(monitor, this);
    }

    @Association
    public Collection<CasMView> getMaterializedViews(DBRProgressMonitor monitor) throws DBException {
        return mviewsCache.getAllObjects(monitor, this);
    }

    @Association
    public Collection<CasUserType> getUserTypes(DBRProgressMonitor monitor) throws DBException {
        return userTypeCache.getAllObjects(monitor, this);
    }

    /**
     * Loads all user types if needed, then returns the first whose driver type equals dataType, or
     * null when none matches; for example a column typed with a UDT from this keyspace maps back
     * to its CasUserType.
     */
    public CasUserType getUserType(DBRProgressMonitor monitor, DataType dataType) throws DBException {
        for (CasUserType userType : userTypeCache.getAllObjects(monitor, this)) {
            if (userType.getCasDataType().equals(dataType)) {
                return userType;
            }
        }
        return null;
    }

    @Association
    public Collection<CasAggregate> getAggregates(DBRProgressMonitor monitor) throws DBException {
        return aggregateCache.getAllObjects(monitor, this);
    }

    @Association
    public Collection<CasFunction> getFunctions(DBRProgressMonitor monitor) throws DBException {
        return functionCache.getAllObjects(monitor, this);
    }

    @Override
    public Collection<CasTable> getChildren(@NotNull DBRProgressMonitor monitor) throws DBException {
        // Only tables are navigation children; views, types, aggregates and functions stay
        // reachable through their association getters.
        return tableCache.getAllObjects(monitor, this);
    }

    @Override
    public CasTable getChild(@NotNull DBRProgressMonitor monitor, @NotNull String childName) throws DBException {
        return tableCache.getObject(monitor, this, childName);
    }

    @Override
    public Class<CasTable> getChildType(@NotNull DBRProgressMonitor monitor) throws DBException {
        return CasTable.class;
    }

    @Override
    public void cacheStructure(@NotNull DBRProgressMonitor monitor, int scope) throws DBException {
        // The scope argument is not consulted: caching structure means loading the table list, and
        // the other four caches stay lazy.
        tableCache.getAllObjects(monitor, this);
    }

    @Override
    public String getObjectDefinitionText(DBRProgressMonitor monitor) {
        // Returns the CQL rendering the driver's exportAsString produces for this keyspace
        // metadata.
        return metadata.exportAsString();
    }

    @Override
    public DBSObject refreshObject(@NotNull DBRProgressMonitor monitor) throws DBException {
        // Clearing makes each cache's next getAllObjects build new wrapper objects; wrappers
        // already handed out are not updated. The keyspace itself is kept, so this same instance
        // is returned.
        tableCache.clearCache();
        mviewsCache.clearCache();
        userTypeCache.clearCache();
        aggregateCache.clearCache();
        functionCache.clearCache();
        return this;
    }
}
