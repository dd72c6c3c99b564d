/*
 * Builds the Redis connection page (host, port, password and two timeout spinners) and keeps the
 * active data source's connection configuration in step with it. loadSettings fills the widgets
 * from the configuration, falling back to "localhost", the driver's default port and fixed
 * timeouts, and then sets the activated flag. From then on every edit calls saveAndUpdate, which
 * writes all fields back through saveSettings and refreshes the dialog buttons. Timeouts are
 * stored as decimal strings under the "@dbeaver-redis.timeout.connect" and
 * "@dbeaver-redis.timeout.socket" properties, and a keys-settings page is offered as the single
 * sub-page.
 */
package com.renranex.dbeaver.ent.redis.views;

import com.renranex.dbeaver.ent.redis.Activator;

import java.util.Map;

import org.eclipse.jface.dialogs.IDialogPage;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;
import org.renranex.dbeaver.Log;
import org.renranex.dbeaver.model.DBPDataSourceContainer;
import org.renranex.dbeaver.model.connection.DBPConnectionConfiguration;
import org.renranex.dbeaver.ui.ICompositeDialogPage;
import org.renranex.dbeaver.ui.UIUtils;
import org.renranex.dbeaver.ui.dialogs.connection.ConnectionPageAbstract;
import org.renranex.utils.CommonUtils;

public class RedisConnectionPage extends ConnectionPageAbstract implements ICompositeDialogPage {

    private static final Log log = Log.getLog(RedisConnectionPage.class);

    private static ImageDescriptor logoImage = Activator.getImageDescriptor("icons/redis_logo.png");

    private Composite settingsGroup;
    private Text hostText;
    private Text portText;
    private Text passwordText;
    private Spinner connectTimeout;
    private Spinner socketTimeout;
    /**
     * Stays false until loadSettings has filled every widget, so the modify events raised while
     * loading do not save a half-filled state.
     */
    private boolean activated;

    public RedisConnectionPage()
    {
        super();
    }

    @Override
    public void createControl(Composite composite)
    {
        setImageDescriptor(logoImage);

        createGeneralTab(composite);

        // settingsGroup is assigned inside createGeneralTab, so this call must come after it.
        setControl(settingsGroup);
    }

    private Composite createGeneralTab(Composite composite)
    {
        // All five inputs share this listener. It does nothing until activated is set, because SWT
        // also fires modify events for programmatic setText and setSelection calls made during
        // loading.
        ModifyListener textListener = new ModifyListener() {
            @Override
            public void modifyText(ModifyEvent e) {
                if (activated) {
                    saveAndUpdate();
                }
            }
        };

        settingsGroup = new Composite(composite, SWT.NONE);
        GridLayout gl = new GridLayout(1, false);
        gl.marginHeight = 10;
        gl.marginWidth = 10;
        settingsGroup.setLayout(gl);
        settingsGroup.setLayoutData(new GridData(GridData.FILL_BOTH));

        Label infoLabel = new Label(settingsGroup, SWT.NONE);
        infoLabel.setText("Redis support: beta version");

        Group hostGroup = UIUtils.createControlGroup(settingsGroup, "Server", 4, GridData.FILL_HORIZONTAL, SWT.DEFAULT);

        { // Host, port, password
            hostText = UIUtils.createLabelText(hostGroup, "Host", "");
            hostText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
            hostText.addModifyListener(textListener);
            portText = UIUtils.createLabelText(hostGroup, "Port", "");
            GridData gd = new GridData(GridData.VERTICAL_ALIGN_BEGINNING);
            gd.widthHint = 60;
            portText.setLayoutData(gd);
            portText.addModifyListener(textListener);

            passwordText = UIUtils.createLabelText(hostGroup, "Password", "", SWT.BORDER| SWT.PASSWORD);
            gd = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
            gd.widthHint = 200;
            passwordText.setLayoutData(gd);
            passwordText.addModifyListener(textListener);
        }

        Group connGroup = UIUtils.createControlGroup(settingsGroup, "Connection settings", 2, GridData.FILL_HORIZONTAL, SWT.DEFAULT);
        { // timeouts
            // The defaults of 10000 and 100000 milliseconds match the fallbacks in loadSettings.
            // The range runs from 0 to Integer.MAX_VALUE.
            connectTimeout = UIUtils.createLabelSpinner(connGroup, "Connect timeout", "Connect timeout (milliseconds)", 10000, 0, Integer.MAX_VALUE);
            connectTimeout.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));
            connectTimeout.addModifyListener(textListener);
            socketTimeout = UIUtils.createLabelSpinner(connGroup, "Socket timeout", "Socket timeout (milliseconds)", 100000, 0, Integer.MAX_VALUE);
            GridData gd = new GridData(GridData.VERTICAL_ALIGN_BEGINNING);
            gd.widthHint = 60;
            socketTimeout.setLayoutData(gd);
            socketTimeout.addModifyListener(textListener);
        }

        return settingsGroup;
    }

    @Override
    public boolean isComplete()
    {
        // Only host and port are required. Password and timeouts may be left as they are and the
        // page still counts as complete.
        if (hostText.getText().isEmpty() ||
                portText.getText().isEmpty()) {
            return false;
        }
        return true;
    }

    @Override
    public void loadSettings()
    {
        // Reads from the site's active data source, so the site must be set before this runs.
        DBPConnectionConfiguration connectionInfo = site.getActiveDataSource().getConnectionConfiguration();

        // A null host field means the controls have not been created yet. In that case no widget
        // is touched, but activated is still set at the end.
        if (hostText != null) {
            if (!CommonUtils.isEmpty(connectionInfo.getHostName())) {
                hostText.setText(CommonUtils.notEmpty(connectionInfo.getHostName()));
            } else {
                hostText.setText("localhost");
            }
            // The port is a string. The fallback order is the stored port, then the driver's
            // default, then empty, and an empty port keeps isComplete false.
            if (!CommonUtils.isEmpty(connectionInfo.getHostPort())) {
                portText.setText(String.valueOf(connectionInfo.getHostPort()));
            } else if (site.getDriver().getDefaultPort() != null) {
                portText.setText(site.getDriver().getDefaultPort());
            } else {
                portText.setText("");
            }
            // A null stored password leaves the field's current text in place instead of clearing
            // it.
            if (connectionInfo.getUserPassword() != null) {
                passwordText.setText(connectionInfo.getUserPassword());
            }

            // The property may hold any object, so it goes through toString before parseInt. A
            // non-numeric value such as "abc" is only logged at debug level, and the spinner keeps
            // its creation default of 10000.
            Object connectTimeoutValue = connectionInfo.getProperty("@dbeaver-redis.timeout.connect");
            if (connectTimeoutValue == null) {
                connectTimeoutValue = String.valueOf(10000);
            }
            try {
                connectTimeout.setSelection(Integer.parseInt(connectTimeoutValue.toString()));
            } catch (NumberFormatException e) {
                log.debug(e);
            }

            Object socketTimeoutValue = connectionInfo.getProperty("@dbeaver-redis.timeout.socket");
            if (socketTimeoutValue == null) {
                socketTimeoutValue = String.valueOf(100000);
            }
            try {
                socketTimeout.setSelection(Integer.parseInt(socketTimeoutValue.toString()));
            } catch (NumberFormatException e) {
                log.debug(e);
            }
        }

        // Set last so that the setText and setSelection calls above cannot trigger saveAndUpdate.
        activated = true;
    }

    @Override
    public void saveSettings(DBPDataSourceContainer dataSource)
    {
        DBPConnectionConfiguration connectionInfo = dataSource.getConnectionConfiguration();
        Map<String, String> props = connectionInfo.getProperties();
        // Host and port are trimmed before storing, so " localhost " becomes "localhost". The
        // password is stored exactly as typed.
        if (hostText != null) {
            connectionInfo.setHostName(hostText.getText().trim());
            connectionInfo.setHostPort(portText.getText().trim());
            connectionInfo.setUserPassword(passwordText.getText());
        }

        // Stored as decimal strings, e.g. 10000 becomes "10000", the same form loadSettings parses
        // back.
        props.put("@dbeaver-redis.timeout.connect", String.valueOf(connectTimeout.getSelection()));
        props.put("@dbeaver-redis.timeout.socket", String.valueOf(socketTimeout.getSelection()));

        // The superclass save runs after the Redis-specific values are written.
        super.saveSettings(dataSource);
    }

    private void saveAndUpdate()
    {
        // Runs on each change once activated. It writes the whole page into the active data
        // source, then asks the site to update its buttons so a change in completeness shows at
        // once.
        saveSettings(site.getActiveDataSource());
        site.updateButtons();
    }

    @Override
    public IDialogPage[] getSubPages()
    {
        // Each call creates a new keys-settings page.
        return new IDialogPage[] {new RedisKeysConfigPage() };
    }
}
