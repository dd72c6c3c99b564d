// Stand-in for the host platform: a constraint's reference to an attribute.
package org.renranex.dbeaver.model.struct;

import org.renranex.code.NotNull;

public interface DBSEntityAttributeRef {

    @NotNull
    DBSEntityAttribute getAttribute();
}
