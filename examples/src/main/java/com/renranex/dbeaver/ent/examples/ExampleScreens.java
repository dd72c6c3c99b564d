/*
 * Drives the workbench so a plug-in's screens can be opened, printed as indented text and closed
 * again from an example run. show starts the workbench and, once it has started, runs the caller's
 * steps on the UI thread with the active window, then closes the workbench whatever happened. Each
 * helper that opens or prints a screen prints the widget tree through print and then calls
 * runEvents, which pumps the event loop until background jobs are idle, so the printed widgets
 * hold what those jobs loaded. The static stay is set by show and read by every printing helper,
 * so show has to run before them. find, selectRow and clickTool search the same widget tree
 * depth-first and act on it as a user would.
 */
package com.renranex.dbeaver.ent.examples;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.renranex.dbeaver.core.application.ApplicationWorkbenchAdvisor;
import org.renranex.dbeaver.model.DBPDataSourceContainer;
import org.renranex.dbeaver.model.struct.DBSObject;
import org.renranex.dbeaver.ui.dialogs.connection.ConnectionPageAbstract;
import org.renranex.dbeaver.ui.editors.DatabaseEditorInput;
import org.renranex.utils.CommonUtils;

/**
 * Does the host's part for a plug-in's screens: opens the program's window, shows each screen in it
 * (a connection page in the connection dialog, an editor in the workbench page), and prints what it
 * shows and, for a connection page, what it saves back. With --stay SECONDS each screen stays open that
 * long once printed, to look at it.
 */
class ExampleScreens {

    /**
     * Milliseconds each screen stays open after it is printed; show sets it from --stay seconds,
     * e.g. --stay 3 gives 3000, and it is zero until show has run.
     */
    private static int stay;

    /**
     * The caller's screens, run once on the UI thread with the active window after startup; an
     * exception thrown from it is printed and not rethrown.
     */
    interface Steps {
        void run(IWorkbenchWindow window) throws Exception;
    }

    /**
     * Blocks until the workbench closes, because createAndRunWorkbench runs the event loop itself
     * and returns only when the workbench exits.
     */
    static void show(ExampleArguments args, Steps steps) {
        stay = CommonUtils.toInt(args.get("stay")) * 1000;
        Display display = PlatformUI.createDisplay();
        try {
            PlatformUI.createAndRunWorkbench(display, new ApplicationWorkbenchAdvisor() {
                @Override
                public void postStartup() {
                    // Queued with asyncExec, so the steps run later from the event loop and not
                    // inside postStartup.
                    display.asyncExec(() -> {
                        try {
                            steps.run(PlatformUI.getWorkbench().getActiveWorkbenchWindow());
                        } catch (Exception e) {
                            // Errors are only printed, so a failing screen still reaches the close
                            // below and the program still ends.
                            System.out.println("error " + e);
                        }
                        // Closing the workbench makes createAndRunWorkbench return, which lets the
                        // finally dispose the display.
                        PlatformUI.getWorkbench().close();
                    });
                }
            });
        } finally {
            // The display is disposed even when the workbench run throws.
            display.dispose();
        }
    }

    /**
     * Opens the connection dialog with the page (and its sub-pages) on the connection, prints the
     * pages, presses OK and prints the connection's settings as the pages saved them.
     */
    static void showConnectionPage(IWorkbenchWindow window, ConnectionPageAbstract page, DBPDataSourceContainer container) {
        ConnectionDialog dialog = new ConnectionDialog(window.getShell(), page, container);
        // Without blocking, open returns at once, so this method keeps control to print the
        // dialog, pump events and press OK itself.
        dialog.setBlockOnOpen(false);
        dialog.open();
        System.out.println("screen connection page " + page.getClass().getSimpleName());
        print(dialog.getShell(), "  ");
        // With stay at zero this still pumps until every job is idle, so the page has loaded
        // before OK is pressed.
        runEvents(stay);
        dialog.finish();
        // The settings are read only after finish, so they show what the page wrote back into the
        // container's configuration.
        System.out.println("saved host=" + container.getConnectionConfiguration().getHostName()
            + " port=" + container.getConnectionConfiguration().getHostPort()
            + " database=" + container.getConnectionConfiguration().getDatabaseName()
            + " user=" + container.getConnectionConfiguration().getUserName()
            + " password=" + container.getConnectionConfiguration().getUserPassword()
            + " properties=" + container.getConnectionConfiguration().getProperties());
    }

    /**
     * Opens the object's editor in the window, lets its jobs finish and prints it.
     */
    static IEditorPart showEditor(IWorkbenchWindow window, DBSObject object, String editorId) throws PartInitException {
        // The editor is chosen by its id, not by the input; printEditor then waits at least one
        // second and until jobs are idle before printing.
        IEditorPart editor = window.getActivePage().openEditor(new DatabaseEditorInput(object), editorId);
        printEditor(editor);
        return editor;
    }

    /**
     * Opens the dialog over the window, prints it and closes it.
     */
    static void showDialog(Dialog dialog) {
        // Not blocking, for the same reason as in showConnectionPage: this method prints, waits
        // and closes the dialog itself.
        dialog.setBlockOnOpen(false);
        dialog.open();
        System.out.println("screen dialog " + dialog.getShell().getText());
        print(dialog.getShell(), "  ");
        runEvents(stay);
        // Closing here lets the next screen in the steps open over the window.
        dialog.close();
    }

    /**
     * Opens the examples' panel view in the window, with the title.
     */
    static ExamplePanelView showPanelView(IWorkbenchWindow window, String title) throws PartInitException {
        // The cast relies on the view registered under ExamplePanelView.ID being that class;
        // showView opens the view or brings it forward.
        ExamplePanelView view = (ExamplePanelView) window.getActivePage().showView(ExamplePanelView.ID);
        // The part name is the title printed on the "screen panel" line.
        view.setPanelTitle(title);
        return view;
    }

    /**
     * Lays the panel view out, lets its jobs finish and prints it.
     */
    static void printPanelView(ExamplePanelView view) {
        // A full layout of the subtree, so controls that panel editors put into the placeholder
        // are laid out before they are printed.
        view.getPlaceholder().layout(true, true);
        runEvents(1000);
        System.out.println("screen panel " + view.getPartName());
        print(view.getPlaceholder(), "  ");
        runEvents(stay);
    }

    /**
     * Does for an editor what printPanelView does for the panel view; the editor's top widget is
     * taken from its MPart, the model element of the part.
     */
    static void printEditor(IEditorPart editor) {
        runEvents(1000);
        System.out.println("screen editor " + editor.getClass().getSimpleName() + " on " + editor.getEditorInput().getName());
        // getWidget returns Object, so the cast to Control is needed before the tree can be
        // walked.
        print((Control) editor.getSite().getService(MPart.class).getWidget(), "  ");
        runEvents(stay);
    }

    /**
     * Runs the window's events until the background jobs are done (they hand their results to the
     * window), for the given time at least.
     */
    static void runEvents(int millis) {
        // Display.getCurrent gives null off the UI thread, so this must run on the UI thread, as
        // every caller here does.
        Display display = Display.getCurrent();
        long end = System.currentTimeMillis() + millis;
        // The loop goes on while time is left or any job is still running, so it waits at least
        // millis and as long as a job runs; e.g. millis 1000 with a job ending after three seconds
        // waits about three seconds.
        while (System.currentTimeMillis() < end || !Job.getJobManager().isIdle()) {
            // readAndDispatch returns false when no event is queued; only then does the loop
            // sleep.
            if (!display.readAndDispatch()) {
                // The 50 ms timer wakes the sleep below, so the clock and the job manager are
                // checked again even if nothing posts an event.
                display.timerExec(50, () -> { });
                display.sleep();
            }
        }
    }

    /**
     * Selects the first row of the first table under the control whose column holds the value, as a
     * click would.
     */
    static void selectRow(Control control, String column, String value) {
        // Precondition: a table exists under the control; only the first one found depth-first is
        // searched.
        Table table = find(control, Table.class);
        // Columns are matched by their exact header text; the first row found in a matching column
        // wins.
        for (int i = 0; i < table.getColumnCount(); i++) {
            if (table.getColumn(i).getText().equals(column)) {
                for (TableItem item : table.getItems()) {
                    if (item.getText(i).equals(value)) {
                        table.setSelection(item);
                        // Setting the selection in code fires no event in SWT, so the listeners
                        // are notified by hand to act as a click does.
                        table.notifyListeners(SWT.Selection, new Event());
                        return;
                    }
                }
            }
        }
        // Reached when no column has that header or no row in it holds the value.
        throw new IllegalStateException("no row with " + column + " " + value);
    }

    /**
     * Clicks the tool bar button with the tooltip, answering yes to the confirmation it asks.
     */
    static void clickTool(Control control, String tooltip) {
        Display display = control.getDisplay();
        Shell window = control.getShell();
        // The timer is set before the click because the tool's listener may open a modal
        // confirmation whose own event loop blocks the click; the timer fires inside that loop
        // after 500 ms and presses its default button.
        display.timerExec(500, () -> {
            Shell confirmation = display.getActiveShell();
            // Only an active shell other than the window that has a default button counts as a
            // confirmation; if none is up by then, the timer does nothing.
            if (confirmation != null && confirmation != window && confirmation.getDefaultButton() != null) {
                System.out.println("confirm " + confirmation.getText());
                confirmation.getDefaultButton().notifyListeners(SWT.Selection, new Event());
            }
        });
        // Only the first tool bar found depth-first under the control is searched.
        for (ToolItem item : find(control, ToolBar.class).getItems()) {
            // Comparing from the tooltip argument means items with no tooltip never match.
            if (tooltip.equals(item.getToolTipText())) {
                System.out.println("click " + tooltip);
                item.notifyListeners(SWT.Selection, new Event());
                return;
            }
        }
        throw new IllegalStateException("no tool " + tooltip);
    }

    /**
     * Walks the tree items recursively, printing columns 0 and 1 and adding two spaces of indent
     * per level.
     */
    private static void printItems(TreeItem[] items, String indent) {
        for (TreeItem item : items) {
            System.out.println(indent + "item " + item.getText(0) + " | " + item.getText(1));
            printItems(item.getItems(), indent + "  ");
        }
    }

    /**
     * Depth-first and pre-order: the control itself is checked before its children; null when no
     * control of the type is under it.
     */
    static <T extends Control> T find(Control control, Class<T> type) {
        if (type.isInstance(control)) {
            return type.cast(control);
        }
        if (control instanceof Composite) {
            for (Control child : ((Composite) control).getChildren()) {
                T found = find(child, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Prints what the controls show, in order: groups, tabs, labels, fields, choices, buttons, tool
     * bars and tables with their rows.
     */
    static void print(Control control, String indent) {
        // The first chain prints the control itself; a group also deepens the indent its children
        // are printed with.
        if (control instanceof Group) {
            System.out.println(indent + "group " + ((Group) control).getText());
            indent += "  ";
        } else if (control instanceof Label) {
            System.out.println(indent + "label " + ((Label) control).getText());
        } else if (control instanceof Text) {
            System.out.println(indent + "text " + ((Text) control).getText());
        } else if (control instanceof Combo) {
            System.out.println(indent + "combo " + ((Combo) control).getText());
        } else if (control instanceof Spinner) {
            System.out.println(indent + "spinner " + ((Spinner) control).getSelection());
        } else if (control instanceof Button) {
            Button button = (Button) control;
            // Check and radio buttons also print their selected state; push buttons print only
            // their text.
            boolean check = (button.getStyle() & (SWT.CHECK | SWT.RADIO)) != 0;
            System.out.println(indent + "button " + button.getText() + (check ? " " + button.getSelection() : ""));
        } else if (control instanceof ToolBar) {
            for (ToolItem item : ((ToolBar) control).getItems()) {
                // Separator items have no tooltip worth printing, so they are skipped.
                if ((item.getStyle() & SWT.SEPARATOR) == 0) {
                    System.out.println(indent + "tool " + item.getToolTipText() + (item.getEnabled() ? "" : " (disabled)"));
                }
            }
        } else if (control instanceof Tree) {
            System.out.println(indent + "tree");
            printItems(((Tree) control).getItems(), indent + "  ");
        } else if (control instanceof Table) {
            Table table = (Table) control;
            StringBuilder columns = new StringBuilder();
            for (TableColumn column : table.getColumns()) {
                columns.append(columns.length() == 0 ? "" : " | ").append(column.getText());
            }
            System.out.println(indent + "table " + columns);
            for (TableItem item : table.getItems()) {
                StringBuilder row = new StringBuilder();
                // Math.max keeps one column for a table that has none, so each item still prints
                // its text at index 0.
                for (int i = 0; i < Math.max(1, table.getColumnCount()); i++) {
                    row.append(i == 0 ? "" : " | ").append(item.getText(i));
                }
                System.out.println(indent + "  row " + row);
            }
        }
        // A tab folder's pages are printed under each tab's name instead of as plain children, so
        // each page's controls appear under the tab that shows them.
        if (control instanceof TabFolder) {
            for (TabItem item : ((TabFolder) control).getItems()) {
                System.out.println(indent + "tab " + item.getText());
                print(item.getControl(), indent + "  ");
            }
        } else if (control instanceof Composite && !(control instanceof Table) && !(control instanceof Tree)
            && !(control instanceof Combo) && !(control instanceof Spinner)) {
            for (Control child : ((Composite) control).getChildren()) {
                // Plain composites keep the same indent, so only groups and tabs add depth to the
                // output.
                print(child, indent);
            }
        }
    }
}
