// Stand-in for the host platform: the dialog that asks the user for a new object's name.
package org.renranex.dbeaver.ui.dialogs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;

public class EnterNameDialog {

    /**
     * Asks for a name: in a dialog over the given shell, or, with no shell (no workbench runs), on the
     * console. Returns null when the user cancels or gives nothing.
     */
    public static String chooseName(Shell parentShell, String title) {
        if (parentShell != null) {
            InputDialog dialog = new InputDialog(parentShell, title, "Name:", "", null);
            return dialog.open() == Window.OK ? dialog.getValue() : null;
        }
        // The host always opens a dialog; this stub reads stdin.
        System.out.println(title + ":");
        try {
            String name = new BufferedReader(new InputStreamReader(System.in)).readLine();
            return name == null ? null : name.trim();
        } catch (IOException e) {
            return null;
        }
    }
}
