// Stand-in for the host platform: the panel editor of a structured value: a tree of its attributes and their values.
package org.renranex.dbeaver.ui.data.editors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;
import org.renranex.dbeaver.DBException;
import org.renranex.dbeaver.model.DBUtils;
import org.renranex.dbeaver.model.data.DBDComposite;
import org.renranex.dbeaver.model.struct.DBSAttributeBase;
import org.renranex.dbeaver.ui.data.IValueController;
import org.renranex.dbeaver.ui.data.IValueEditor;
import org.renranex.utils.CommonUtils;

public class ComplexValueInlineEditor implements IValueEditor {

    private final IValueController controller;
    private final Tree tree;

    public ComplexValueInlineEditor(IValueController controller) throws DBException {
        this.controller = controller;
        tree = new Tree(controller.getEditPlaceholder(), SWT.BORDER | SWT.FULL_SELECTION);
        tree.setHeaderVisible(true);
        new TreeColumn(tree, SWT.LEFT).setText("Name");
        new TreeColumn(tree, SWT.LEFT).setText("Value");
        addItems(null, controller.getValue());
        for (TreeColumn column : tree.getColumns()) {
            column.pack();
        }
    }

    /**
     * One item per attribute of a structured value, with the items of its own structured values below it.
     */
    private void addItems(TreeItem parent, Object value) throws DBException {
        if (!(value instanceof DBDComposite)) {
            return;
        }
        DBDComposite composite = (DBDComposite) value;
        for (DBSAttributeBase attribute : composite.getAttributes()) {
            Object attributeValue = composite.getAttributeValue(attribute);
            TreeItem item = parent == null ? new TreeItem(tree, SWT.NONE) : new TreeItem(parent, SWT.NONE);
            item.setText(0, attribute.getName());
            item.setText(1, attributeValue instanceof DBDComposite ? "" : CommonUtils.toString(DBUtils.getRawValue(attributeValue)));
            addItems(item, attributeValue);
            item.setExpanded(true);
        }
    }

    @Override
    public Control getControl() {
        return tree;
    }

    /**
     * The tree shows the value; it is given back as it is.
     */
    @Override
    public Object extractEditorValue() {
        return controller.getValue();
    }
}
