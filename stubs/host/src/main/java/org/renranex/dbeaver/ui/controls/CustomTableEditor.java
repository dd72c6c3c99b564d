// Stand-in for the host platform: an in-place editor of a table's cells, opened by a click on a cell.
package org.renranex.dbeaver.ui.controls;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

/**
 * A mouse-down on a cell records its column and opens the subclass's editor there, replacing any
 * open one. Losing focus or pressing Enter saves the value unless the row is disposed, then closes
 * the editor. A null editor control opens nothing.
 */
public abstract class CustomTableEditor {

    private final Table table;
    private final TableEditor editor;
    private int columnIndex;

    public CustomTableEditor(Table table) {
        this.table = table;
        this.editor = new TableEditor(table);
        editor.grabHorizontal = true;
        table.addListener(SWT.MouseDown, event -> {
            TableItem item = table.getItem(new Point(event.x, event.y));
            if (item != null) {
                for (int i = 0; i < Math.max(1, table.getColumnCount()); i++) {
                    if (item.getBounds(i).contains(event.x, event.y)) {
                        columnIndex = i;
                        showEditor(item);
                        break;
                    }
                }
            }
        });
    }

    protected abstract Control createEditor(Table table, int index, TableItem item);

    protected abstract void saveEditorValue(Control control, int index, TableItem item);

    /**
     * Opens the editor on the item's cell; its value is saved when it loses the focus or on Enter.
     */
    public void showEditor(TableItem item) {
        closeEditor();
        int index = columnIndex;
        Control control = createEditor(table, index, item);
        if (control == null) {
            return;
        }
        Listener save = event -> {
            if (event.type == SWT.FocusOut || event.detail == SWT.TRAVERSE_RETURN) {
                if (!item.isDisposed()) {
                    saveEditorValue(control, index, item);
                }
                closeEditor();
            }
        };
        control.addListener(SWT.FocusOut, save);
        control.addListener(SWT.Traverse, save);
        editor.setEditor(control, item, index);
        control.setFocus();
    }

    private void closeEditor() {
        Control old = editor.getEditor();
        if (old != null && !old.isDisposed()) {
            editor.setEditor(null);
            old.dispose();
        }
    }
}
