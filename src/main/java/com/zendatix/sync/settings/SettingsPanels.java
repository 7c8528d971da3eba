/*
 * Builds the shared parts of settings dialogs and wires them to a SyncConfig. The field helpers
 * add a right-aligned label followed by an input, so in a two-column parent GridLayout each label
 * sits beside its field. The bind methods fill a field from the config, then attach a modify
 * listener that writes every later edit back. createButtonBar adds Cancel, Apply and OK, backed by
 * the close and save listeners. testConnection times a database check and reports the result in a
 * message box.
 */
package com.zendatix.sync.settings;

import com.zendatix.sync.App;
import com.zendatix.sync.log.AppLogger;
import com.zendatix.sync.log.RsaCipher;
import com.zendatix.sync.upload.DbConnector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Helper methods for building the controls of settings dialogs.
 */
public final class SettingsPanels {

    // --- Button bar: [Cancel]  [——]  [Apply]  [OK] ---

    public static void createButtonBar(Shell shell, SyncConfig config) {
        // SWT.END with horizontal grab pushes the bar to the right edge; setting GridData means
        // the shell is expected to use a GridLayout.
        Composite bar = new Composite(shell, SWT.NONE);
        bar.setLayoutData(new GridData(SWT.END, SWT.CENTER, true, false, 1, 1));
        GridLayout layout = new GridLayout(4, false);// 4 columns: Cancel [spacer] Apply OK
        bar.setLayout(layout);

        // One GridData instance is shared by all three buttons, giving each a width hint of 100.
        GridData buttonData = new GridData(SWT.PUSH, SWT.CENTER, false, false, 1, 1);
        buttonData.widthHint = 100;

        Button btnCancel = new Button(bar, SWT.PUSH);
        btnCancel.setText("Cancel");
        btnCancel.setLayoutData(buttonData);
        // Cancel calls no save, so edits already written to the config object by the field
        // listeners are not saved to it.
        btnCancel.addSelectionListener(new CloseShellListener(shell));

        // Spacer between Cancel and Apply
        Label spacer = new Label(bar, SWT.NONE);
        GridData gds = new GridData(SWT.PUSH, SWT.CENTER, false, false, 1, 1);
        gds.widthHint = 30;
        spacer.setLayoutData(gds);

        Button btnApply = new Button(bar, SWT.PUSH);
        btnApply.setText("Apply");
        btnApply.setLayoutData(buttonData);
        // Apply saves and keeps the window open; OK below saves and then closes it.
        btnApply.addSelectionListener(new SaveSettingsListener(config));

        Button btnOk = new Button(bar, SWT.PUSH);
        btnOk.setText("OK");
        btnOk.setLayoutData(buttonData);
        btnOk.addSelectionListener(new SaveAndCloseListener(config, shell));
    }

    // --- Password text field (shared pattern across all dialogs) ---

    public static Text createPasswordField(Composite parent, String labelText, int widthHint) {
        return createLabeledText(parent, labelText, SWT.BORDER | SWT.PASSWORD, widthHint);
    }

    public static Text createTextField(Composite parent, String labelText, int widthHint) {
        return createLabeledText(parent, labelText, SWT.BORDER, widthHint);
    }

    /**
     * The label is added before the field, so in a two-column grid the pair shares a row.
     */
    private static Text createLabeledText(Composite parent, String labelText, int style, int widthHint) {
        Label label = new Label(parent, SWT.NONE);
        label.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        label.setText(labelText);

        Text text = new Text(parent, style);
        GridData gd = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        gd.widthHint = widthHint;
        text.setLayoutData(gd);
        return text;
    }

    public static Combo createComboField(Composite parent, String labelText, int widthHint) {
        Label label = new Label(parent, SWT.NONE);
        label.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        label.setText(labelText);

        // Without SWT.READ_ONLY the combo is editable, so the user can type a value that is not in
        // its list.
        Combo combo = new Combo(parent, SWT.BORDER);
        GridData gd = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        gd.widthHint = widthHint;
        combo.setLayoutData(gd);
        return combo;
    }

    // --- Encrypted secret field: load from config (decrypt), save on modify (encrypt) ---

    public static void bindEncryptedText(Text field, String configKey, SyncConfig config, String defaultVal) {
        // Load: read from config, decrypt
        String value = config.getOrPut(configKey, defaultVal);
        // A non-empty stored value is decrypted before it is shown. A null or empty one shows
        // defaultVal as given, without decryption.
        if (value != null && !value.isEmpty()) {
            value = RsaCipher.decrypt(value);
            // The text is set before the modify listener is added, so loading does not immediately
            // encrypt the value and write it back.
            field.setText(value);
        } else {
            field.setText(defaultVal);
        }
        // Save on modify: encrypt and write
        field.addModifyListener(new EncryptingTextListener(config, configKey, field));
    }

    // --- Plain text field: load from config, save on modify ---

    public static void bindText(Text field, String configKey, SyncConfig config, String defaultVal) {
        // The text is set before the listener is added, so filling the field does not count as an
        // edit.
        field.setText(config.getOrPut(configKey, defaultVal));
        field.addModifyListener(new PlainTextListener(config, configKey, field));
    }

    // --- Connection test ---

    public static void testConnection(Composite composite, String host, String port, String database, String user, String password) {
        // The check runs on the calling thread, and the elapsed wall time is measured around it in
        // milliseconds.
        long beginTime = System.currentTimeMillis();
        String ret = DbConnector.testConnection(host, port, database, user, password);
        long endTime = System.currentTimeMillis();

        // A null return from DbConnector means success. Otherwise the return is the error text,
        // for example "Connect sql server failed. \n<error>\nUse time: 250 ms".
        String msg = ret == null ? "Connect sql server success." : "Connect sql server failed. \n" + ret;
        msg += "\nUse time: " + (endTime - beginTime) + " ms";
        AppLogger.log(AppLogger.COMMON_LOG, msg);
        // Every outcome is logged, but only a failure also goes to the app view.
        if (ret != null) {
            App.logToView(1, msg);
        }

        // asyncExec queues the message box on the UI thread and returns at once, so this method
        // can be called from a worker thread.
        Display.getDefault().asyncExec(new ConnectResultRunnable(composite, msg));
    }
}
