// Stand-in for the host platform: the base of an object editor's page: activatePart runs each time the page becomes the active part.
package org.renranex.dbeaver.ui.editors;

import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IWorkbenchPart;
import org.renranex.dbeaver.model.struct.DBSObject;

public abstract class AbstractDatabaseObjectEditor<OBJECT_TYPE extends DBSObject> extends SinglePageDatabaseEditor<IDatabaseEditorInput> {

    private final IPartListener activation = new IPartListener() {
        @Override
        public void partActivated(IWorkbenchPart part) {
            if (part == AbstractDatabaseObjectEditor.this) {
                activatePart();
            }
        }

        @Override
        public void partBroughtToTop(IWorkbenchPart part) {
        }

        @Override
        public void partClosed(IWorkbenchPart part) {
        }

        @Override
        public void partDeactivated(IWorkbenchPart part) {
        }

        @Override
        public void partOpened(IWorkbenchPart part) {
        }
    };

    @Override
    public void init(IEditorSite site, IEditorInput input) {
        super.init(site, input);
        site.getPage().addPartListener(activation);
    }

    @Override
    public void dispose() {
        getSite().getPage().removePartListener(activation);
        super.dispose();
    }

    @SuppressWarnings("unchecked")
    public OBJECT_TYPE getDatabaseObject() {
        return (OBJECT_TYPE) getEditorInput().getDatabaseObject();
    }

    public abstract void activatePart();
}
