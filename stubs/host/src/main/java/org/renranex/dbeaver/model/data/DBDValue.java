// Stand-in for the host platform: a value object that wraps a raw value.
package org.renranex.dbeaver.model.data;

public interface DBDValue {

    Object getRawValue();

    boolean isNull();

    /**
     * Frees what the value holds.
     */
    void release();
}
