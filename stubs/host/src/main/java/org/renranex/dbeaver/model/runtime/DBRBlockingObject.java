// Stand-in for the host platform: an operation that may be canceled while it blocks.
package org.renranex.dbeaver.model.runtime;

import org.renranex.dbeaver.DBException;

public interface DBRBlockingObject {

    void cancelBlock() throws DBException;
}
