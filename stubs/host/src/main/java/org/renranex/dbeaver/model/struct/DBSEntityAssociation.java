// Stand-in for the host platform: a constraint that links two entities.
package org.renranex.dbeaver.model.struct;

public interface DBSEntityAssociation extends DBSEntityConstraint {
}
