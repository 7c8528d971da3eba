/*
 * Runs on the UI thread after a table creation thread finishes, whether or not it succeeded, and
 * re-enables the Create table button held by that thread's listener.
 */
package com.zendatix.sync.settings;

final class CreateTableDoneTask implements Runnable {
    private CreateTableThread owner;

    CreateTableDoneTask(CreateTableThread createTableThread) {
        this.owner = createTableThread;
    }

    public final void run() {
        this.owner.owner.button.setEnabled(true);
    }
}
