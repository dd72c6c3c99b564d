// Stand-in for the host platform: an editor of one page on a database object; nothing to save.
package org.renranex.dbeaver.ui.editors;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.part.EditorPart;
import org.renranex.dbeaver.model.exec.DBCExecutionContext;

public abstract class SinglePageDatabaseEditor<INPUT_TYPE extends IDatabaseEditorInput> extends EditorPart {

    @Override
    public void init(IEditorSite site, IEditorInput input) {
        setSite(site);
        setInput(input);
        setPartName(input.getName());
    }

    @SuppressWarnings("unchecked")
    @Override
    public INPUT_TYPE getEditorInput() {
        return (INPUT_TYPE) super.getEditorInput();
    }

    public DBCExecutionContext getExecutionContext() {
        return getEditorInput().getExecutionContext();
    }

    /**
     * Reads the page's content again.
     */
    public abstract void refreshPart(Object source, boolean force);

    @Override
    public void setFocus() {
    }

    @Override
    public void doSave(IProgressMonitor monitor) {
    }

    @Override
    public void doSaveAs() {
    }

    @Override
    public boolean isDirty() {
        return false;
    }

    @Override
    public boolean isSaveAsAllowed() {
        return false;
    }
}
