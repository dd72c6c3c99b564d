// Stand-in for the host platform: the base of a value manager: the editors it offers for a kind of value.
package org.renranex.dbeaver.ui.data.managers;

import org.renranex.code.NotNull;
import org.renranex.dbeaver.DBException;
import org.renranex.dbeaver.ui.data.IValueController;
import org.renranex.dbeaver.ui.data.IValueEditor;

public abstract class BaseValueManager {

    @NotNull
    public abstract IValueController.EditType[] getSupportedEditTypes();

    public abstract IValueEditor createEditor(@NotNull IValueController controller) throws DBException;
}
