/*
 * Waits on a thread of its own, polling every 200 ms, until the workbench runs with at least one
 * window. Then it hands all widget work to the display thread in one asyncExec block. It finds
 * menus by their visible label and triggers items by firing SWT events, as a click would. Every
 * result line goes to standard output with the prefix "PROBE". The workbench is closed at the end
 * whether the steps pass or fail, so the process always ends once the probe has run.
 */
package com.renranex.dbeaver.ent.tests.probe;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.splash.SplashHandlerFactory;
import org.eclipse.ui.splash.AbstractSplashHandler;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * Started with the program: once the workbench window is open, it switches to its own perspective, prints the Window menu of the active window as the user would see it,
 * chooses the first perspective of its Open Perspective submenu, prints the active perspective, does the
 * same in a second window and closes the workbench.
 */
public class WindowMenuProbe implements BundleActivator, IPerspectiveFactory {

    /**
     * The layout is left empty, so the perspective this factory defines has no views or editors.
     */
    @Override
    public void createInitialLayout(IPageLayout layout) {
    }

    @Override
    public void start(BundleContext context) {
        // The wait runs on a new thread, so bundle activation is not blocked while the workbench
        // starts.
        new Thread(this::probe).start();
    }

    @Override
    public void stop(BundleContext context) {
    }

    private void probe() {
        // The loop ends only when the workbench is running and has at least one window. An
        // interrupt ends the probe silently, and the workbench is then not closed.
        while (!PlatformUI.isWorkbenchRunning() || PlatformUI.getWorkbench().getWorkbenchWindowCount() == 0) {
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                return;
            }
        }
        IWorkbench workbench = PlatformUI.getWorkbench();
        // SWT widgets may only be used on the display thread, so every step below runs there.
        workbench.getDisplay().asyncExec(() -> {
            try {
                IWorkbenchWindow window = workbench.getWorkbenchWindows()[0];
                System.out.println("PROBE active-perspective " + window.getActivePage().getPerspective().getLabel());
                Menu windowMenu = subMenu(window.getShell().getMenuBar(), "Window");
                MenuItem openPerspective = null;
                for (MenuItem item : windowMenu.getItems()) {
                    System.out.println("PROBE window-menu " + label(item));
                    // The first Window item that has a submenu is taken as Open Perspective, and
                    // its label is reused later to find the same submenu in the second window.
                    if (item.getMenu() != null && openPerspective == null) {
                        openPerspective = item;
                    }
                }
                Menu perspectives = subMenu(windowMenu, label(openPerspective));
                MenuItem probe = null;
                for (MenuItem item : perspectives.getItems()) {
                    System.out.println("PROBE perspective-menu " + label(item));
                    if (label(item).equals("Probe")) {
                        probe = item;
                    }
                }
                // If no item is labelled "Probe", probe is still null. The NullPointerException is
                // then caught below and printed as a PROBE error.
                probe.notifyListeners(SWT.Selection, new Event());
                System.out.println("PROBE active-perspective " + window.getActivePage().getPerspective().getLabel());
                // The second window opens on the same page input, and its Window menu is filled
                // again before "Probe" is chosen there.
                IWorkbenchWindow second = workbench.openWorkbenchWindow(window.getActivePage().getInput());
                Menu secondMenu = subMenu(second.getShell().getMenuBar(), "Window");
                for (MenuItem item : subMenu(secondMenu, label(openPerspective)).getItems()) {
                    if (label(item).equals("Probe")) {
                        item.notifyListeners(SWT.Selection, new Event());
                    }
                }
                System.out.println("PROBE second-window-perspective " + second.getActivePage().getPerspective().getLabel());
                // Builds a 400x300 borderless shell with a blank image and starts the product's
                // splash handler on it. It reports one of two units of bundle progress, then
                // prints the handler class, the class two levels above it and the monitor's class.
                Shell splash = new Shell(window.getShell().getDisplay(), SWT.NO_TRIM);
                splash.setBackgroundImage(new Image(splash.getDisplay(), 400, 300));
                splash.setBounds(0, 0, 400, 300);
                AbstractSplashHandler handler = SplashHandlerFactory.findSplashHandlerFor(Platform.getProduct());
                handler.init(splash);
                IProgressMonitor progress = handler.getBundleProgressMonitor();
                progress.beginTask("Loading", 2);
                progress.worked(1);
                System.out.println("PROBE splash " + handler.getClass().getName() + " extends " + handler.getClass().getSuperclass().getSuperclass().getName()
                    + " progress " + progress.getClass().getSimpleName());
                handler.dispose();
            } catch (Throwable e) {
                System.out.println("PROBE error " + e);
                e.printStackTrace(System.out);
            } finally {
                System.out.flush();
                // Closing the workbench in finally ends the run even after an error.
                workbench.close();
            }
        });
    }

    private static Menu subMenu(Menu parent, String label) {
        for (MenuItem item : parent.getItems()) {
            if (label(item).equals(label)) {
                // Firing SWT.Show runs the submenu's show listeners as opening it would, so items
                // that are added when the menu is shown exist before getItems is read.
                item.getMenu().notifyListeners(SWT.Show, new Event());
                return item.getMenu();
            }
        }
        // A missing label stops the probe with this exception, which is printed as a PROBE error.
        throw new IllegalStateException("no menu " + label);
    }

    private static String label(MenuItem item) {
        // Separators have no text and are printed as "---". Mnemonic markers are dropped, so
        // "&Window" compares equal to "Window".
        return (item.getStyle() & SWT.SEPARATOR) != 0 ? "---" : item.getText().replace("&", "");
    }
}
