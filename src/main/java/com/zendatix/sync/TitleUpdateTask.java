/*
 * Rebuilds the window title and tray tooltip on the UI thread from titlePrefix, the application
 * name, the given suffix and the database and custom-code labels. Only the title gets the version
 * in brackets.
 */
package com.zendatix.sync;

final class TitleUpdateTask implements Runnable {
    private String text;

    TitleUpdateTask(final String text) {
        this.text = text;
    }

    @Override
    public final void run() {
        final String text = App.titlePrefix + "S12 Data sync" + this.text + " " + App.databaseLabel + " " + App.customCodeLabel;
        App.shell.setText(text + " [ " + App.version + " ]");
        App.trayItem.setToolTipText(text);
    }
}
