// Stand-in for the host platform: the type of a constraint.
package org.renranex.dbeaver.model.struct;

public class DBSEntityConstraintType {

    public static final DBSEntityConstraintType PRIMARY_KEY = new DBSEntityConstraintType("primary", "PRIMARY KEY", "Primary Key", false, true);
    public static final DBSEntityConstraintType INDEX = new DBSEntityConstraintType("index", "INDEX", "Index", false, false);

    private final String name;

    /**
     * Of the type's id, name, display name and association and unique flags, the stand-in keeps the name.
     */
    public DBSEntityConstraintType(String id, String name, String localizedName, boolean association, boolean unique) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
