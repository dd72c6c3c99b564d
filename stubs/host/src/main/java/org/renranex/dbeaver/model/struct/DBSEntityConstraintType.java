// Stand-in for the host platform: the kind of a constraint.
package org.renranex.dbeaver.model.struct;

public enum DBSEntityConstraintType {
    INDEX
}
