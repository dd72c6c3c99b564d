// Stand-in for the host platform: the base of procedures and functions stored in a container.
package org.renranex.dbeaver.model.impl.struct;

import java.util.Collection;

import org.renranex.code.NotNull;
import org.renranex.dbeaver.DBException;
import org.renranex.dbeaver.model.DBPDataSource;
import org.renranex.dbeaver.model.DBPQualifiedObject;
import org.renranex.dbeaver.model.DBPSaveableObject;
import org.renranex.dbeaver.model.runtime.DBRProgressMonitor;
import org.renranex.dbeaver.model.struct.DBSObject;
import org.renranex.dbeaver.model.struct.rdb.DBSProcedureParameter;
import org.renranex.dbeaver.model.struct.rdb.DBSProcedureType;

public abstract class AbstractProcedure<DATASOURCE extends DBPDataSource, CONTAINER extends DBSObject>
    implements DBSObject, DBPQualifiedObject, DBPSaveableObject {

    private final CONTAINER container;
    private boolean persisted;
    private final String name;
    private final String description;

    protected AbstractProcedure(CONTAINER container, boolean persisted, String name, String description) {
        this.container = container;
        this.persisted = persisted;
        this.name = name;
        this.description = description;
    }

    public CONTAINER getContainer() {
        return container;
    }

    @NotNull
    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public CONTAINER getParentObject() {
        return container;
    }

    @SuppressWarnings("unchecked")
    @Override
    public DATASOURCE getDataSource() {
        return (DATASOURCE) container.getDataSource();
    }

    @Override
    public boolean isPersisted() {
        return persisted;
    }

    @Override
    public void setPersisted(boolean persisted) {
        this.persisted = persisted;
    }

    public abstract DBSProcedureType getProcedureType();

    public abstract Collection<? extends DBSProcedureParameter> getParameters(DBRProgressMonitor monitor) throws DBException;
}
