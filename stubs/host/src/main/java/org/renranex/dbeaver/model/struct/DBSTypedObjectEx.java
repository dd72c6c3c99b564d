// Stand-in for the host platform: a typed object that knows its data type object.
package org.renranex.dbeaver.model.struct;

public interface DBSTypedObjectEx extends DBSTypedObject {

    DBSDataType getDataType();
}
