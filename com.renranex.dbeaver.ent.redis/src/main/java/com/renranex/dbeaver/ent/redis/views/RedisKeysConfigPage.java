/*
 * Provides the keys-settings sub-page of the Redis connection dialog: a key group divider, two
 * read limits and an editable list of key filters. Like the connection page, loadSettings fills
 * the widgets from the active data source's properties and then sets activated, and after that
 * each change to the divider or spinners saves the whole page through saveAndUpdate. Filters are
 * kept in one property string, with the rows joined by the "@@filter@@" marker, and split back
 * into table rows on load. The page never blocks completion of the dialog.
 */
package com.renranex.dbeaver.ent.redis.views;

import java.util.Map;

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
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.renranex.dbeaver.model.DBPDataSourceContainer;
import org.renranex.dbeaver.model.connection.DBPConnectionConfiguration;
import org.renranex.dbeaver.ui.DBeaverIcons;
import org.renranex.dbeaver.ui.UIIcon;
import org.renranex.dbeaver.ui.UIUtils;
import org.renranex.dbeaver.ui.controls.CustomTableEditor;
import org.renranex.dbeaver.ui.dialogs.connection.ConnectionPageAbstract;
import org.renranex.utils.CommonUtils;

public class RedisKeysConfigPage extends ConnectionPageAbstract {

    /**
     * Separator placed between filters in the stored property. A filter whose own text contains
     * this marker comes back as two rows after the next load.
     */
    private static String KEY_FILTER_DIV = "@@filter@@";

    private Composite settingsGroup;
    /**
     * Stays false until loadSettings has finished, so modify events raised while filling the
     * widgets do not write a partial state back.
     */
    private boolean activated;

    private Combo keyDivider;
    private Spinner keyCountSpinner;
    private Spinner patternCountSpinner;
    private Table keyFilterTable;
    private Button addKeyButton;
    private Button removeKeyButton;

    public RedisKeysConfigPage()
    {
        super();
        setTitle("Keys settings");
        setDescription("Redis keys reading settings");
    }

    @Override
    public void createControl(Composite composite)
    {
        createGeneralTab(composite);

        setControl(settingsGroup);
    }

    private Composite createGeneralTab(Composite composite)
    {
        // Attached only to the divider combo and the two spinners. Table edits, additions and
        // removals do not go through it, so they reach the properties only on the next
        // saveSettings call.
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

        Group keysGroup = UIUtils.createControlGroup(settingsGroup, "Keys", 2, GridData.FILL_HORIZONTAL, SWT.DEFAULT);
        // An editable drop-down: the listed characters are suggestions, and any typed text is
        // accepted and stored as the divider.
        keyDivider = UIUtils.createLabelCombo(keysGroup, "Key group divider", SWT.BORDER | SWT.DROP_DOWN);
        keyDivider.add(":");
        keyDivider.add(".");
        keyDivider.add("/");
        keyDivider.add("\\");
        keyDivider.add("|");
        keyDivider.add("^");
        keyDivider.add("$");
        GridData gd = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
        gd.widthHint = 30;
        keyDivider.setLayoutData(gd);
        keyDivider.addModifyListener(textListener);

        // The defaults of 10000 and 100000 match the fallbacks in loadSettings. Each arrow step
        // moves the value by 1000.
        keyCountSpinner = UIUtils.createLabelSpinner(keysGroup, "Max keys read", "Maximum number of keys to read", 10000, 0, Integer.MAX_VALUE);
        keyCountSpinner.setIncrement(1000);
        gd = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
        gd.widthHint = 60;
        keyCountSpinner.setLayoutData(gd);
        keyCountSpinner.addModifyListener(textListener);

        patternCountSpinner = UIUtils.createLabelSpinner(keysGroup, "Max cache read", "Number of keys to read with pattern (cache)", 100000, 0, Integer.MAX_VALUE);
        patternCountSpinner.setIncrement(1000);
        gd = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
        gd.widthHint = 60;
        patternCountSpinner.setLayoutData(gd);
        patternCountSpinner.addModifyListener(textListener);

        {
            // A two-column block spanning both columns of keysGroup. The label takes the full
            // first row, with the table on the left and the button column on the right below it.
            Composite keyFiltersGroup = UIUtils.createPlaceholder(keysGroup, 2, 5);
            GridData keyFiltersGroupGd = new GridData(GridData.FILL_HORIZONTAL);
            keyFiltersGroupGd.horizontalSpan = 2;
            keyFiltersGroup.setLayoutData(keyFiltersGroupGd);
            Label keyFiltersLabel = UIUtils.createControlLabel(keyFiltersGroup, "Key filters");
            GridData keyFiltersLabelGd = new GridData(GridData.FILL_HORIZONTAL);
            keyFiltersLabelGd.horizontalSpan = 2;
            keyFiltersLabel.setLayoutData(keyFiltersLabelGd);

            keyFilterTable = new Table(keyFiltersGroup, SWT.SINGLE | SWT.FULL_SELECTION | SWT.BORDER);
            {
                UIUtils.createTableColumn(keyFilterTable, SWT.LEFT, "Filter");
                GridData gd2 = new GridData(GridData.FILL_HORIZONTAL);
                // Sized to show four rows; for example, an item height of 18 pixels gives 72
                // pixels.
                gd2.heightHint = keyFilterTable.getItemHeight() * 4;
                keyFilterTable.setLayoutData(gd2);
                keyFilterTable.setLinesVisible(true);
                keyFilterTable.addSelectionListener(new SelectionAdapter() {
                    @Override
                    public void widgetSelected(SelectionEvent e)
                    {
                        // The remove button is disabled when the selection event reports no
                        // selected row.
                        if (keyFilterTable.getSelectionIndex() < 0) {
                            removeKeyButton.setEnabled(false);
                        }
                    }
                });
                // Pack columns once, on the first resize
                keyFilterTable.addListener(SWT.Resize, new Listener() {
                    @Override
                    public void handleEvent(Event event) {
                        // Removed before packing, so a resize caused by the packing itself does
                        // not run this again.
                        keyFilterTable.removeListener(SWT.Resize, this);
                        UIUtils.packColumns(keyFilterTable, true);
                    }
                });
            }
            // In-place editor for the single filter column. It opens a text field holding the
            // current cell text, fully selected, and writes the typed text back into the row when
            // the edit is saved.
            CustomTableEditor tableEditor = new CustomTableEditor(keyFilterTable) {
                @Override
                protected Control createEditor(Table table, int index, TableItem item)
                {
                    Text text = new Text(table, SWT.BORDER);
                    text.setText(item.getText(index));
                    text.selectAll();
                    return text;
                }

                @Override
                protected void saveEditorValue(Control control, int index, TableItem item)
                {
                    Text text = (Text) control;
                    item.setText(index, text.getText());
                }

            };
            Composite buttonsPanel = UIUtils.createPlaceholder(keyFiltersGroup, 1);
            buttonsPanel.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_BEGINNING));

            addKeyButton = UIUtils.createPushButton(buttonsPanel, null, DBeaverIcons.getImage(UIIcon.ROW_ADD));
            addKeyButton.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent e)
                {
                    // A new row starts as "*", is selected and opens straight in the editor.
                    // Because the text is pre-selected, typing replaces the "*".
                    TableItem item = new TableItem(keyFilterTable, SWT.NONE);
                    item.setText("*");
                    keyFilterTable.setSelection(item);
                    tableEditor.showEditor(item);
                }
            });
            removeKeyButton = UIUtils.createPushButton(buttonsPanel, null, DBeaverIcons.getImage(UIIcon.ROW_DELETE));
            removeKeyButton.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent e)
                {
                    // The table is SWT.SINGLE, so this loop disposes at most one row.
                    for (TableItem item : keyFilterTable.getSelection()) {
                        item.dispose();
                    }
                }
            });
        }

        return settingsGroup;
    }

    @Override
    public boolean isComplete()
    {
        // Nothing on this page is required, so it always reports itself complete.
        return true;
    }

    @Override
    public void loadSettings()
    {
        DBPConnectionConfiguration connectionInfo = site.getActiveDataSource().getConnectionConfiguration();

        // A null divider means the controls do not exist yet. The widgets are skipped, but
        // activated is still set below.
        if (keyDivider != null) {
            Object keyDividerValue = connectionInfo.getProperty("@dbeaver-redis.key.divider");
            if (keyDividerValue == null) {
                keyDividerValue = ":";
            }
            // With no stored divider, ":" is shown as the default.
            keyDivider.setText(keyDividerValue.toString());

            // The counts go through CommonUtils.toInt with 10000 and 100000 as the fallback
            // values.
            keyCountSpinner.setSelection(CommonUtils.toInt(connectionInfo.getProperty("@dbeaver-redis.key.read.count"), 10000));
            patternCountSpinner.setSelection(CommonUtils.toInt(connectionInfo.getProperty("@dbeaver-redis.pattern.read.count"), 100000));

            Object keyFilters = connectionInfo.getProperty("@dbeaver-redis.key.filters");
            if (keyFilters == null) keyFilters = "";
            // For example, "user:*@@filter@@cache:*" gives the rows "user:*" and "cache:*". Empty
            // pieces, such as the single "" from an unset property, add no row.
            for (String filter : keyFilters.toString().split(KEY_FILTER_DIV)) {
                if (!filter.isEmpty()) {
                    new TableItem(keyFilterTable, SWT.NONE).setText(filter);
                }
            }

        }

        activated = true;
    }

    @Override
    public void saveSettings(DBPDataSourceContainer dataSource)
    {
        DBPConnectionConfiguration connectionInfo = dataSource.getConnectionConfiguration();
        Map props = connectionInfo.getProperties();
        props.put("@dbeaver-redis.key.divider", keyDivider.getText());
        // The two counts are put into the raw map as Integer values, while the connection page
        // stores its timeouts as strings.
        props.put("@dbeaver-redis.key.read.count", keyCountSpinner.getSelection());
        props.put("@dbeaver-redis.pattern.read.count", patternCountSpinner.getSelection());
        StringBuilder keyFilters = new StringBuilder();
        // Rows are joined in table order with the marker only between entries. Rows "a" and "b"
        // give "a@@filter@@b", and an empty table gives "". An empty row adds nothing but a marker
        // and is dropped again on load.
        for (TableItem item : keyFilterTable.getItems()) {
            if (keyFilters.length() > 0) keyFilters.append(KEY_FILTER_DIV);
            keyFilters.append(item.getText());
        }
        props.put("@dbeaver-redis.key.filters", keyFilters.toString());

        // The superclass save runs after the key settings are written.
        super.saveSettings(dataSource);
    }

    private void saveAndUpdate()
    {
        // Saves the whole page into the active data source, then asks the site to refresh its
        // buttons.
        saveSettings(site.getActiveDataSource());
        site.updateButtons();
    }

}
