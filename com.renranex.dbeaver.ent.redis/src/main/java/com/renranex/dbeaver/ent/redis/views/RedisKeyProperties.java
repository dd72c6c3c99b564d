/*
 * Shows a Redis key's name, type and TTL in three read-only fields of an object editor. The name
 * is filled directly when the part is activated. Type and TTL are fetched by a background job and
 * handed back to the UI thread, and a failure ends the job with an error status and leaves those
 * two fields unchanged.
 */
package com.renranex.dbeaver.ent.redis.views;

import com.renranex.dbeaver.ent.redis.model.RedisKey;
import com.renranex.dbeaver.ent.redis.model.RedisKeyType;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Text;
import org.renranex.dbeaver.core.DBeaverUI;
import org.renranex.dbeaver.model.DBPEvaluationContext;
import org.renranex.dbeaver.model.runtime.AbstractJob;
import org.renranex.dbeaver.model.runtime.DBRProgressMonitor;
import org.renranex.dbeaver.ui.UIUtils;
import org.renranex.dbeaver.ui.controls.ObjectEditorPageControl;
import org.renranex.dbeaver.ui.editors.AbstractDatabaseObjectEditor;
import org.renranex.dbeaver.utils.GeneralUtils;

public class RedisKeyProperties extends AbstractDatabaseObjectEditor<RedisKey> {

    private Text keyNameText;
    private Text keyTypeText;
    private Text keyTtlText;

    @Override
    public void createPartControl(Composite parent)
    {
        ObjectEditorPageControl pageControl = new ObjectEditorPageControl(parent, SWT.NONE, this);
        Group group = UIUtils.createControlGroup(pageControl, "Key properties", 2, GridData.HORIZONTAL_ALIGN_BEGINNING, SWT.DEFAULT);

        // The three fields are read-only; their text is set only from activatePart.
        keyNameText = UIUtils.createLabelText(group, "Key Name", "", SWT.READ_ONLY | SWT.BORDER);
        keyTypeText = UIUtils.createLabelText(group, "Key Type", "", SWT.READ_ONLY | SWT.BORDER);
        keyTtlText = UIUtils.createLabelText(group, "Key TTL", "", SWT.READ_ONLY | SWT.BORDER);
    }

    @Override
    public void setFocus()
    {

    }

    @Override
    public void activatePart()
    {
        getSite().getShell();
        // The name comes from the key object itself, with no server call, so it is set right away
        // on the UI thread.
        keyNameText.setText(getDatabaseObject().getFullyQualifiedName(DBPEvaluationContext.DML));

        AbstractJob loadingJob = new AbstractJob("Read key properties") {
            @Override
            protected IStatus run(DBRProgressMonitor monitor) {
                try {
                    // Both lookups run on the job's thread with its progress monitor. If either
                    // throws, neither field is updated.
                    final RedisKeyType keyType = getDatabaseObject().getKeyType(monitor);
                    final long ttl = getDatabaseObject().getTTL(monitor);
                    // SWT widgets may be changed only on the UI thread, so the values are passed
                    // there with a synchronous call that holds the job until both fields are set.
                    DBeaverUI.syncExec(new Runnable() {
                        @Override
                        public void run() {
                            keyTypeText.setText(keyType.name());
                            keyTtlText.setText(String.valueOf(ttl));
                        }
                    });
                } catch (Exception e) {
                    // The exception is turned into a failed job status instead of escaping from
                    // run.
                    return GeneralUtils.makeExceptionStatus(e);
                }

                return Status.OK_STATUS;
            }
        };
        loadingJob.schedule();
    }

    @Override
    public void refreshPart(Object source, boolean force)
    {

    }

}
