// Stand-in for the host platform: a reference from one entity to another.
package org.renranex.dbeaver.model.struct;

public interface DBSEntityAssociation extends DBSEntityConstraint {
}
