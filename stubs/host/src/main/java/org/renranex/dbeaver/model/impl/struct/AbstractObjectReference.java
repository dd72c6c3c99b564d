// Stand-in for the host platform: the base of found-object references: name, container and type.
package org.renranex.dbeaver.model.impl.struct;

import org.renranex.code.NotNull;
import org.renranex.dbeaver.model.struct.DBSObject;
import org.renranex.dbeaver.model.struct.DBSObjectReference;
import org.renranex.dbeaver.model.struct.DBSObjectType;

public abstract class AbstractObjectReference implements DBSObjectReference {

    private final String name;
    private final DBSObject container;
    private final DBSObjectType type;

    /**
     * Of the description and the object class, the stand-in keeps neither.
     */
    protected AbstractObjectReference(String name, DBSObject container, String description, Class<?> objectClass, DBSObjectType type) {
        this.name = name;
        this.container = container;
        this.type = type;
    }

    @NotNull
    @Override
    public String getName() {
        return name;
    }

    @Override
    public DBSObject getContainer() {
        return container;
    }

    @Override
    public DBSObjectType getObjectType() {
        return type;
    }
}
