/*
 * Editor page that lists a MongoDB data source's server operations through the shared session
 * viewer, backed by an MGOperationManager for this editor's data source. Two toolbar actions act
 * on that viewer. One kills the selected operation after confirmation. The other toggles showAll,
 * which the viewer reads through getSessionOptions on each refresh.
 */
package com.renranex.dbeaver.ent.mongodb.views;

import com.renranex.dbeaver.ent.mongodb.model.MGOperation;
import com.renranex.dbeaver.ent.mongodb.model.MGOperationManager;
import com.renranex.dbeaver.ent.mongodb.model.MongoDataSource;

import java.util.Collections;
import java.util.Map;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IContributionManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.swt.widgets.Composite;
import org.renranex.dbeaver.Log;
import org.renranex.dbeaver.model.admin.sessions.DBAServerSession;
import org.renranex.dbeaver.model.admin.sessions.DBAServerSessionManager;
import org.renranex.dbeaver.ui.UIUtils;
import org.renranex.dbeaver.ui.editors.IDatabaseEditorInput;
import org.renranex.dbeaver.ui.editors.SinglePageDatabaseEditor;
import org.renranex.dbeaver.ui.views.session.SessionManagerViewer;

public class MongoOperationEditor extends SinglePageDatabaseEditor<IDatabaseEditorInput>
{

    private static final Log log = Log.getLog(MongoOperationEditor.class);
    private SessionManagerViewer sessionsViewer;
    private KillSessionAction killSessionAction;
    private ShowAllConnectionsAction showAllConnectionsAction;
    /**
     * Starts false. It is flipped by ShowAllConnectionsAction and passed to the manager as an
     * option on every refresh.
     */
    private boolean showAll = false;

    @Override
    public void dispose()
    {
        // The viewer is released before the base editor disposes the part.
        sessionsViewer.dispose();
        super.dispose();
    }

    @Override
    public void createPartControl(Composite parent)
    {
        // Both actions are created before the viewer, whose toolbar and selection callbacks refer
        // to them.
        killSessionAction = new KillSessionAction();
        showAllConnectionsAction = new ShowAllConnectionsAction();

        // The execution context's data source is cast to MongoDataSource, so this editor must be
        // opened on a MongoDB connection.
        sessionsViewer = new SessionManagerViewer(this, parent, (new MGOperationManager((MongoDataSource)getExecutionContext().getDataSource()))) {
            @Override
            protected void contributeToToolbar(DBAServerSessionManager sessionManager, IContributionManager contributionManager) {
                contributionManager.add(killSessionAction);
                contributionManager.add(showAllConnectionsAction);
                contributionManager.add(new Separator());
            }

            @Override
            protected void onSessionSelect(DBAServerSession session) {
                super.onSessionSelect(session);
                // Kill stays enabled only while an operation is selected.
                killSessionAction.setEnabled(session != null);
            }

            @Override
            public Map<String, Object> getSessionOptions() {
                // Idle operations are listed too only while showAll is on.
                return Collections.singletonMap(MGOperationManager.PROP_SHOW_ALL, showAll);
            }
        };

        // Loads the list once when the part is built.
        sessionsViewer.refreshSessions();
    }

    @Override
    public void refreshPart(Object source, boolean force)
    {
        // Re-reads the operations whatever the source or force flag.
        sessionsViewer.refreshSessions();
    }

    private class KillSessionAction extends Action
    {
        public KillSessionAction()
        {
            super("Kill operation", UIUtils.getShardImageDescriptor("IMG_ELCL_STOP"));
        }

        @Override
        public void run()
        {
            // The selection is read as an MGOperation so its id can appear in the confirmation.
            // Nothing happens if no operation is selected or the user declines.
            MGOperation killedSess = (MGOperation) sessionsViewer.getSelectedSession();
            if (killedSess != null && UIUtils.confirmAction(getSite().getShell(), getText(), "Do you want to kill operation " + killedSess.getId() + "?")) {
                // The kill is requested through alterSession with the kill option set to true.
                sessionsViewer.alterSession(sessionsViewer.getSelectedSession(), Collections.singletonMap(MGOperationManager.PROP_KILL_QUERY, true));
            }
        }
    }

    private class ShowAllConnectionsAction extends Action
    {
        public ShowAllConnectionsAction()
        {
            super("Show Active/All Connections", UIUtils.getShardImageDescriptor("IMG_DEF_VIEW"));
        }

        @Override
        public void run()
        {
            // Toggles the flag, then refreshes so the list is queried again with the new option.
            showAll = !showAll;
            sessionsViewer.refreshSessions();
        }
    }

}
