// Stand-in for the host platform: its helpers that build SWT controls.
package org.renranex.dbeaver.ui;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

/**
 * Builds SWT controls: each label-plus-control helper adds a Label and then the control to the
 * same parent, so in a two-column GridLayout each pair fills one row. Placeholders have no
 * margins. With fit, packColumns widens only the last column, by the client area's spare width,
 * and does nothing when the columns already overflow. A null button label leaves the text unset.
 */
public class UIUtils {

    public static Group createControlGroup(Composite parent, String label, int columns, int layoutStyle, int widthHint) {
        Group group = new Group(parent, SWT.NONE);
        group.setText(label);
        group.setLayout(new GridLayout(columns, false));
        GridData gd = new GridData(layoutStyle);
        gd.widthHint = widthHint;
        group.setLayoutData(gd);
        return group;
    }

    public static Label createControlLabel(Composite parent, String label) {
        Label control = new Label(parent, SWT.NONE);
        control.setText(label);
        return control;
    }

    public static Text createLabelText(Composite parent, String label, String value) {
        return createLabelText(parent, label, value, SWT.BORDER);
    }

    public static Text createLabelText(Composite parent, String label, String value, int style) {
        return createLabelText(parent, label, value, style, new GridData(GridData.FILL_HORIZONTAL));
    }

    public static Text createLabelText(Composite parent, String label, String value, int style, Object layoutData) {
        createControlLabel(parent, label);
        Text text = new Text(parent, style);
        text.setText(value);
        text.setLayoutData(layoutData);
        return text;
    }

    public static Spinner createLabelSpinner(Composite parent, String label, String tooltip, int value, int minimum, int maximum) {
        createControlLabel(parent, label);
        Spinner spinner = new Spinner(parent, SWT.BORDER);
        spinner.setToolTipText(tooltip);
        spinner.setMinimum(minimum);
        spinner.setMaximum(maximum);
        spinner.setSelection(value);
        return spinner;
    }

    public static Combo createLabelCombo(Composite parent, String label, int style) {
        createControlLabel(parent, label);
        return new Combo(parent, style);
    }

    public static Composite createPlaceholder(Composite parent, int columns) {
        return createPlaceholder(parent, columns, 0);
    }

    public static Composite createPlaceholder(Composite parent, int columns, int spacing) {
        Composite placeholder = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout(columns, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        layout.horizontalSpacing = spacing;
        layout.verticalSpacing = spacing;
        placeholder.setLayout(layout);
        return placeholder;
    }

    public static TableColumn createTableColumn(Table table, int style, String text) {
        TableColumn column = new TableColumn(table, style);
        column.setText(text);
        return column;
    }

    public static void packColumns(Table table) {
        packColumns(table, false);
    }

    /**
     * Packs the columns to their content; with fit, the last one also takes the table's free width.
     */
    public static void packColumns(Table table, boolean fit) {
        int total = 0;
        for (TableColumn column : table.getColumns()) {
            column.pack();
            total += column.getWidth();
        }
        int free = table.getClientArea().width - total;
        if (fit && free > 0 && table.getColumnCount() > 0) {
            TableColumn last = table.getColumn(table.getColumnCount() - 1);
            last.setWidth(last.getWidth() + free);
        }
    }

    public static Button createPushButton(Composite parent, String label, Image image) {
        Button button = new Button(parent, SWT.PUSH);
        if (label != null) {
            button.setText(label);
        }
        button.setImage(image);
        return button;
    }

    public static boolean confirmAction(Shell shell, String title, String question) {
        return MessageDialog.openConfirm(shell, title, question);
    }

    /**
     * One of the workbench's shared images, by its ISharedImages name.
     */
    public static ImageDescriptor getShardImageDescriptor(String name) {
        return PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(name);
    }
}
