// Stand-in for the host platform: an attribute of an entity.
package org.renranex.dbeaver.model.struct;

public interface DBSEntityAttribute extends DBSAttributeBase, DBSObject {

    @Override
    DBSEntity getParentObject();

    String getDefaultValue();
}
