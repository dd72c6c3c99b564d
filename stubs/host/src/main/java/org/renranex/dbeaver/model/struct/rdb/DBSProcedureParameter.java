// Stand-in for the host platform: a parameter of a stored procedure.
package org.renranex.dbeaver.model.struct.rdb;

import org.renranex.dbeaver.model.struct.DBSObject;

public interface DBSProcedureParameter extends DBSObject {
}
