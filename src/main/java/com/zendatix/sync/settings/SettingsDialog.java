/*
 * Builds the settings UI on a given shell as three tabs, Sql Server, Cloud and System, with each
 * field tied to a key of a SyncConfig. Text fields are wired through SettingsPanels helpers.
 * Combos and check buttons are loaded from the config here and written back on each change by the
 * small listener classes of this package. Buttons for connection tests, table creation, startup
 * scripts and mark reset hand their widgets to listeners that do the work. Nothing here calls
 * SyncConfig.save, so edits stay in memory until something else saves them.
 */
package com.zendatix.sync.settings;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;

/**
 * Extends the SWT Dialog, but the tabs are built by the static createTabs, which works on any
 * shell and needs no instance.
 */
public final class SettingsDialog extends Dialog {

    /**
     * The style argument is not used; the superclass always receives SWT.NONE.
     */
    private SettingsDialog(Shell shell, int style) {
        super(shell, SWT.NONE);
    }

    public SettingsDialog(Shell shell) {
        this(shell, SWT.NONE);
    }

    /**
     * Each tab's content is a Composite that is created with the folder as parent and filled
     * first, then attached with setControl. The folder's GridData only takes effect if the shell
     * has a GridLayout.
     */
    public static void createTabs(Shell shell, SyncConfig config) {
        TabFolder folder = new TabFolder(shell, 4);
        folder.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

        TabItem serverTabItem = new TabItem(folder, SWT.BORDER);
        serverTabItem.setText("Sql Server");

        // setControl only accepts a control whose parent is the folder, so every tab composite is
        // created on the folder, not on the shell.
        Composite tabComposite = new Composite(folder, SWT.BORDER);
        tabComposite.setLayout(new GridLayout(1, true));

        addServerTab(tabComposite, config);
        serverTabItem.setControl(tabComposite);

        TabItem cloudTabItem = new TabItem(folder, SWT.BORDER);
        cloudTabItem.setText("Cloud");

        Composite cloudTabComposite = new Composite(folder, SWT.BORDER);
        cloudTabComposite.setLayout(new GridLayout(1, false));

        addCloudTab(cloudTabComposite, config);
        cloudTabItem.setControl(cloudTabComposite);

        TabItem systemTabItem = new TabItem(folder, SWT.BORDER);
        systemTabItem.setText("System");

        Composite systemTabComposite = new Composite(folder, SWT.BORDER);
        systemTabComposite.setLayout(new GridLayout(1, false));

        addSystemTab(systemTabComposite, config);
        systemTabItem.setControl(systemTabComposite);
    }

    /**
     * Lays out host, port and database in a four-column group and user and password in a
     * two-column group. Below them sit the Connect Test and Create table buttons, which both read
     * the same five Text widgets.
     */
    private static void addServerTab(Composite parent, SyncConfig config) {
        Group serverGroup = new Group(parent, SWT.SHADOW_IN);
        serverGroup.setText("Server");
        serverGroup.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        serverGroup.setLayout(new GridLayout(4, false));

        Text hostField = SettingsPanels.createTextField(serverGroup, "Host:", 300);
        // Each bind call names the config key the field is tied to and a default for when that key
        // is missing.
        SettingsPanels.bindText(hostField, "sqlserver.host", config, "192.168.0.1");

        Text portField = SettingsPanels.createTextField(serverGroup, "Port:", 50);
        SettingsPanels.bindText(portField, "sqlserver.port", config, "1433");

        Text databaseField = SettingsPanels.createTextField(serverGroup, "Database:", 100);
        SettingsPanels.bindText(databaseField, "sqlserver.database", config, "POS");

        // These empty labels only take up cells of the four-column grid.
        new Label(serverGroup, SWT.NONE);
        new Label(serverGroup, SWT.NONE);

        Group authGroup = new Group(parent, SWT.SHADOW_IN);
        authGroup.setText("Authentication");
        authGroup.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        authGroup.setLayout(new GridLayout(2, false));

        Text userField = SettingsPanels.createTextField(authGroup, "User:", 150);
        SettingsPanels.bindText(userField, "sqlserver.user", config, "sa");

        Text passwordField = SettingsPanels.createPasswordField(authGroup, "Password:", 150);
        // The password uses the encrypted binding with an empty default, unlike the plain fields
        // above.
        SettingsPanels.bindEncryptedText(passwordField, "sqlserver.password", config, "");

        Composite buttonRow = new Composite(parent, SWT.NULL);
        buttonRow.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, true, false, 1, 1));
        buttonRow.setLayout(new GridLayout(3, false));

        Button connectBtn = new Button(buttonRow, SWT.PUSH);
        connectBtn.setText("Connect Test");
        connectBtn.setLayoutData(new GridData(SWT.PUSH, SWT.CENTER, false, false, 1, 1));
        // The listener gets the Text widgets rather than their text, so a test uses whatever is in
        // the fields at click time.
        connectBtn.addSelectionListener(new ConnectTestListener(hostField, portField, databaseField, userField, passwordField, connectBtn, parent));

        Label spacer = new Label(buttonRow, SWT.NULL);
        GridData spacerData = new GridData(SWT.PUSH, SWT.CENTER, false, false, 1, 1);
        // The 30-pixel width hint keeps a gap between the two buttons.
        spacerData.widthHint = 30;
        spacer.setLayoutData(spacerData);

        Button createTableBtn = new Button(buttonRow, SWT.PUSH);
        createTableBtn.setText("Create table");
        createTableBtn.setLayoutData(new GridData(SWT.PUSH, SWT.CENTER, false, false, 1, 1));
        // This listener gets the same five fields as the connection test, so the table is created
        // on the server that the test checks.
        createTableBtn.addSelectionListener(new CreateTableListener(createTableBtn, hostField, portField, databaseField, userField, passwordField, parent));
    }

    /**
     * Builds the Cloud tab: custom code, custom password and merchant code in a Login group, then
     * the cloud host. All have empty defaults.
     */
    private static void addCloudTab(Composite parent, SyncConfig config) {
        Group loginGroup = new Group(parent, SWT.SHADOW_IN);
        loginGroup.setText("Login");
        loginGroup.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        loginGroup.setLayout(new GridLayout(2, false));

        Text custCodeField = SettingsPanels.createTextField(loginGroup, "Custom code:", 300);
        SettingsPanels.bindText(custCodeField, "custom.code", config, "");

        Text custPassField = SettingsPanels.createPasswordField(loginGroup, "Custom password:", 300);
        // Bound encrypted, like the server password.
        SettingsPanels.bindEncryptedText(custPassField, "custom.password", config, "");

        Text merchantField = SettingsPanels.createTextField(loginGroup, "Merchant code:", 200);
        SettingsPanels.bindText(merchantField, "merchant.code", config, "");

        Group cloudGroup = new Group(parent, SWT.SHADOW_IN);
        cloudGroup.setText("Cloud");
        cloudGroup.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        cloudGroup.setLayout(new GridLayout(2, false));

        Text cloudHostField = SettingsPanels.createTextField(cloudGroup, "Host:", 500);
        SettingsPanels.bindText(cloudHostField, "cloud.host", config, "");
    }

    /**
     * Builds the System tab: three interval combos, two check buttons read at start, buttons that
     * add or remove the startup script, the settings password and the reset button.
     */
    private static void addSystemTab(Composite parent, SyncConfig config) {
        Group syncGroup = new Group(parent, SWT.SHADOW_IN);
        syncGroup.setText("Synchronization");
        syncGroup.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        syncGroup.setLayout(new GridLayout(2, false));

        // Each combo is built in the same order: items, then text from the config with default
        // "3", then saver, key filter and clamp listeners.
        Combo billCombo = SettingsPanels.createComboField(syncGroup, "Bill interval(minute):", 50);
        billCombo.setItems(new String[]{"3", "10", "30", "60"});
        // The text is set before any listener is added, so loading neither saves the value nor
        // marks the config dirty.
        billCombo.setText(config.getStringOrDefault("sync.bill.interval", "3"));
        // The saver is registered before the clamp, so an out-of-range entry is saved twice.
        // Typing "90" saves "90", the clamp sets "60", and that change saves "60". Clearing the
        // box saves "", since the clamp skips text that isn't a number.
        billCombo.addModifyListener(new BillIntervalSaver(config, billCombo));
        // The key filter only cancels typed characters that aren't digits; text set by code passes
        // through.
        billCombo.addKeyListener(new BillIntervalKeyFilter());
        billCombo.addModifyListener(new BillIntervalClamp(billCombo));

        Combo saleCombo = SettingsPanels.createComboField(syncGroup, "Sale interval(minute):", 50);
        saleCombo.setItems(new String[]{"3", "10", "30", "60"});
        saleCombo.setText(config.getStringOrDefault("sync.sale.interval", "3"));
        saleCombo.addModifyListener(new SaleIntervalSaver(config, saleCombo));
        saleCombo.addKeyListener(new SaleIntervalKeyFilter());
        saleCombo.addModifyListener(new SaleIntervalClamp(saleCombo));

        Combo stockCombo = SettingsPanels.createComboField(syncGroup, "Stock interval(minute):", 60);
        // The stock combo offers longer intervals, and its clamp allows up to 1440 rather than 60.
        stockCombo.setItems(new String[]{"3", "10", "30", "60", "180", "720", "1440"});
        stockCombo.setText(config.getStringOrDefault("sync.stock.interval", "3"));
        stockCombo.addModifyListener(new StockIntervalSaver(config, stockCombo));
        stockCombo.addKeyListener(new StockIntervalKeyFilter());
        stockCombo.addModifyListener(new StockIntervalClamp(stockCombo));

        Group systemGroup = new Group(parent, SWT.SHADOW_IN);
        systemGroup.setText("System");
        systemGroup.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        systemGroup.setLayout(new GridLayout(1, false));

        Button autoStartBtn = new Button(systemGroup, SWT.CHECK);
        autoStartBtn.setText("Auto start synchronization");
        // SWT's setSelection does not fire selection events, so setting the initial state below
        // writes nothing to the config.
        autoStartBtn.addSelectionListener(new AutoStartListener(config, autoStartBtn));
        // A missing or unparsable "auto.start" makes getInt return 1, so the box starts checked;
        // any nonzero value also checks it.
        if (config.getInt("auto.start", 1) == 0) {
            autoStartBtn.setSelection(false);
        } else {
            autoStartBtn.setSelection(true);
        }

        Button minimizeBtn = new Button(systemGroup, SWT.CHECK);
        minimizeBtn.setText("Minimize the window on start");
        minimizeBtn.addSelectionListener(new MinimizeOnStartListener(config, minimizeBtn));
        // Here the default is 0, so the box starts unchecked when "min.on.start" is missing.
        if (config.getInt("min.on.start", 0) == 0) {
            minimizeBtn.setSelection(false);
        } else {
            minimizeBtn.setSelection(true);
        }

        Group startGroup = new Group(parent, SWT.SHADOW_IN);
        startGroup.setText("Auto start");
        startGroup.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        startGroup.setLayout(new GridLayout(2, false));

        Button createStartBtn = new Button(startGroup, SWT.PUSH);
        createStartBtn.setText("Create auto start up to Windows");
        createStartBtn.setLayoutData(new GridData(SWT.PUSH, SWT.CENTER, false, false, 1, 1));
        // These listeners get the tab composite only to find the shell for their message boxes.
        createStartBtn.addSelectionListener(new AutoStartCreateListener(parent));

        Button removeStartBtn = new Button(startGroup, SWT.PUSH);
        removeStartBtn.setText("Remove auto start up");
        removeStartBtn.setLayoutData(new GridData(SWT.PUSH, SWT.CENTER, false, false, 1, 1));
        removeStartBtn.addSelectionListener(new AutoStartRemoveListener(parent));

        Group securityGroup = new Group(parent, SWT.SHADOW_IN);
        securityGroup.setText("Security");
        securityGroup.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        securityGroup.setLayout(new GridLayout(2, false));

        Text settingPassField = SettingsPanels.createPasswordField(securityGroup, "Setting password:", 150);
        // Bound encrypted with an empty default, like the other passwords.
        SettingsPanels.bindEncryptedText(settingPassField, "setting.password", config, "");

        Group resetGroup = new Group(parent, SWT.SHADOW_IN);
        resetGroup.setText("Reset");
        resetGroup.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        resetGroup.setLayout(new GridLayout(2, false));

        Button resetBtn = new Button(resetGroup, SWT.PUSH);
        resetBtn.setText("Reset");
        resetBtn.setLayoutData(new GridData(SWT.PUSH, SWT.CENTER, false, false, 1, 1));
        // The reset listener asks for confirmation first, then pauses sync while it deletes the
        // sync database.
        resetBtn.addSelectionListener(new ResetMarksListener(resetBtn, parent));
    }
}
