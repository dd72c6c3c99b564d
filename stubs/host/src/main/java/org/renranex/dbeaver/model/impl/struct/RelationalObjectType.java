// Stand-in for the host platform: the kinds of relational objects.
package org.renranex.dbeaver.model.impl.struct;

import org.renranex.dbeaver.model.struct.DBSObjectType;

public class RelationalObjectType implements DBSObjectType {

    public static final RelationalObjectType TYPE_TABLE = new RelationalObjectType("Table");

    private final String typeName;

    private RelationalObjectType(String typeName) {
        this.typeName = typeName;
    }

    @Override
    public String getTypeName() {
        return typeName;
    }
}
