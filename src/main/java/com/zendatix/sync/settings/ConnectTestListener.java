/*
 * Starts a connection test when the Connect Test button is clicked. It reads host, port, database,
 * user and password from their Text widgets on the UI thread, disables the button and hands the
 * values to a new ConnectTestThread. That thread later posts ConnectTestDoneTask to enable the
 * button again.
 */
package com.zendatix.sync.settings;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

final class ConnectTestListener implements SelectionListener {
    private Text hostText;
    private Text portText;
    private Text databaseText;
    private Text userText;
    private Text passwordText;
    /**
     * Package-visible so that ConnectTestThread and ConnectTestDoneTask can reach the button and
     * the composite.
     */
    final Button button;
    final Composite composite;

    ConnectTestListener(Text host, Text port, Text database, Text user, Text password, Button button, Composite composite) {
        this.hostText = host;
        this.portText = port;
        this.databaseText = database;
        this.userText = user;
        this.passwordText = password;
        this.button = button;
        this.composite = composite;
    }

    public final void widgetDefaultSelected(SelectionEvent selectionEvent) {
    }

    public final void widgetSelected(SelectionEvent selectionEvent) {
        // The values are read here, on the UI thread, because SWT widgets may only be touched from
        // that thread.
        String host = this.hostText.getText();
        String port = this.portText.getText();
        String database = this.databaseText.getText();
        String user = this.userText.getText();
        String password = this.passwordText.getText();
        // Keeping the button disabled stops a second test from starting while one runs.
        this.button.setEnabled(false);
        new ConnectTestThread(this, host, port, database, user, password).start();
    }
}
