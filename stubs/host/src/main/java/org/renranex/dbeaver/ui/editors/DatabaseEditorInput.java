// Stand-in for the host platform: the editor input the navigator makes for an object: the object and its data source's default context.
package org.renranex.dbeaver.ui.editors;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IPersistableElement;
import org.renranex.dbeaver.model.exec.DBCExecutionContext;
import org.renranex.dbeaver.model.struct.DBSObject;

public class DatabaseEditorInput implements IDatabaseEditorInput {

    private final DBSObject object;

    public DatabaseEditorInput(DBSObject object) {
        this.object = object;
    }

    @Override
    public DBSObject getDatabaseObject() {
        return object;
    }

    @Override
    public DBCExecutionContext getExecutionContext() {
        return object.getDataSource().getDefaultContext(false);
    }

    @Override
    public boolean exists() {
        return false;
    }

    @Override
    public ImageDescriptor getImageDescriptor() {
        return null;
    }

    @Override
    public String getName() {
        return object.getName();
    }

    @Override
    public IPersistableElement getPersistable() {
        return null;
    }

    @Override
    public String getToolTipText() {
        return object.getName();
    }

    @Override
    public <T> T getAdapter(Class<T> adapter) {
        return null;
    }
}
