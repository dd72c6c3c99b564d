/*
 * Represents one stored server-side function of a database as a procedure of type FUNCTION, whose
 * definition text is the source captured when the function cache loaded it. The function takes no
 * live reads from the server after construction.
 */
package com.renranex.dbeaver.ent.mongodb.model;

import java.util.Collection;

import org.renranex.code.NotNull;
import org.renranex.dbeaver.DBException;
import org.renranex.dbeaver.Log;
import org.renranex.dbeaver.model.DBPEvaluationContext;
import org.renranex.dbeaver.model.DBPScriptObject;
import org.renranex.dbeaver.model.impl.struct.AbstractProcedure;
import org.renranex.dbeaver.model.runtime.DBRProgressMonitor;
import org.renranex.dbeaver.model.struct.rdb.DBSProcedureParameter;
import org.renranex.dbeaver.model.struct.rdb.DBSProcedureType;

/**
 * MGFunction
 */
public class MGFunction extends AbstractProcedure<MongoDataSource, MGDatabase> implements DBPScriptObject
{
    private static final Log log = Log.getLog(MGFunction.class);

    private String value;

    public MGFunction(MGDatabase container, boolean persisted, String name, String value)
    {
        // The description passed to the superclass is null.
        super(container, persisted, name, null);
        this.value = value;
    }

    @Override
    public DBSProcedureType getProcedureType()
    {
        return DBSProcedureType.FUNCTION;
    }

    @Override
    public Collection<? extends DBSProcedureParameter> getParameters(DBRProgressMonitor monitor) throws DBException {
        // Parameters are not modelled, and null is returned in place of a list.
        return null;
    }

    @NotNull
    @Override
    public String getFullyQualifiedName(DBPEvaluationContext context)
    {
        // For example, function "sum" in database "test" yields "test.sum".
        return getContainer().getName() + "." + getName();
    }

    @Override
    public String getObjectDefinitionText(DBRProgressMonitor monitor) throws DBException {
        return value;
    }

}
