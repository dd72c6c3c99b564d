/*
 * Presents one cluster node from the driver's Host metadata as a browser object whose parent is
 * the data source's container. All values are read from the Host on each call; the address-based
 * name is cheap, while the host name is flagged expensive because it may need a resolver lookup.
 */
package com.renranex.dbeaver.ent.cassandra.model;

import com.datastax.driver.core.Host;

import org.renranex.code.NotNull;
import org.renranex.dbeaver.model.DBPDataSource;
import org.renranex.dbeaver.model.meta.Property;
import org.renranex.dbeaver.model.runtime.DBRProgressMonitor;
import org.renranex.dbeaver.model.struct.DBSObject;

public class CasHost implements DBSObject {

    private final CasDataSource dataSource;
    private final Host metadata;

    public CasHost(CasDataSource dataSource, Host metadata) {
        this.dataSource = dataSource;
        this.metadata = metadata;
    }

    @Property(viewable = true, order = 1)
    @NotNull
    @Override
    public String getName() {
        // Uses the numeric IP text, so naming a node never waits on name resolution.
        return metadata.getAddress().getHostAddress();
    }

    @Override
    public DBSObject getParentObject() {
        return dataSource.getContainer();
    }

    @NotNull
    @Override
    public DBPDataSource getDataSource() {
        return dataSource;
    }

    @Override
    public boolean isPersisted() {
        return true;
    }

    @Override
    public String getDescription() {
        return null;
    }

    @Property(viewable = true, expensive = true, order = 2)
    public String getHostName(DBRProgressMonitor monitor) {
        // InetAddress.getHostName may do a reverse lookup and block, which is why the property is
        // marked expensive; when the name cannot be resolved it yields the address text instead.
        return metadata.getAddress().getHostName();
    }

    @Property(viewable = true, order = 3)
    public String getDatacenter() {
        return metadata.getDatacenter();
    }

    @Property(viewable = true, order = 4)
    public String getRack() {
        return metadata.getRack();
    }

    @Property(viewable = true, order = 5)
    public String getCassandraVersion() {
        // The driver's version object is turned into text for display.
        return metadata.getCassandraVersion().toString();
    }
}
