// Stand-in for the host platform: the kind of a stored procedure.
package org.renranex.dbeaver.model.struct.rdb;

public enum DBSProcedureType {
    PROCEDURE,
    FUNCTION
}
