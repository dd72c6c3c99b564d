/*
 * Connects to a Cassandra cluster through the DataStax driver and exposes its keyspaces, hosts and
 * built-in types to the navigator. The constructor builds the Cluster from the connection settings
 * and then connects a main execution context; initialize, called after that, loads keyspaces and
 * driver info from cluster metadata, and refreshObject repeats it. The selected keyspace name is
 * shared state: each execution context opens its session in that keyspace, and changing the
 * default object updates the name and reconnects every registered context. Data types come from a
 * fixed map with one entry per driver type name.
 */
package com.renranex.dbeaver.ent.cassandra.model;

import com.datastax.driver.core.Cluster;
import com.datastax.driver.core.DataType;
import com.datastax.driver.core.Host;
import com.datastax.driver.core.KeyspaceMetadata;
import com.datastax.driver.core.Metadata;
import com.datastax.driver.core.PoolingOptions;
import com.renranex.dbeaver.ent.cassandra.CasConstants;
import com.renranex.dbeaver.ent.cassandra.CasUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IAdaptable;
import org.renranex.code.NotNull;
import org.renranex.code.Nullable;
import org.renranex.dbeaver.DBException;
import org.renranex.dbeaver.Log;
import org.renranex.dbeaver.model.DBPDataKind;
import org.renranex.dbeaver.model.DBPDataSource;
import org.renranex.dbeaver.model.DBPDataSourceContainer;
import org.renranex.dbeaver.model.DBPDataSourceInfo;
import org.renranex.dbeaver.model.DBPDataTypeProvider;
import org.renranex.dbeaver.model.DBPRefreshableObject;
import org.renranex.dbeaver.model.DBPTermProvider;
import org.renranex.dbeaver.model.DBUtils;
import org.renranex.dbeaver.model.connection.DBPConnectionConfiguration;
import org.renranex.dbeaver.model.exec.DBCExecutionContext;
import org.renranex.dbeaver.model.exec.DBCSession;
import org.renranex.dbeaver.model.meta.Association;
import org.renranex.dbeaver.model.runtime.DBRProgressMonitor;
import org.renranex.dbeaver.model.sql.SQLDataSource;
import org.renranex.dbeaver.model.sql.SQLDialect;
import org.renranex.dbeaver.model.struct.DBSDataType;
import org.renranex.dbeaver.model.struct.DBSObject;
import org.renranex.dbeaver.model.struct.DBSObjectContainer;
import org.renranex.dbeaver.model.struct.DBSObjectSelector;
import org.renranex.dbeaver.model.struct.DBSStructureAssistant;
import org.renranex.utils.CommonUtils;

/**
 * Cassandra data source
 */
public class CasDataSource implements
        DBPDataSource,
        SQLDataSource,
        DBSObject,
        DBSObjectSelector,
        DBSObjectContainer,
        DBPRefreshableObject,
        DBPTermProvider,
        DBPDataTypeProvider,
        IAdaptable {

    private static final Log log = Log.getLog(CasDataSource.class);

    @NotNull
    private DBPDataSourceContainer container;
    @NotNull
    private CasExecutionContext executionContext;
    /**
     * Every connected context, main and isolated; CasExecutionContext adds itself at the end of a
     * successful connect and removes itself on close, which is why the field is package-visible.
     */
    List<CasExecutionContext> allContexts = new ArrayList<>();

    @NotNull
    private final Cluster cluster;
    /**
     * Keyspace that new sessions connect into; null or empty means sessions open without a
     * keyspace.
     */
    private String selectedKeyspace;
    private List<CasKeyspace> keyspaces = new ArrayList<>();
    /**
     * Filled on the first getHosts call and reused afterwards.
     */
    private List<CasHost> hosts;
    /**
     * Created by initialize from the cluster metadata and replaced on each refresh.
     */
    private CasDataSourceInfo info;
    /**
     * Keyed by the toString form of each driver type name, so lookups through resolveDataType and
     * getLocalDataType need that exact spelling; insertion order keeps getLocalDataTypes in enum
     * order.
     */
    @NotNull
    private final Map<String, CasDataType> typeMap = new LinkedHashMap<>();

    //////////////////////////////////////////////////////////////////////
    // Constructors

    public CasDataSource(DBRProgressMonitor monitor, @NotNull DBPDataSourceContainer container) throws DBException {
        this.container = container;

        // One CasDataType per DataType.Name constant; the shown code adds nothing to the map after
        // this loop.
        for (DataType.Name type : DataType.Name.values()) {
            typeMap.put(type.toString(), new CasDataType(this, type));
        }

        final DBPConnectionConfiguration connectionInfo = getContainer().getActualConnectionConfiguration();

        String host = connectionInfo.getHostName();
        String port = connectionInfo.getHostPort();

        Cluster.Builder builder = Cluster.builder();
        // Each setting is applied only when present; a port that is not a decimal integer makes
        // Integer.parseInt throw NumberFormatException before the cluster is built.
        if (!CommonUtils.isEmpty(host)) {
            builder.addContactPoint(host);
        }
        if (!CommonUtils.isEmpty(port)) {
            builder.withPort(Integer.parseInt(port));
        }
        // Credentials are sent only when a user name is set; the password is passed as given.
        if (!CommonUtils.isEmpty(connectionInfo.getUserName())) {
            builder.withCredentials(connectionInfo.getUserName(), connectionInfo.getUserPassword());
        }
        if (CommonUtils.toBoolean(connectionInfo.getProperty(CasConstants.PROP_USE_SSL))) {
            builder.withSSL();
        }
        // A keep-alive interval of zero or less keeps the driver's default pooling options; a
        // positive value, for example 30, becomes the heartbeat interval in seconds.
        if (connectionInfo.getKeepAliveInterval() > 0) {
            builder.withPoolingOptions(
                    new PoolingOptions().setHeartbeatIntervalSeconds(connectionInfo.getKeepAliveInterval())
            );
        }

        this.cluster = builder.build();
        // The database name from the connection serves as the initial keyspace, which the main
        // context's connect reads just below, so it must be set before that call.
        this.selectedKeyspace = connectionInfo.getDatabaseName();

        this.executionContext = new CasExecutionContext(this, "Main CQL Connection");
        // connect registers the context in allContexts, and it throws DBCException if the session
        // cannot be opened; the cluster is then closed, so its driver threads do not stay alive.
        try {
            this.executionContext.connect(monitor);
        } catch (DBException e) {
            cluster.close();
            throw e;
        }
    }

    @NotNull
    public Cluster getCluster() {
        return cluster;
    }

    @Association
    public Collection<CasKeyspace> getKeyspaces() {
        return keyspaces;
    }

    public CasKeyspace getKeyspace(String name) {
        // Looks up by name through DBUtils.findObject; gives null when no keyspace matches,
        // including before initialize has run.
        return DBUtils.findObject(keyspaces, name);
    }

    @Association
    public Collection<CasHost> getHosts(@NotNull DBRProgressMonitor monitor) {
        // Hosts are built once from the cluster metadata; the monitor reports one unit of work and
        // is closed in finally even if building fails.
        if (hosts == null) {
            monitor.beginTask("Load cluster hosts", 1);
            try {
                hosts = new ArrayList<>();
                for (Host host : cluster.getMetadata().getAllHosts()) {
                    hosts.add(new CasHost(this, host));
                }
                monitor.worked(1);
            } finally {
                monitor.done();
            }
        }
        return hosts;
    }

    @Nullable
    @Override
    public String getDescription() {
        return null;
    }

    @Nullable
    @Override
    public DBSObject getParentObject()
    {
        return container;
    }

    @NotNull
    @Override
    public CasDataSource getDataSource()
    {
        return this;
    }

    @NotNull
    @Override
    public DBPDataSourceContainer getContainer()
    {
        return container;
    }

    @NotNull
    @Override
    public DBPDataSourceInfo getInfo() {
        return info;
    }

    @NotNull
    @Override
    public CasExecutionContext getDefaultContext(boolean meta) {
        return executionContext;
    }

    @NotNull
    @Override
    public CasExecutionContext[] getAllContexts()
    {
        // Copies into a new array, so callers can iterate while contexts connect or close.
        return allContexts.toArray(new CasExecutionContext[allContexts.size()]);
    }

    @NotNull
    @Override
    public DBCExecutionContext openIsolatedContext(@NotNull DBRProgressMonitor monitor, @NotNull String purpose) throws DBException {
        // An isolated context gets its own driver session but shares the cluster and the selected
        // keyspace, and connect registers it, so keyspace changes reconnect it too.
        CasExecutionContext context = new CasExecutionContext(
                this,
                purpose);
        context.connect(monitor);
        return context;
    }

    @Override
    public void initialize(@NotNull DBRProgressMonitor monitor) throws DBException
    {
        Metadata metaData = cluster.getMetadata();

        List<KeyspaceMetadata> keyspacesMeta = metaData.getKeyspaces();
        // A null keyspace list leaves keyspaces untouched; otherwise entries are appended, so the
        // list must be emptied first, and then sorted by name.
        if (keyspacesMeta != null) {
            for (KeyspaceMetadata ks : keyspacesMeta) {
                keyspaces.add(new CasKeyspace(this, ks));
            }
            Collections.sort(keyspaces, DBUtils.nameComparator());
        }

        info = new CasDataSourceInfo(metaData);
    }

    @Override
    public DBSObject refreshObject(@NotNull DBRProgressMonitor monitor) throws DBException
    {
        // Clearing first matters because initialize appends; without it every refresh would list
        // each keyspace twice.
        keyspaces.clear();
        initialize(monitor);

        return this;
    }

    @Override
    public boolean supportsDefaultChange() {
        return true;
    }

    public String getSelectedKeyspaceName()
    {
        return selectedKeyspace;
    }

    /**
     * Resolves the stored name against the current list, so it returns null when nothing is
     * selected or the keyspace is no longer listed.
     */
    @Override
    public CasKeyspace getDefaultObject() {
        return getKeyspace(selectedKeyspace);
    }

    @Override
    public void setDefaultObject(@NotNull DBRProgressMonitor monitor, @NotNull DBSObject object) throws DBException {
        if (object instanceof CasKeyspace) {
            // Read before setActiveEntityName overwrites the selected name, since getDefaultObject
            // finds the keyspace by that name.
            CasKeyspace oldSelectedEntity = getDefaultObject();
            CasKeyspace keyspace = (CasKeyspace) object;
            setActiveEntityName(keyspace);
            // The old keyspace is announced as deselected before the new one is announced as
            // selected; nothing is deselected when no keyspace was active.
            if (oldSelectedEntity != null) {
                DBUtils.fireObjectSelect(oldSelectedEntity, false);
            }
            DBUtils.fireObjectSelect(keyspace, true);
        } else {
            throw new DBException("Bad active object: " + object);
        }
    }

    @Override
    public boolean refreshDefaultObject(@NotNull DBCSession session) throws DBException {
        return false;
    }

    /**
     * The name is stored first because reconnect reads it; every registered context then closes
     * its session and opens a new one in the new keyspace.
     */
    void setActiveEntityName(CasKeyspace keyspace) throws DBException {
        this.selectedKeyspace = keyspace.getName();
        for (CasExecutionContext context : allContexts) {
            context.reconnect();
        }
    }

    @Override
    public Object getAdapter(Class adapter) {
        // A new structure assistant is created on each request; any other adapter class yields
        // null.
        if (adapter == DBSStructureAssistant.class) {
            return new CasStructureAssistant(this);
        }
        return null;
    }

    @Override
    public String getObjectTypeTerm(String language, String type, boolean plural) {
        String term = null;
        if ("cluster".equals(type)) {
            term = "Cluster";
        } else if ("keyspace".equals(type)) {
            term = "Keyspace";
        }
        // Unknown types give null whether plural or not; for example, type "keyspace" with plural
        // true gives "Keyspaces".
        return term == null || !plural ? term : term + "s";
    }

    @Override
    public void close() {
        // Closes the driver cluster and then the main context, while holding this data source's
        // monitor.
        synchronized (this) {
            cluster.close();
            executionContext.close();
        }
    }

    //////////////////////////////////////////////////////
    // Info

    @NotNull
    @Override
    public String getName()
    {
        return container.getName();
    }

    @Override
    public boolean isPersisted() {
        return true;
    }

    @Override
    public SQLDialect getSQLDialect() {
        return CasCQLDialect.INSTANCE;
    }

    //////////////////////////////////////////////////////
    // Children

    @Override
    public Collection<? extends DBSObject> getChildren(@NotNull DBRProgressMonitor monitor) throws DBException {
        return getKeyspaces();
    }

    @Override
    public DBSObject getChild(@NotNull DBRProgressMonitor monitor, @NotNull String name) throws DBException {
        return getKeyspace(name);
    }

    @Override
    public Class<? extends DBSObject> getChildType(@NotNull DBRProgressMonitor monitor) throws DBException {
        return CasKeyspace.class;
    }

    @Override
    public void cacheStructure(@NotNull DBRProgressMonitor monitor, int scope) throws DBException {

    }

    ///////////////////////////////////////////////////
    // Data types

    @NotNull
    @Override
    public DBPDataKind resolveDataKind(@NotNull String typeName, int valueType) {
        // The name is upper-cased for Enum.valueOf, which throws IllegalArgumentException for a
        // name that is not a DataType.Name constant.
        return CasUtils.getDataKind(Enum.valueOf(DataType.Name.class, typeName.toUpperCase()));
    }

    @Override
    public CasDataType resolveDataType(@NotNull DBRProgressMonitor monitor, @NotNull String typeFullName) throws DBException {
        // Exact-key lookup in the type map; a name spelled differently from DataType.Name.toString
        // returns null rather than throwing.
        return typeMap.get(typeFullName);
    }

    @Override
    public Collection<? extends DBSDataType> getLocalDataTypes() {
        return new ArrayList<>(typeMap.values());
    }

    @Override
    public CasDataType getLocalDataType(String typeName) {
        return typeMap.get(typeName);
    }

    @Override
    public String getDefaultDataTypeName(@NotNull DBPDataKind dataKind) {
        // Picks one driver type per data kind, for example NUMERIC gives INT and DATETIME gives
        // TIMESTAMP; BINARY and CONTENT both map to BLOB, and any kind not listed falls back to
        // ASCII, as STRING does.
        switch (dataKind) {
            case BOOLEAN:
                return DataType.Name.BOOLEAN.toString();
            case NUMERIC:
                return DataType.Name.INT.toString();
            case STRING:
                return DataType.Name.ASCII.toString();
            case DATETIME:
                return DataType.Name.TIMESTAMP.toString();
            case BINARY:
                return DataType.Name.BLOB.toString();
            case CONTENT:
                return DataType.Name.BLOB.toString();
            case STRUCT:
                return DataType.Name.MAP.toString();
            case ARRAY:
                return DataType.Name.LIST.toString();
            case OBJECT:
                return DataType.Name.UDT.toString();
            default:
                return DataType.Name.ASCII.toString();
        }
    }
}
