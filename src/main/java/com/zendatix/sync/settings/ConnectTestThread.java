/*
 * Runs a connection test off the UI thread with values copied from the settings fields. It then
 * queues ConnectTestDoneTask on the default display, so the button is re-enabled on the UI thread.
 */
package com.zendatix.sync.settings;

import org.eclipse.swt.widgets.Display;

final class ConnectTestThread extends Thread {
    private String host;
    private String port;
    private String database;
    private String user;
    private String password;
    final ConnectTestListener owner;

    ConnectTestThread(ConnectTestListener connectTestListener, String host, String port, String database, String user, String password) {
        this.owner = connectTestListener;
        this.host = host;
        this.port = port;
        this.database = database;
        this.user = user;
        this.password = password;
    }

    public final void run() {
        SettingsPanels.testConnection(this.owner.composite, this.host, this.port, this.database, this.user, this.password);
        // asyncExec returns at once; the task runs later on the UI thread, where widgets may be
        // changed.
        Display.getDefault().asyncExec(new ConnectTestDoneTask(this));
    }
}
