// Stand-in for the host platform: the list of a server's sessions: a toolbar and a table whose columns are the sessions' viewable properties.
package org.renranex.dbeaver.ui.views.session;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.action.IContributionManager;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IWorkbenchPart;
import org.renranex.dbeaver.DBException;
import org.renranex.dbeaver.Log;
import org.renranex.dbeaver.model.DBUtils;
import org.renranex.dbeaver.model.admin.sessions.DBAServerSession;
import org.renranex.dbeaver.model.admin.sessions.DBAServerSessionManager;
import org.renranex.dbeaver.model.exec.DBCSession;
import org.renranex.dbeaver.model.meta.Property;
import org.renranex.dbeaver.model.runtime.VoidProgressMonitor;
import org.renranex.dbeaver.ui.UIUtils;
import org.renranex.utils.CommonUtils;

public class SessionManagerViewer<SESSION_TYPE extends DBAServerSession> {

    private static final Log log = Log.getLog(SessionManagerViewer.class);

    private final DBAServerSessionManager<SESSION_TYPE> sessionManager;
    private final Composite composite;
    private final Table sessionTable;
    private final List<Method> properties = new ArrayList<>();

    public SessionManagerViewer(IWorkbenchPart part, Composite parent, DBAServerSessionManager<SESSION_TYPE> sessionManager) {
        this.sessionManager = sessionManager;
        composite = new Composite(parent, SWT.NONE);
        composite.setLayout(new GridLayout(1, false));
        ToolBarManager toolBar = new ToolBarManager(SWT.FLAT);
        contributeToToolbar(sessionManager, toolBar);
        toolBar.createControl(composite);
        sessionTable = new Table(composite, SWT.FULL_SELECTION | SWT.BORDER);
        sessionTable.setHeaderVisible(true);
        sessionTable.setLinesVisible(true);
        sessionTable.setLayoutData(new GridData(GridData.FILL_BOTH));
        sessionTable.addListener(SWT.Selection, event -> onSessionSelect(getSelectedSession()));
    }

    /**
     * Adds the viewer's actions to its toolbar.
     */
    protected void contributeToToolbar(DBAServerSessionManager<SESSION_TYPE> sessionManager, IContributionManager contributionManager) {
    }

    protected void onSessionSelect(DBAServerSession session) {
    }

    @SuppressWarnings("unchecked")
    public SESSION_TYPE getSelectedSession() {
        TableItem[] selection = sessionTable.getSelection();
        return selection.length == 0 ? null : (SESSION_TYPE) selection[0].getData();
    }

    /**
     * Reads the sessions again and shows them, one row each.
     */
    public void refreshSessions() {
        sessionTable.removeAll();
        // This stub reads the sessions on the calling thread, while the host loads them in a
        // background job.
        try (DBCSession session = DBUtils.openMetaSession(VoidProgressMonitor.INSTANCE, sessionManager.getDataSource(), "Read sessions")) {
            for (SESSION_TYPE serverSession : sessionManager.getSessions(session, getSessionOptions())) {
                if (properties.isEmpty()) {
                    createColumns(serverSession.getClass());
                }
                TableItem item = new TableItem(sessionTable, SWT.NONE);
                item.setData(serverSession);
                for (int i = 0; i < properties.size(); i++) {
                    item.setText(i, CommonUtils.toString(properties.get(i).invoke(serverSession)));
                }
            }
        } catch (Exception e) {
            log.error("Can't read sessions", e);
        }
        UIUtils.packColumns(sessionTable);
        onSessionSelect(null);
    }

    /**
     * The options the sessions are read with; a viewer that has its own gives them here.
     */
    public Map<String, Object> getSessionOptions() {
        return new HashMap<>();
    }

    /**
     * Changes the session as the options say (for example ends it), then reads the sessions again.
     */
    public void alterSession(SESSION_TYPE serverSession, Map<String, Object> options) {
        try (DBCSession session = DBUtils.openMetaSession(VoidProgressMonitor.INSTANCE, sessionManager.getDataSource(), "Alter session")) {
            sessionManager.alterSession(session, serverSession, options);
        } catch (DBException e) {
            log.error("Can't alter session", e);
        }
        refreshSessions();
    }

    public void dispose() {
        composite.dispose();
    }

    private void createColumns(Class<?> sessionClass) {
        for (Method method : sessionClass.getMethods()) {
            Property property = method.getAnnotation(Property.class);
            if (property != null && property.viewable() && method.getParameterCount() == 0) {
                properties.add(method);
            }
        }
        properties.sort(Comparator.comparingInt(m -> m.getAnnotation(Property.class).order()));
        for (Method method : properties) {
            String name = method.getName().replaceFirst("^(get|is)", "");
            UIUtils.createTableColumn(sessionTable, SWT.LEFT, name);
        }
    }
}
