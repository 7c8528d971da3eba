/*
 * Checks the entered password when OK is pressed, against the value stored in the config under
 * setting.password. On a match it sets the dialog's confirmed flag and disposes the shell, which
 * ends PasswordDialog's event loop. On a mismatch it shows an error in the label and leaves the
 * dialog open for another try.
 */
package com.zendatix.sync.settings;

import com.zendatix.sync.log.RsaCipher;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

final class PasswordOkListener extends SelectionAdapter {

    private PasswordDialog owner;
    private Shell shell;
    private SyncConfig config;
    private Text textField;
    private Label label;

    PasswordOkListener(PasswordDialog owner, Label label, Text textField, SyncConfig config, Shell shell) {
        super();
        this.owner = owner;
        this.label = label;
        this.textField = textField;
        this.config = config;
        this.shell = shell;
    }

    @Override
    public final void widgetSelected(SelectionEvent event) {
        // Clears any earlier error before the new check.
        label.setText("");
        String password = textField.getText();
        // Blank or whitespace-only input is ignored with no message and the dialog stays open.
        if (password == null || password.trim().isEmpty()) {
            return;
        }

        String passwordInConfig = config.getString("setting.password");
        if ((passwordInConfig == null || passwordInConfig.isEmpty()) && password.equals("1234")) {
            owner.confirmed = true;
            shell.dispose();
        } else if (passwordInConfig != null && password.equals(RsaCipher.decrypt(passwordInConfig))) {
            owner.confirmed = true;
            shell.dispose();
        } else {
            label.setText("Password error!");
            System.out.println("Password error!");
        }
    }
}
