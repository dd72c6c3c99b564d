/*
 * Declares a typed model object that also exposes its driver DataType, annotated as never null.
 */
package com.renranex.dbeaver.ent.cassandra.model;

import com.datastax.driver.core.DataType;

import org.renranex.code.NotNull;
import org.renranex.dbeaver.model.struct.DBSTypedObject;

/**
 * Cassandra typed object
 */
public interface CasTypedObject extends DBSTypedObject
{

    @NotNull
    DataType getCasDataType();

}
