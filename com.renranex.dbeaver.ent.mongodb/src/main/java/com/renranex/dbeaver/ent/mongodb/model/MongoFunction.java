/*
 * Models a stored JavaScript function of one database as a parameterless FUNCTION procedure. Its
 * definition text is the source string passed in at construction, which MongoDatabase takes from
 * the system JavaScript collection.
 */
package com.renranex.dbeaver.ent.mongodb.model;

import java.util.Collection;

import org.renranex.code.NotNull;
import org.renranex.dbeaver.DBException;
import org.renranex.dbeaver.Log;
import org.renranex.dbeaver.model.DBPScriptObject;
import org.renranex.dbeaver.model.impl.struct.AbstractProcedure;
import org.renranex.dbeaver.model.runtime.DBRProgressMonitor;
import org.renranex.dbeaver.model.struct.rdb.DBSProcedureParameter;
import org.renranex.dbeaver.model.struct.rdb.DBSProcedureType;

public class MongoFunction extends AbstractProcedure<MongoDataSource, MongoDatabase> implements DBPScriptObject {

    static final Log log = Log.getLog(MongoFunction.class);

    private String value;

    public MongoFunction(MongoDatabase database, boolean persisted, String name, String value)
    {
        super(database, persisted, name, null);

        this.value = value;
    }

    @Override
    public DBSProcedureType getProcedureType()
    {
        return DBSProcedureType.FUNCTION;
    }

    @Override
    public Collection<? extends DBSProcedureParameter> getParameters(DBRProgressMonitor monitor) throws DBException {
        return null;
    }

    @NotNull
    @Override
    public String getFullQualifiedName()
    {
        // Qualifies the name with the owning database, e.g. database "test" and function "sum"
        // give "test.sum".
        return getContainer().getName() + "." + getName();
    }

    @Override
    public String getObjectDefinitionText(DBRProgressMonitor monitor) throws DBException
    {
        // Returns the stored text as given; nothing is fetched from the server here.
        return value;
    }
}
