// Stand-in for the host platform: a data type of a data source.
package org.renranex.dbeaver.model.struct;

public interface DBSDataType extends DBSObject, DBSTypedObject {
}
