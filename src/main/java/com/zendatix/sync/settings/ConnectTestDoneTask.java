/*
 * Runs on the UI thread after a connection test thread finishes and re-enables the Connect Test
 * button held by that thread's listener.
 */
package com.zendatix.sync.settings;

final class ConnectTestDoneTask implements Runnable {
    private ConnectTestThread thread;

    ConnectTestDoneTask(ConnectTestThread connectTestThread) {
        this.thread = connectTestThread;
    }

    public final void run() {
        this.thread.owner.button.setEnabled(true);
    }
}
