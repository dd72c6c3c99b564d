/*
 * Builds and drives the MongoDB page of a connection dialog: host, port and database fields, an
 * authentication mechanism choice, and an editable table of user, database and password
 * credentials. loadSettings fills the controls from the active data source's configuration and
 * then sets activated. From then on, each edit of the three text fields saves the whole page back
 * to the active data source and refreshes the dialog buttons. saveSettings writes the fields, then
 * the credential rows as consecutively numbered properties, drops stale numbered keys, stores the
 * mechanism and then calls the base page. Each row keeps its real password in item data, and the
 * password cell shows only a mask of the same length.
 */
package com.renranex.dbeaver.ent.mongodb.views;

import com.renranex.dbeaver.ent.mongodb.Activator;
import com.renranex.dbeaver.ent.mongodb.MongoConstants;
import com.renranex.dbeaver.ent.mongodb.MongoUtils;
import com.mongodb.MongoCredential;

import java.util.Map;

import org.eclipse.jface.dialogs.IDialogPage;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.renranex.dbeaver.model.DBPDataSourceContainer;
import org.renranex.dbeaver.model.connection.DBPConnectionConfiguration;
import org.renranex.dbeaver.ui.DBeaverIcons;
import org.renranex.dbeaver.ui.ICompositeDialogPage;
import org.renranex.dbeaver.ui.UIIcon;
import org.renranex.dbeaver.ui.UIUtils;
import org.renranex.dbeaver.ui.controls.CustomTableEditor;
import org.renranex.dbeaver.ui.dialogs.connection.ConnectionPageAbstract;
import org.renranex.dbeaver.ui.dialogs.connection.DriverPropertiesDialogPage;
import org.renranex.utils.CommonUtils;

public class MongoConnectionPage extends ConnectionPageAbstract implements ICompositeDialogPage {

    /**
     * Key under which each credential row stores its real password as item data, while the visible
     * cell holds asterisks.
     */
    public static final String DATA_ITEM_PASSWORD = "password";
    private static ImageDescriptor logoImage = Activator.getImageDescriptor("icons/mongodb_logo.png");
    private Composite settingsGroup;
    private Text hostText;
    private Text portText;
    private Text databaseText;
    /**
     * False until loadSettings has run, and the text listener does not save while it is false, so
     * the first fill of the fields from the configuration does not write back.
     */
    private boolean activated;
    private Combo mechanismCombo;
    private Table authTable;
    private Button addCredButton;
    private Button removeCredButton;
    
    @Override
    public void createControl(Composite parent)
    {
        setImageDescriptor(logoImage);
        createGeneralTab(parent);
        setControl(this.settingsGroup);
    }

    
    
    private Composite createGeneralTab(Composite parent)
    {
        // Shared by the host, port and database fields, so a change to any of them saves the whole
        // page, not just that field.
        ModifyListener textListener = new ModifyListener()
        {
            @Override
            public void modifyText(ModifyEvent e)
            {
                if (activated) {
                    saveAndUpdate();
                }
            }
        };

        this.settingsGroup = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout(1, false);
        layout.marginHeight = 10;
        layout.marginWidth = 10;
        this.settingsGroup.setLayout(layout);
        GridData gd = new GridData(GridData.FILL_BOTH);
        this.settingsGroup.setLayoutData(gd);
        // Four columns hold label and field pairs, so host and port share one row.
        Group seedsGroup = UIUtils.createControlGroup(this.settingsGroup, "Seeds", 4, GridData.FILL_HORIZONTAL, -1);
        this.hostText = UIUtils.createLabelText(seedsGroup, "Host", "");
        this.hostText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        this.hostText.addModifyListener(textListener);
        
        
        this.portText = UIUtils.createLabelText(seedsGroup, "Port", "");
        // Port gets a fixed narrow width of 60 instead of filling the row.
        gd = new GridData(GridData.VERTICAL_ALIGN_BEGINNING);
        gd.widthHint = 60;
        this.portText.setLayoutData(gd);
        this.portText.addModifyListener(textListener);

        // The database field spans the three columns after its label, so it takes a row of its
        // own.
        this.databaseText = UIUtils.createLabelText(seedsGroup, "Database", "");
        gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.grabExcessHorizontalSpace = true;
        gd.widthHint = 270;
        gd.horizontalSpan = 3;
        databaseText.setLayoutData(gd);
        this.databaseText.addModifyListener(textListener);
        
        Group credentialsGroup = UIUtils.createControlGroup(this.settingsGroup, "Credentials", 1, GridData.FILL_HORIZONTAL, -1);
        Composite securityPanel = UIUtils.createPlaceholder(credentialsGroup, 2);
        securityPanel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        // Entry order matters: reEnableSecurity treats index 0, the none entry, as no
        // authentication, so other mechanisms must come after it.
        this.mechanismCombo = UIUtils.createLabelCombo(securityPanel, "Mechanism", 12);
        mechanismCombo.add(MongoConstants.NONE_MECHANISM);
        mechanismCombo.add(MongoCredential.SCRAM_SHA_1_MECHANISM);
        mechanismCombo.add(MongoCredential.MONGODB_CR_MECHANISM);
        mechanismCombo.add(MongoCredential.PLAIN_MECHANISM);
        mechanismCombo.add(MongoCredential.GSSAPI_MECHANISM);
        mechanismCombo.add(MongoCredential.MONGODB_X509_MECHANISM);
        mechanismCombo.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));
        // Choosing a mechanism only enables or disables the credential controls and does not save;
        // the choice is stored by the next saveSettings.
        mechanismCombo.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                reEnableSecurity();
            }
        });

        Composite authPanel = UIUtils.createPlaceholder(credentialsGroup, 2);
        authPanel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        authTable = new Table(authPanel, SWT.SINGLE | SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.BORDER);
        authTable.setHeaderVisible(true);
        authTable.setLinesVisible(true);
        gd = new GridData(GridData.FILL_HORIZONTAL);
        // Leaves room for about three rows before the table scrolls.
        gd.heightHint = authTable.getItemHeight() * 3;
        authTable.setLayoutData(gd);

        UIUtils.createTableColumn(this.authTable, SWT.LEFT, "User");
        UIUtils.createTableColumn(this.authTable, SWT.LEFT, "Database");
        UIUtils.createTableColumn(this.authTable, SWT.LEFT, "Password");

        // Pack the columns once, on the first resize
        this.authTable.addListener(SWT.Resize, new Listener() {

            @Override
            public void handleEvent(Event event)
            {
                authTable.removeListener(SWT.Resize, this);
                UIUtils.packColumns(authTable, true);
            }
        });

        final CustomTableEditor tableEditor = new CustomTableEditor(this.authTable)
        {
            @Override
            protected Control createEditor(Table table, int col, TableItem item)
            {
                // Column 2 is the password. Its editor masks input and starts from the real
                // password in item data, not from the asterisks shown in the cell.
                Text editor = new Text(table, SWT.BORDER | (col == 2 ? SWT.PASSWORD : 0));
                if (col == 2) {
                    editor.setText((String) item.getData(DATA_ITEM_PASSWORD));
                } else {
                    editor.setText(item.getText(col));
                }
                editor.selectAll();
                return editor;
            }

            @Override
            protected void saveEditorValue(Control control, int col, TableItem item)
            {
                String newText = ((Text) control).getText();
                if (col == 2) {
                    // Real password is kept in the item data, the cell shows a mask
                    item.setData(DATA_ITEM_PASSWORD, newText);
                    // Each character becomes one asterisk, so "abc" shows as "***" and the mask
                    // length matches the password length.
                    newText = newText.replaceAll(".", "*");
                }
                item.setText(col, newText);
            }
        };

        Composite buttonsPanel = UIUtils.createPlaceholder(authPanel, 1);
        this.addCredButton = UIUtils.createPushButton(buttonsPanel, null, DBeaverIcons.getImage(UIIcon.ROW_ADD));
        this.addCredButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                // New rows start with a placeholder user, the default database and an empty
                // password. The empty item data gives the password editor a string to load. The
                // row is then selected and its editor opened at once.
                TableItem item = new TableItem(MongoConnectionPage.this.authTable, SWT.NONE);
                item.setText(0, "user");
                item.setText(1, MongoConstants.DEFAULT_DATABASE_NAME);
                item.setText(2, "");
                item.setData(DATA_ITEM_PASSWORD, "");
                MongoConnectionPage.this.authTable.setSelection(item);
                tableEditor.showEditor(item);
            }
        });

        this.removeCredButton = UIUtils.createPushButton(buttonsPanel, null, DBeaverIcons.getImage(UIIcon.ROW_DELETE));
        this.removeCredButton.addSelectionListener(new SelectionAdapter()
        {
          @Override
          public void widgetSelected(SelectionEvent e)
          {
              // The table allows single selection, so this removes at most one row. The
              // configuration keeps the row until the next saveSettings.
              for (TableItem item : MongoConnectionPage.this.authTable.getSelection()) {
              item.dispose();
            }
          }
        });
        
        return this.settingsGroup;
    }
    
    private void reEnableSecurity()
    {
        // Index 0 is the none mechanism and -1 means nothing is selected. Both disable the table
        // and buttons, and any other entry enables them.
        boolean securityEnabled = this.mechanismCombo.getSelectionIndex() > 0;
        this.authTable.setEnabled(securityEnabled);
        this.addCredButton.setEnabled(securityEnabled);
        this.removeCredButton.setEnabled(securityEnabled);
    }
    

    @Override
    public boolean isComplete()
    {
        // Only exact emptiness is checked, so a field holding just spaces counts as filled even
        // though saveSettings trims it to empty.
        if (hostText.getText().isEmpty() || portText.getText().isEmpty() || databaseText.getText().isEmpty()) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void loadSettings()
    {
        DBPConnectionConfiguration configuration = this.site.getActiveDataSource().getConnectionConfiguration();
        if (this.hostText != null) {
            // An empty saved host falls back to localhost.
            if (!CommonUtils.isEmpty(configuration.getHostName())) {
                this.hostText.setText(CommonUtils.notEmpty(configuration.getHostName()));
            } else {
                this.hostText.setText("localhost");
            }
        }
        if (this.portText != null) {
            // Port order is the saved port, then the driver's default port, then empty. An empty
            // port keeps isComplete false.
            if (!CommonUtils.isEmpty(configuration.getHostPort())) {
                this.portText.setText(String.valueOf(configuration.getHostPort()));
            } else if (this.site.getDriver().getDefaultPort() != null) {
                this.portText.setText(this.site.getDriver().getDefaultPort());
            } else {
                this.portText.setText("");
            }
        }
        if (this.databaseText != null) {
            if (!CommonUtils.isEmpty(configuration.getDatabaseName())) {
                this.databaseText.setText(CommonUtils.notEmpty(configuration.getDatabaseName()));
            } else {
                this.databaseText.setText(MongoConstants.DEFAULT_DATABASE_NAME);
            }
        }
        if (this.mechanismCombo != null) {
            // A missing mechanism property selects the none entry, which keeps the credential
            // controls disabled.
            Object curMechanism = configuration.getProperty(MongoConstants.PROP_MECHANISM);
            if (curMechanism == null) {
                curMechanism = MongoConstants.NONE_MECHANISM;
            }
            this.mechanismCombo.setText(curMechanism.toString());
        }
        // Cleared first so that loading again does not append duplicate rows.
        this.authTable.removeAll();
        // Credentials are stored as numbered properties until the first missing index
        int index = 0;
        while (true) {
            Object authNCred = configuration.getProperty(MongoConstants.PROP_AUTH + index);
            // A gap ends the scan: with keys 0, 1 and 3 present, only 0 and 1 are loaded.
            if (authNCred == null) {
                break;
            }
            // The three parts are used as user, database and password. The masked password goes
            // into the cell and the real one into item data.
            String[] credInfo = MongoUtils.extractauthInfo(authNCred.toString());
            TableItem tableItem = new TableItem(this.authTable, SWT.NONE);
            tableItem.setText(0, credInfo[0]);
            tableItem.setText(1, credInfo[1]);
            tableItem.setText(2, credInfo[2].replaceAll(".", "*"));
            tableItem.setData(DATA_ITEM_PASSWORD, credInfo[2]);
            index++;
        }
        
        // Runs after the mechanism is set so the table and buttons match it. activated is set last
        // so the setText calls above did not trigger saves on the first load.
        reEnableSecurity();
        this.activated = true;
    }

    @Override
    public void saveSettings(DBPDataSourceContainer dataSource)
    {
        DBPConnectionConfiguration configuration = dataSource.getConnectionConfiguration();
        // Kept so that stale credential keys can be removed and the mechanism written directly
        // into the property map.
        Map connectionProperties = configuration.getProperties();
        
        if (this.hostText != null) {
            // Values are trimmed before storing, so surrounding spaces typed in a field are not
            // saved.
            configuration.setHostName(this.hostText.getText().trim());
        }
        if (this.portText != null) {
            configuration.setHostPort(this.portText.getText().trim());
        }
        if (this.databaseText != null) {
            configuration.setDatabaseName(this.databaseText.getText().trim());
        }
        int index = 0;
        for (TableItem tableItem : this.authTable.getItems())
        {
          String user = tableItem.getText(0);
          String db = tableItem.getText(1);
          String password = (String) tableItem.getData(DATA_ITEM_PASSWORD);
          // Rows with an empty user are skipped, and index advances only on a saved row, which
          // keeps the keys contiguous: rows a, (empty), b are stored at 0 and 1.
          if (!CommonUtils.isEmpty(user)) {
            configuration.setProperty(MongoConstants.PROP_AUTH + index++, MongoUtils.saveAuthInfo(user, db, password));
          }
        }
        // Keys left above the saved rows by an earlier save are removed, so a deleted row does not
        // come back when the settings are loaded again.
        while (connectionProperties.containsKey(MongoConstants.PROP_AUTH + index)) {
          connectionProperties.remove(MongoConstants.PROP_AUTH + index++);
        }
        
        if (this.mechanismCombo != null) {
          // Stores the combo text as shown, including the none entry, which loadSettings reads
          // back to restore the selection.
          connectionProperties.put(MongoConstants.PROP_MECHANISM, this.mechanismCombo.getText());
        }
        // The base page saves its own settings after the Mongo-specific values are in place.
        super.saveSettings(dataSource);
    }

    private void saveAndUpdate()
    {
        // Writes to the active data source, the same one loadSettings reads, on each change in a
        // text field.
        saveSettings(this.site.getActiveDataSource());
        this.site.updateButtons();
    }
    
    @Override
    public IDialogPage[] getSubPages()
    {
        // Offers the generic driver properties page as a sub-page bound to this connection page.
        return new IDialogPage[] { new DriverPropertiesDialogPage(this) };
    }

}
