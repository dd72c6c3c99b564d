/*
 * Models one node in a tree of Redis keys. A node is either a real key or a folder that groups
 * keys sharing a prefix up to the data source's key divider. Children are built lazily, either
 * fetched through RedisUtils or split out of supplied key strings by setSubKeys, and each node
 * rebuilds its full Redis key by walking parent links. Type, TTL and size are read from the server
 * on first request and cached in fields, and each server call made here first selects the key's
 * database number on the session's Jedis connection. readData streams the key's contents through a
 * RedisKeyStatement into a data receiver.
 */
package com.renranex.dbeaver.ent.redis.model;

import com.renranex.dbeaver.ent.redis.RedisUtils;
import com.renranex.dbeaver.ent.redis.exec.RedisBaseResultSet;
import com.renranex.dbeaver.ent.redis.exec.RedisKeySizeStatement;
import com.renranex.dbeaver.ent.redis.exec.RedisKeyStatement;
import com.renranex.dbeaver.ent.redis.exec.RedisSession;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.renranex.code.NotNull;
import org.renranex.code.Nullable;
import org.renranex.dbeaver.Log;
import org.renranex.dbeaver.model.DBPEvaluationContext;
import org.renranex.dbeaver.model.DBPQualifiedObject;
import org.renranex.dbeaver.model.DBPSaveableObject;
import org.renranex.dbeaver.model.DBUtils;
import org.renranex.dbeaver.model.data.DBDDataFilter;
import org.renranex.dbeaver.model.data.DBDDataReceiver;
import org.renranex.dbeaver.model.exec.DBCException;
import org.renranex.dbeaver.model.exec.DBCExecutionSource;
import org.renranex.dbeaver.model.exec.DBCSession;
import org.renranex.dbeaver.model.exec.DBCStatistics;
import org.renranex.dbeaver.model.impl.AbstractExecutionSource;
import org.renranex.dbeaver.model.impl.DBObjectNameCaseTransformer;
import org.renranex.dbeaver.model.meta.Association;
import org.renranex.dbeaver.model.meta.Property;
import org.renranex.dbeaver.model.runtime.DBRProgressMonitor;
import org.renranex.dbeaver.model.struct.DBSDataContainer;
import org.renranex.dbeaver.model.struct.DBSObject;

public class RedisKey implements DBSObject, DBSDataContainer, DBPSaveableObject, DBPQualifiedObject {

    private static final Log log = Log.getLog(RedisKey.class);

    /**
     * Shared immutable empty list that marks a node as loaded with no children, so getKeys will
     * not fetch again.
     */
    private static final List<RedisKey> EMPTY_SUB_KEYS = Collections.emptyList();

    private final RedisDataSource dataSource;
    private final RedisDatabase database;
    private final RedisKey parentKey;
    private final String keyName;

    /**
     * Lazy caches: a null type or TTL and a negative size mean the value has not been read yet.
     */
    private RedisKeyType keyType;
    private Long ttl;
    private long keySize = -1;

    /**
     * True when the node was created for a key string that continued past a divider.
     */
    private boolean isFolder;
    private boolean persisted;

    /**
     * Stays null until children are loaded; getKeys fetches only while it is null.
     */
    private List<RedisKey> subKeys;

    public RedisKey(@NotNull RedisDataSource dataSource, @NotNull RedisDatabase database, @Nullable RedisKey parentKey, @NotNull String keyName, boolean folder)
    {
        this.dataSource = dataSource;
        this.database = database;
        this.parentKey = parentKey;
        this.keyName = keyName;
        this.isFolder = folder;
        this.persisted = true;
    }

    @Association
    @Nullable
    public RedisKey getParentKey() {
        return parentKey;
    }

    @NotNull
    @Override
    public RedisDataSource getDataSource() {
        return dataSource;
    }

    @Property(viewable = true, editable = true, order = 1, valueTransformer = DBObjectNameCaseTransformer.class)
    @NotNull
    public String getName() {
        return keyName;
    }

    @Property(viewable = true, order = 2)
    @NotNull
    public RedisKeyType getKeyType(DBRProgressMonitor monitor) {
        // A cached type is never refreshed, so a key whose type changes on the server keeps its
        // first value.
        if (keyType == null) {
            try (RedisSession session = (RedisSession) DBUtils.openMetaSession(monitor, dataSource, "Read key [" + getFullyQualifiedName(DBPEvaluationContext.DML) + "] type")) {
                // The connection may be pointing at another database, so the key's database number
                // is selected before the lookup.
                session.getJedis().select(database.getId());
                //Type does not declare on "jedis.type()" method and can return any value now.
                keyType = RedisKeyType.valueOf(session.getJedis().type(getFullyQualifiedName(DBPEvaluationContext.DML)));
            } catch (Throwable ex) {
                log.error(ex);
                // Any failure, including a server type name with no matching enum constant, is
                // logged and the key is treated as a string, so the result is never null.
                keyType = RedisKeyType.string;
            }
        }
        return keyType;
    }

    @Property(viewable = false, order = 3)
    public long getTTL(DBRProgressMonitor monitor) {
        if (ttl == null) {
            try (RedisSession session = (RedisSession) DBUtils.openMetaSession(monitor, dataSource, "Read key [" + getFullyQualifiedName(DBPEvaluationContext.DML) + "] TTL")) {
                session.getJedis().select(database.getId());
                ttl = session.getJedis().ttl(getFullyQualifiedName(DBPEvaluationContext.DML));
            } catch (Throwable ex) {
                log.error(ex);
            }
            // A failed lookup also ends up as -1 here, which caches it and prevents a retry on the
            // next call.
            if (ttl == null) {
                ttl = -1L;
            }
        }
        return ttl;
    }

    @Property(viewable = false, order = 4)
    public long getKeySize(DBRProgressMonitor monitor) throws DBCException {
        // countData does the actual query and stores the result in keySize, which is then returned
        // from the cache.
        if (keySize < 0) {
            try (RedisSession session = (RedisSession) DBUtils.openMetaSession(monitor, dataSource, "Count key size")) {
                countData(new AbstractExecutionSource(this, dataSource.getDefaultContext(true), this), session, null);
            }
        }
        return keySize;
    }

    @Override
    public String getDescription() {
        return null;
    }

    @Override
    public DBSObject getParentObject() {
        // Top-level keys report the data source's container as their parent.
        return parentKey != null ? parentKey : dataSource.getContainer();
    }

    @Override
    public boolean isPersisted() {
        return persisted;
    }

    public void setPersisted(boolean persisted) {
        this.persisted = persisted;
    }

    public boolean isFolder() {
        return isFolder;
    }

    @Association
    public List<RedisKey> getKeys(DBRProgressMonitor monitor) throws DBCException {
        if (subKeys == null) {
            // The fetched list is cached, so later calls return the same list even if keys change
            // on the server.
            this.subKeys = RedisUtils.getKeys(monitor, dataSource, database, this, null, true);
        }
        return this.subKeys;
    }

    /**
     * Null input is ignored. An empty list marks the node as childless only when no children exist
     * yet. Otherwise each key string is split into a path of nested nodes.
     */
    public void setSubKeys(List<String> keys, String keyDivider) {
        if (keys == null) {
            return;
        }
        if (keys.isEmpty()) {
            if (subKeys == null) {
                subKeys = EMPTY_SUB_KEYS;
            }
            return;
        }
        for (String key : keys) {
            addSubKey(key, keyDivider);
        }
    }

    private void addSubKey(String key, String keyDivider) {
        if (this.subKeys == null) {
            this.subKeys = new ArrayList<>();
        }
        // Splits at the first divider only. For example, "a:b:c" with divider ":" gives name "a"
        // and subPath "b:c", and the recursion below then yields "b" and finally the leaf "c".
        int divPos = key.indexOf(keyDivider);
        String subPath;
        String name;
        if (divPos != -1) {
            subPath = key.substring(divPos + keyDivider.length());
            name = key.substring(0, divPos);
        } else {
            subPath = null;
            name = key;
        }
        RedisKey container = null;
        // Linear search for an existing child with the same segment, so keys sharing a prefix
        // merge under one node.
        for (RedisKey sk : this.subKeys) {
            if (sk.keyName.equals(name)) {
                container = sk;
                break;
            }
        }
        if (container == null) {
            // The folder flag is fixed at creation: a node first made for a plain key "a" stays
            // non-folder even if "a:b" later adds a child under it.
            container = new RedisKey(dataSource, database, this, name, subPath != null);
            this.subKeys.add(container);
        }
        if (subPath != null) {
            container.addSubKey(subPath, keyDivider);
        }
    }

    @Override
    @NotNull
    public String getFullyQualifiedName(DBPEvaluationContext context) {
        // Root-level names are returned unchanged, without reading the divider.
        if (this.parentKey == null) {
            return getName();
        }
        String keyDivider = dataSource.getKeyDivider();

        StringBuilder qualifiedName = new StringBuilder();
        // Walks up to the root, prepending each name with a divider between them. For example,
        // leaf "c" under "b" under "a" with ":" gives "a:b:c".
        for (RedisKey rk = this;;) {
            if (qualifiedName.length() > 0) {
                qualifiedName.insert(0, keyDivider);
            }
            qualifiedName.insert(0, rk.keyName);
            if (rk.parentKey == null) {
                break;
            }
            rk = rk.parentKey;
        }
        return qualifiedName.toString();
    }

    @Override
    public int getSupportedFeatures() {
        return 0;
    }

    @NotNull
    @Override
    public DBCStatistics readData(
        @NotNull DBCExecutionSource source,
        @NotNull DBCSession session,
        @NotNull DBDDataReceiver dataReceiver,
        @Nullable DBDDataFilter dataFilter,
        long firstRow,
        long maxRows,
        long flags) throws DBCException
    {
        // Any request that starts past row zero gets empty statistics, so only a read from row
        // zero fetches data.
        if (firstRow > 0) {
            return new DBCStatistics();
        }

        ((RedisSession) session).getJedis().select(database.getId());
        // The receiver is closed in every case, even when the statement or the fetch throws.
        try {
            try (RedisKeyStatement dbStat = new RedisKeyStatement((RedisSession) session, getFullyQualifiedName(DBPEvaluationContext.DML), getKeyType(session.getProgressMonitor()), firstRow, maxRows)) {
                dbStat.executeStatement();

                try (RedisBaseResultSet dbResult = dbStat.openResultSet()) {
                    dataReceiver.fetchStart(session, dbResult, firstRow, maxRows);
                    try {
                        DBCStatistics statistics = new DBCStatistics();
                        int rowCount = 0;
                        // The fetch time covers only the row loop, not the statement execution
                        // above it.
                        long startTime = System.currentTimeMillis();
                        while (dbResult.nextRow()) {
                            dataReceiver.fetchRow(session, dbResult);
                            rowCount++;
                        }
                        statistics.setFetchTime(System.currentTimeMillis() - startTime);
                        statistics.setRowsFetched(rowCount);
                        statistics.setStatementsCount(1);
                        return statistics;
                    } finally {
                        dataReceiver.fetchEnd(session, dbResult);
                    }
                }
            }
        } finally {
            dataReceiver.close();
        }
    }

    @Override
    public long countData(@NotNull DBCExecutionSource source, @NotNull DBCSession session, @Nullable DBDDataFilter filter) throws DBCException {
        // Only the first successful count queries the server; the -1 start value triggers it.
        if (keySize < 0) {
            ((RedisSession) session).getJedis().select(database.getId());
            try (RedisKeySizeStatement dbStat = new RedisKeySizeStatement((RedisSession) session, getFullyQualifiedName(DBPEvaluationContext.DML), getKeyType(session.getProgressMonitor()))) {
                dbStat.executeStatement();
                keySize = dbStat.getKeySize();
            }
        }
        return keySize;
    }

    @Override
    public String toString() {
        // Shows the full divider-joined key path rather than just the last segment.
        return getFullyQualifiedName(DBPEvaluationContext.DML);
    }
}
