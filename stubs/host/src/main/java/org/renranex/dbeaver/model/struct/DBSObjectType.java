// Stand-in for the host platform: a kind of object the structure assistant finds.
package org.renranex.dbeaver.model.struct;

public interface DBSObjectType {

    String getTypeName();
}
