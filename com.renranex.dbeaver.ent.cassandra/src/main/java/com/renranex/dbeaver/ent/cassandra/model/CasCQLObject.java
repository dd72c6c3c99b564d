package com.renranex.dbeaver.ent.cassandra.model;

import org.renranex.dbeaver.model.DBPScriptObject;
import org.renranex.dbeaver.model.struct.DBSObject;

/**
 * CasCQLObject
 */
public interface CasCQLObject extends DBPScriptObject, DBSObject
{
}
