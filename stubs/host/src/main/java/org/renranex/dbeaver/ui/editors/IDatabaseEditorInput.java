// Stand-in for the host platform: the input of an editor on a database object.
package org.renranex.dbeaver.ui.editors;

import org.eclipse.ui.IEditorInput;
import org.renranex.dbeaver.model.exec.DBCExecutionContext;
import org.renranex.dbeaver.model.struct.DBSObject;

public interface IDatabaseEditorInput extends IEditorInput {

    DBSObject getDatabaseObject();

    DBCExecutionContext getExecutionContext();
}
