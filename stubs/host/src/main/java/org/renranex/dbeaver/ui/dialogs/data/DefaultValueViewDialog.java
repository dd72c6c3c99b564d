// Stand-in for the host platform: the dialog that shows a value as text and edits it; it gives back the edited text, or the value when the text was left as it was.
package org.renranex.dbeaver.ui.dialogs.data;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.renranex.dbeaver.core.DBeaverUI;
import org.renranex.dbeaver.model.data.DBDDisplayFormat;
import org.renranex.dbeaver.model.data.DBDValueController;
import org.renranex.dbeaver.model.data.DBDValueEditor;
import org.renranex.dbeaver.model.struct.DBSTypedObject;
import org.renranex.dbeaver.ui.data.IValueController;
import org.renranex.dbeaver.ui.data.IValueEditor;
import org.renranex.utils.CommonUtils;

public class DefaultValueViewDialog extends Dialog implements DBDValueEditor, IValueEditor {

    private final String title;
    private final Object value;
    private final String valueText;
    private Text text;
    private String editedText;

    public DefaultValueViewDialog(DBDValueController controller) {
        this(controller.getValueType(), controller.getValue(), CommonUtils.toString(controller.getValue()));
    }

    public DefaultValueViewDialog(IValueController controller) {
        this(controller.getValueType(), controller.getValue(),
            controller.getValueHandler().getValueDisplayString(controller.getValueType(), controller.getValue(), DBDDisplayFormat.EDIT));
    }

    private DefaultValueViewDialog(DBSTypedObject valueType, Object value, String valueText) {
        super(DBeaverUI.getActiveWorkbenchShell());
        this.title = valueType.getTypeName();
        this.value = value;
        this.valueText = valueText;
        this.editedText = valueText;
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText("Value: " + title);
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        text = new Text(area, SWT.MULTI | SWT.BORDER | SWT.WRAP | SWT.V_SCROLL);
        GridData gd = new GridData(GridData.FILL_BOTH);
        gd.widthHint = 400;
        gd.heightHint = 200;
        text.setLayoutData(gd);
        text.setText(CommonUtils.notEmpty(valueText));
        text.addModifyListener(e -> editedText = text.getText());
        return area;
    }

    @Override
    public Control getControl() {
        return null;
    }

    @Override
    public Object extractEditorValue() {
        return CommonUtils.equalObjects(editedText, valueText) ? value : editedText;
    }
}
