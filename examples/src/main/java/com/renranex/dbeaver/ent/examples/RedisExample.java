/*
 * Everything happens in start between connect and disconnect, with one shared monitor passed to
 * every model call. After the URL, server and driver lines, the run takes one of two paths. With
 * --screens it finds the named key in the default database, opens the screens and returns.
 * Otherwise it may switch the default database, prints each database's flat key list and key tree
 * through printKeys, and runs each --run text in a session of its own. The finally block
 * disconnects on both paths.
 */
package com.renranex.dbeaver.ent.examples;

import com.renranex.dbeaver.ent.redis.model.RedisDataSource;
import com.renranex.dbeaver.ent.redis.model.RedisDatabase;
import com.renranex.dbeaver.ent.redis.model.RedisKey;
import com.renranex.dbeaver.ent.redis.views.RedisConnectionPage;
import com.renranex.dbeaver.ent.redis.views.RedisKeyProperties;

import java.util.List;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.renranex.dbeaver.DBException;
import org.renranex.dbeaver.model.DBPDataSourceInfo;
import org.renranex.dbeaver.model.DBPEvaluationContext;
import org.renranex.dbeaver.model.DBUtils;
import org.renranex.dbeaver.model.connection.DBPConnectionConfiguration;
import org.renranex.dbeaver.model.exec.DBCExecutionPurpose;
import org.renranex.dbeaver.model.exec.DBCSession;
import org.renranex.dbeaver.model.impl.AbstractExecutionSource;
import org.renranex.dbeaver.model.runtime.DBRProgressMonitor;
import org.renranex.dbeaver.model.runtime.VoidProgressMonitor;
import org.renranex.dbeaver.registry.DataSourceDescriptor;
import org.renranex.dbeaver.registry.DataSourceProviderRegistry;

/**
 * Does the host's part for the Redis plug-in: connects through the registered provider, prints the
 * databases and their keys (flat and as a tree, each key with its type, TTL, size and value),
 * switches the default database when asked and runs each given command or script. With --screens KEY
 * it shows the plug-in's screens instead: the connection page (with its keys settings) in the
 * connection dialog and the properties editor of the key.
 * <p>
 * Arguments: --host H --port P [--password X] [--divider D] [--default dbN] [--run TEXT]... [--screens KEY [--stay S]]
 */
public class RedisExample implements IApplication {

    private final DBRProgressMonitor monitor = new VoidProgressMonitor();

    @Override
    public Object start(IApplicationContext context) throws Exception {
        ExampleArguments args = new ExampleArguments(context);
        DBPConnectionConfiguration configuration = new DBPConnectionConfiguration();
        configuration.setHostName(args.get("host"));
        configuration.setHostPort(args.get("port"));
        configuration.setUserPassword(args.get("password"));
        // The key divider is set only when given, under the provider's connection property name;
        // otherwise the property stays unset.
        if (args.get("divider") != null) {
            configuration.setProperty("@dbeaver-redis.key.divider", args.get("divider"));
        }
        DataSourceDescriptor container = new DataSourceDescriptor("redis-example", "Redis example",
            DataSourceProviderRegistry.findDriver("redis"), configuration);
        try {
            container.connect(monitor);
            RedisDataSource dataSource = (RedisDataSource) container.getDataSource();
            DBPDataSourceInfo info = dataSource.getInfo();
            System.out.println("url " + configuration.getUrl());
            // Newlines in the product version become spaces, so the version stays on one output
            // line.
            System.out.println("server " + info.getDatabaseProductName() + " " + info.getDatabaseProductVersion().replace('\n', ' '));
            System.out.println("driver " + info.getDriverName() + " " + info.getDriverVersion());
            if (args.get("screens") != null) {
                // The key is looked up by name among the default database's keys as they are
                // before any --default switch, because the screens path returns before that switch
                // runs.
                RedisKey key = DBUtils.findObject(dataSource.getDefaultObject().getKeyList(monitor), args.get("screens"));
                ExampleScreens.show(args, window -> {
                    ExampleScreens.showConnectionPage(window, new RedisConnectionPage(), container);
                    ExampleScreens.showEditor(window, key, RedisKeyProperties.class.getName());
                });
                // Returning here still runs the finally block, so the connection is closed once
                // the screens are done.
                return IApplication.EXIT_OK;
            }
            // The switch comes before the listing, so the (default) marker below names the
            // database chosen by --default, such as db1 for --default db1.
            if (args.get("default") != null) {
                dataSource.setDefaultObject(monitor, dataSource.getChild(monitor, args.get("default")));
            }
            for (RedisDatabase database : dataSource.getDatabases()) {
                System.out.println("database " + database.getName() + (database == dataSource.getDefaultObject() ? " (default)" : ""));
                for (RedisKey key : database.getKeyList(monitor)) {
                    System.out.println("  key " + key.getName());
                }
                // Each database prints its flat key list first and its key tree after it, both
                // starting at a two-space indent.
                printKeys(database.getKeyTree(monitor), "  ");
            }
            for (String text : args.getAll("run")) {
                // Each text gets its own user session, closed after it runs; a DBException is
                // printed and the loop goes on with the next text.
                try (DBCSession session = dataSource.getDefaultContext(false).openSession(monitor, DBCExecutionPurpose.USER, "Run")) {
                    ExampleOutput.execute(session, text);
                } catch (DBException e) {
                    System.out.println("  error " + e.getMessage());
                }
            }
        } finally {
            container.disconnect();
        }
        return IApplication.EXIT_OK;
    }

    /**
     * Walks the key tree depth first. A folder prints its name, and its children follow two spaces
     * deeper. A plain key prints its qualified name, type, TTL and size, then its data, which is
     * read through a metadata session and written two spaces deeper still.
     */
    private void printKeys(List<RedisKey> keys, String indent) throws DBException {
        for (RedisKey key : keys) {
            if (key.isFolder()) {
                System.out.println(indent + "folder " + key.getName());
                printKeys(key.getKeys(monitor), indent + "  ");
                continue;
            }
            System.out.println(indent + "tree-key " + key.getFullyQualifiedName(DBPEvaluationContext.DML) + " type=" + key.getKeyType(monitor)
                + " ttl=" + key.getTTL(monitor) + " size=" + key.getKeySize(monitor));
            // One metadata session is opened per key and closed as soon as that key's data has
            // been written to ExampleOutput.
            try (DBCSession session = DBUtils.openMetaSession(monitor, key.getDataSource(), "Read key")) {
                key.readData(new AbstractExecutionSource(key, session.getExecutionContext(), key), session,
                    new ExampleOutput(indent + "  "), null, 0, 0, 0);
            }
        }
    }

    /**
     * Nothing to release, because start disconnects in its own finally block.
     */
    @Override
    public void stop() {
    }
}
