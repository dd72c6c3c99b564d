// Stand-in for the host platform: a constraint (key, index) of an entity.
package org.renranex.dbeaver.model.struct;

import org.renranex.code.NotNull;

public interface DBSEntityConstraint extends DBSObject {

    @NotNull
    DBSEntityConstraintType getConstraintType();

    @Override
    DBSEntity getParentObject();
}
