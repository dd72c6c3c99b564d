/*
 * Holds the driver's UDTValue as read, without wrapping. getRawValue returns that object, release
 * drops it, and toString gives the driver's own text or "[NULL]" once released or when built with
 * null.
 */
package com.renranex.dbeaver.ent.cassandra.data;

import com.datastax.driver.core.UDTValue;
import com.renranex.dbeaver.ent.cassandra.model.CasDataSource;

import org.renranex.code.NotNull;
import org.renranex.dbeaver.model.data.DBDValue;

/**
 * User type column value: the driver's value as read, shown as CQL literal.
 */
public class CasUDTValue implements DBDValue {

    private UDTValue value;

    public CasUDTValue(@NotNull CasDataSource dataSource, UDTValue value)
    {
        this.value = value;
    }

    @Override
    public Object getRawValue() {
        return value;
    }

    @Override
    public boolean isNull() {
        return value == null;
    }

    @Override
    public void release() {
        this.value = null;
    }

    @Override
    public String toString() {
        return isNull() ? "[NULL]" : value.toString();
    }
}
