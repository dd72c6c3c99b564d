// Stand-in for the host platform: an editor page showing an object's source text; saving hands the edited text back.
package org.renranex.dbeaver.ui.editors.sql;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.renranex.dbeaver.DBException;
import org.renranex.dbeaver.Log;
import org.renranex.dbeaver.model.runtime.DBRProgressMonitor;
import org.renranex.dbeaver.model.runtime.VoidProgressMonitor;
import org.renranex.dbeaver.model.struct.DBSObject;
import org.renranex.dbeaver.ui.editors.IDatabaseEditorInput;
import org.renranex.dbeaver.ui.editors.SinglePageDatabaseEditor;
import org.renranex.utils.CommonUtils;

public abstract class SQLEditorNested<T extends DBSObject> extends SinglePageDatabaseEditor<IDatabaseEditorInput> {

    private static final Log log = Log.getLog(SQLEditorNested.class);

    private Text sourceText;
    private boolean dirty;

    @SuppressWarnings("unchecked")
    public T getSourceObject() {
        return (T) getEditorInput().getDatabaseObject();
    }

    protected abstract boolean isReadOnly();

    protected abstract String getSourceText(DBRProgressMonitor monitor) throws DBException;

    protected abstract void setSourceText(String sourceText);

    @Override
    public void createPartControl(Composite parent) {
        // This stub edits in a plain SWT text field, while the host page is a full SQL text
        // editor.
        sourceText = new Text(parent, SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL | (isReadOnly() ? SWT.READ_ONLY : SWT.NONE));
        sourceText.setFont(JFaceResources.getTextFont());
        refreshPart(this, true);
        sourceText.addModifyListener(e -> {
            dirty = true;
            firePropertyChange(PROP_DIRTY);
        });
    }

    @Override
    public void refreshPart(Object source, boolean force) {
        try {
            sourceText.setText(CommonUtils.notEmpty(getSourceText(VoidProgressMonitor.INSTANCE)));
        } catch (DBException e) {
            log.error(e);
        }
        dirty = false;
    }

    @Override
    public void doSave(IProgressMonitor monitor) {
        setSourceText(sourceText.getText());
        dirty = false;
        firePropertyChange(PROP_DIRTY);
    }

    @Override
    public boolean isDirty() {
        return dirty;
    }

    @Override
    public void setFocus() {
        sourceText.setFocus();
    }
}
