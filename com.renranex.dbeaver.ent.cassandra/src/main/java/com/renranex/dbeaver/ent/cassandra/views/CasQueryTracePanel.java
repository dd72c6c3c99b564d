/*
 * Shows the Cassandra query trace of the current result set in a side panel. createContents must
 * run first: it keeps the presentation and builds an Events tab and an Info tab with queried host,
 * tried hosts and consistency level. refresh, also called on activation, reads the model's trace
 * and does nothing unless it is a new CasQueryTrace. For a new trace it fills the Info tab at once
 * from the ExecutionInfo and schedules a background job that fetches the QueryTrace. When the
 * fetch finishes, the job fills the Events table on the UI thread, but only if that trace is still
 * the current one.
 */
package com.renranex.dbeaver.ent.cassandra.views;

import com.datastax.driver.core.ExecutionInfo;
import com.datastax.driver.core.Host;
import com.datastax.driver.core.QueryTrace;
import com.datastax.driver.core.QueryTrace.Event;
import com.google.common.util.concurrent.ListenableFuture;
import com.renranex.dbeaver.ent.cassandra.exec.CasQueryTrace;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.renranex.dbeaver.Log;
import org.renranex.dbeaver.core.DBeaverUI;
import org.renranex.dbeaver.model.DBPImage;
import org.renranex.dbeaver.model.exec.trace.DBCTrace;
import org.renranex.dbeaver.model.runtime.AbstractJob;
import org.renranex.dbeaver.model.runtime.DBRProgressMonitor;
import org.renranex.dbeaver.ui.UIIcon;
import org.renranex.dbeaver.ui.UIUtils;
import org.renranex.dbeaver.ui.controls.resultset.IResultSetPanel;
import org.renranex.dbeaver.ui.controls.resultset.IResultSetPresentation;
import org.renranex.dbeaver.utils.GeneralUtils;

/**
 *
 * Cassandra results panel
 */
public class CasQueryTracePanel implements IResultSetPanel {

    private static final Log log = Log.getLog(CasQueryTracePanel.class);
    public static final String PANEL_ID = "cassandra-query-trace"; //$NON-NLS-1$
    public static final String LABEL_NA = "N/A"; //$NON-NLS-1$

    private IResultSetPresentation presentation;
    private Table eventsTable;
    /**
     * The trace now on screen; used to skip repeated refreshes and to drop async results for a
     * trace that was replaced.
     */
    private CasQueryTrace lastTrace;

    private Text textQueriesHost;
    private Text textConsistencyLevel;
    private Table thTable;

    @Override
    public String getPanelTitle() {
        return "Query Trace";
    }

    @Override
    public DBPImage getPanelImage() {
        return UIIcon.PANEL_METADATA;
    }

    @Override
    public String getPanelDescription() {
        return "Cassandra query trace info";
    }

    public Control createContents(IResultSetPresentation p, Composite parent)
    {
        this.presentation = p;

        TabFolder tabFolder = new TabFolder(parent, SWT.TOP | SWT.FLAT);
        tabFolder.setLayoutData(new GridData(GridData.FILL_BOTH));

        {
            TabItem tabEvent = new TabItem(tabFolder, SWT.NONE);
            tabEvent.setText("Events");
            eventsTable = new Table(tabFolder, SWT.FULL_SELECTION);
            eventsTable.setLinesVisible(true);
            eventsTable.setHeaderVisible(true);

            UIUtils.createTableColumn(eventsTable, SWT.NONE, "Event");
            UIUtils.createTableColumn(eventsTable, SWT.NONE, "Time");
            UIUtils.createTableColumn(eventsTable, SWT.NONE, "Source");
            UIUtils.createTableColumn(eventsTable, SWT.NONE, "Thread");

            // With no rows yet this sizes columns to their headers; loadQueryTrace packs them
            // again after filling.
            UIUtils.packColumns(eventsTable);
            tabEvent.setControl(eventsTable);
        }
        {
            TabItem tabInfo = new TabItem(tabFolder, SWT.NONE);
            tabInfo.setText("Info");
            Composite infoGroup = new Composite(tabFolder, SWT.NONE);
            infoGroup.setLayout(new GridLayout(2, false));
            tabInfo.setControl(infoGroup);
            // The two-column grid puts each label beside its control, one pair per row.
            textQueriesHost = UIUtils.createLabelText(infoGroup, "Queried host", "", SWT.READ_ONLY, new GridData(GridData.FILL_HORIZONTAL));

            UIUtils.createControlLabel(infoGroup, "Tried hosts");
            thTable = new Table(infoGroup, SWT.FULL_SELECTION | SWT.BORDER);
            thTable.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

            textConsistencyLevel = UIUtils.createLabelText(infoGroup, "Consistency level", "", SWT.READ_ONLY, new GridData(GridData.FILL_HORIZONTAL));
        }

        return tabFolder;
    }

    @Override
    public void activatePanel() {
        refresh(false);
    }

    @Override
    public void deactivatePanel() {
    }

    @Override
    public void contributeActions(ToolBarManager manager) {

    }

    @Override
    public void refresh(boolean force) {
        try {
            DBCTrace trace = presentation.getController().getModel().getTrace();
            // An identity check, so the same trace object is loaded once; a null trace with
            // nothing shown also returns here.
            if (trace == lastTrace) {
                return;
            }
            // A null or non-Cassandra trace returns here, and the tables keep whatever was shown
            // before.
            if (!(trace instanceof CasQueryTrace)) {
                return;
            }
            // Set before the job starts so the UI callback can tell whether this trace is still
            // current.
            lastTrace = (CasQueryTrace) trace;

            // Both tables are cleared now; the events table stays empty until the job completes.
            eventsTable.removeAll();
            thTable.removeAll();

            ExecutionInfo ei = ((CasQueryTrace) trace).getExecutionInfo();

            // Either value may be null, and then N/A is shown.
            textQueriesHost.setText(ei.getQueriedHost() == null ? LABEL_NA : ei.getQueriedHost().toString());
            textConsistencyLevel.setText(ei.getAchievedConsistencyLevel() == null ? LABEL_NA : ei.getAchievedConsistencyLevel().toString());

            for (Host host : ei.getTriedHosts()) {
                TableItem item = new TableItem(thTable, SWT.NONE);
                item.setText(host.toString());
            }

            // Get trace async
            Job traceJob = new AbstractJob("Get Cassandra query trace") {
                private ListenableFuture<QueryTrace> asyncRunner;
                {
                    setUser(false);
                }
                @SuppressWarnings("BusyWait")
                @Override
                protected IStatus run(DBRProgressMonitor monitor) {
                    try {
                        //noinspection BusyWait
                        Thread.sleep(500);
                        asyncRunner = ei.getQueryTraceAsync();
                        // Waits at most 20 seconds; a timeout throws and becomes the job's error
                        // status.
                        final QueryTrace queryTrace = asyncRunner.get(20, TimeUnit.SECONDS);
                        // getEvents is called on the job thread before the UI update; only its
                        // side effect is needed and the result is discarded.
                        queryTrace.getEvents();

                        // syncExec runs the update on the UI thread, the only thread that may
                        // touch the widgets.
                        DBeaverUI.syncExec(new Runnable() {
                            @Override
                            public void run() {
                                // A newer trace may have replaced this one meanwhile.
                                if (trace == lastTrace) {
                                    loadQueryTrace(queryTrace);
                                }
                            }
                        });
                        return Status.OK_STATUS;
                    } catch (Exception e) {
                        // Any failure, such as an interrupt, a timeout or a driver error, becomes
                        // an error status, and the events table stays empty.
                        return GeneralUtils.makeExceptionStatus(e);
                    }
                }
                @Override
                protected void canceling() {
                    // The trace request may not have started yet
                    if (asyncRunner != null) {
                        asyncRunner.cancel(true);
                    }
                }
            };
            traceJob.schedule();
        } catch (Exception e) {
            // Errors are logged, not thrown, so a failed refresh leaves the panel as it was.
            log.error(e);
        }
    }

    private void loadQueryTrace(QueryTrace queryTrace) {
        // The panel may have been disposed while the job was running.
        if (eventsTable.isDisposed()) {
            return;
        }
        // Redraw is off while rows are added and is turned back on in finally, even if filling
        // fails.
        eventsTable.setRedraw(false);
        try {
            for (Event event : queryTrace.getEvents()) {
                TableItem item = new TableItem(eventsTable, SWT.NONE);
                item.setText(0, event.getDescription());
                // The time column shows the event's source elapsed microseconds as a raw number.
                item.setText(1, String.valueOf(event.getSourceElapsedMicros()));
                item.setText(2, event.getSource() == null ? LABEL_NA : event.getSource().toString());
                item.setText(3, event.getThreadName() == null ? LABEL_NA : event.getThreadName());
            }
            // Each column is packed again so it fits the loaded rows.
            for (TableColumn column :  eventsTable.getColumns()) {
                column.pack();
            }
        } finally {
            eventsTable.setRedraw(true);
        }
    }
}
