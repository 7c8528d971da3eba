/*
 * Handles File > Exit. After a Yes/No confirmation it logs the choice and stops all loop threads
 * through TaskScheduler.shutdown, which also waits for them and closes the log writers. It then
 * disposes the main shell, which ends the event loop in App.main. Answering No leaves everything
 * running.
 */
package com.zendatix.sync;

import com.zendatix.sync.log.AppLogger;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

final class ExitMenuListener implements SelectionListener {
    private MenuItem item;
    private Shell shell;

    ExitMenuListener(final MenuItem item, final Shell shell) {
        this.item = item;
        this.shell = shell;
    }

    @Override
    public final void widgetSelected(final SelectionEvent selectionEvent) {
        AppLogger.log(AppLogger.COMMON_LOG, "Click " + this.item.getText() + " menu!");
        final MessageBox messageBox = new MessageBox(App.shell, SWT.YES | SWT.NO);
        messageBox.setMessage("Exit program now?");
        if (messageBox.open() != SWT.YES) {
            return;
        }
        AppLogger.write(AppLogger.COMMON_LOG, "Confirm exit program!");
        // Runs on the UI thread, so the window does not respond while shutdown waits for the loop
        // threads.
        TaskScheduler.shutdown();
        this.shell.dispose();
    }

    @Override
    public final void widgetDefaultSelected(final SelectionEvent selectionEvent) {
    }
}
