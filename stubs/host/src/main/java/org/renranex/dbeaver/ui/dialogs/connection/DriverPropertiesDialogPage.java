// Stand-in for the host platform: the sub-page of the driver's connection properties: their names and values, which it saves into the connection.
package org.renranex.dbeaver.ui.dialogs.connection;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.renranex.dbeaver.DBException;
import org.renranex.dbeaver.Log;
import org.renranex.dbeaver.model.DBPDataSourceContainer;
import org.renranex.dbeaver.model.DBPDataSourceProvider;
import org.renranex.dbeaver.model.DBPPropertyDescriptor;
import org.renranex.dbeaver.model.connection.DBPConnectionConfiguration;
import org.renranex.dbeaver.model.runtime.VoidProgressMonitor;
import org.renranex.dbeaver.registry.DriverDescriptor;
import org.renranex.dbeaver.ui.UIUtils;
import org.renranex.dbeaver.ui.controls.CustomTableEditor;
import org.renranex.utils.CommonUtils;

public class DriverPropertiesDialogPage extends ConnectionPageAbstract {

    private static final Log log = Log.getLog(DriverPropertiesDialogPage.class);

    private final ConnectionPageAbstract hostPage;
    private Table propertiesTable;

    public DriverPropertiesDialogPage(ConnectionPageAbstract hostPage) {
        this.hostPage = hostPage;
        setTitle("Driver properties");
    }

    @Override
    public void createControl(Composite parent) {
        propertiesTable = new Table(parent, SWT.FULL_SELECTION | SWT.BORDER);
        propertiesTable.setHeaderVisible(true);
        UIUtils.createTableColumn(propertiesTable, SWT.LEFT, "Property");
        UIUtils.createTableColumn(propertiesTable, SWT.LEFT, "Value");
        new CustomTableEditor(propertiesTable) {
            @Override
            protected Control createEditor(Table table, int index, TableItem item) {
                Text text = new Text(table, SWT.BORDER);
                text.setText(item.getText(1));
                return text;
            }

            @Override
            protected void saveEditorValue(Control control, int index, TableItem item) {
                item.setText(1, ((Text) control).getText());
            }
        };
        setControl(propertiesTable);
    }

    @Override
    public boolean isComplete() {
        return true;
    }

    /**
     * Lists the properties the driver's provider declares, with the connection's values.
     */
    @Override
    public void loadSettings() {
        propertiesTable.removeAll();
        DBPConnectionConfiguration configuration = site.getActiveDataSource().getConnectionConfiguration();
        try {
            DBPDataSourceProvider provider = ((DriverDescriptor) site.getDriver()).getDataSourceProvider();
            for (DBPPropertyDescriptor property : provider.getConnectionProperties(VoidProgressMonitor.INSTANCE, site.getDriver(), configuration)) {
                TableItem item = new TableItem(propertiesTable, SWT.NONE);
                item.setData(property);
                item.setText(0, property.getDisplayName());
                item.setText(1, CommonUtils.toString(configuration.getProperty(property.getId().toString())));
            }
        } catch (DBException e) {
            log.error(e);
        }
        UIUtils.packColumns(propertiesTable);
    }

    /**
     * Keeps the properties given a value, drops the others.
     */
    @Override
    public void saveSettings(DBPDataSourceContainer dataSource) {
        for (TableItem item : propertiesTable.getItems()) {
            String name = ((DBPPropertyDescriptor) item.getData()).getId().toString();
            if (item.getText(1).isEmpty()) {
                dataSource.getConnectionConfiguration().getProperties().remove(name);
            } else {
                dataSource.getConnectionConfiguration().setProperty(name, item.getText(1));
            }
        }
    }
}
