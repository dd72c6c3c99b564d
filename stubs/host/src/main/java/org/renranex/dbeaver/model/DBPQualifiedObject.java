// Stand-in for the host platform: an object with a fully qualified name.
package org.renranex.dbeaver.model;

import org.renranex.code.NotNull;

public interface DBPQualifiedObject {

    @NotNull
    String getFullyQualifiedName(DBPEvaluationContext context);
}
