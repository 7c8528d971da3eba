/*
 * Starts table creation when the Create table button is clicked. It logs the click, reads the
 * connection fields on the UI thread, disables the button and passes the values to a
 * CreateTableThread. That thread runs the init.sql script, queues a success or error runnable and
 * then queues CreateTableDoneTask to enable the button again.
 */
package com.zendatix.sync.settings;

import com.zendatix.sync.log.AppLogger;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

final class CreateTableListener implements SelectionListener {
    /**
     * Package-visible for CreateTableThread and CreateTableDoneTask, which read the button and the
     * composite.
     */
    final Button button;
    private Text hostText;
    private Text portText;
    private Text databaseText;
    private Text userText;
    private Text passwordText;
    final Composite composite;

    CreateTableListener(Button button, Text host, Text port, Text database, Text user, Text password, Composite composite) {
        this.button = button;
        this.hostText = host;
        this.portText = port;
        this.databaseText = database;
        this.userText = user;
        this.passwordText = password;
        this.composite = composite;
    }

    public final void widgetDefaultSelected(SelectionEvent selectionEvent) {
    }

    public final void widgetSelected(SelectionEvent selectionEvent) {
        AppLogger.log(AppLogger.COMMON_LOG, "Click " + this.button.getText() + " button!");
        // The fields are read here because SWT widgets may only be touched on the UI thread, not
        // in the worker.
        String host = this.hostText.getText();
        String port = this.portText.getText();
        String database = this.databaseText.getText();
        String user = this.userText.getText();
        String password = this.passwordText.getText();
        // The button stays disabled until CreateTableDoneTask runs, so the script can't be started
        // twice at once.
        this.button.setEnabled(false);
        new CreateTableThread(this, host, port, database, user, password).start();
    }
}
