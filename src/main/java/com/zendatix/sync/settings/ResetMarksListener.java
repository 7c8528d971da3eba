/*
 * Resets the sync marks on a button click after a Yes/No confirmation. It pauses sync through
 * App.syncStats, deletes the sync database and resumes sync. Success, or any exception, is
 * reported in a message box on the composite's shell.
 */
package com.zendatix.sync.settings;

import com.zendatix.sync.App;
import com.zendatix.sync.db.SyncDatabase;
import com.zendatix.sync.log.AppLogger;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.MessageBox;

final class ResetMarksListener extends SelectionAdapter {
    private Button button;
    private Composite composite;

    ResetMarksListener(Button button, Composite composite) {
        this.button = button;
        this.composite = composite;
    }

    public final void widgetSelected(SelectionEvent event) {
        try {
            // The click is logged before the prompt, so declined resets also appear in the log.
            AppLogger.log(AppLogger.COMMON_LOG, "Click " + this.button.getText() + " button!");
            MessageBox confirm = new MessageBox(this.composite.getShell(), SWT.YES | SWT.NO);
            confirm.setMessage("Reset all marks? All data will re-upload.");
            // Any answer but Yes, including closing the box, returns without touching the
            // database.
            if (confirm.open() != SWT.YES) {
                return;
            }
            // Sync is paused while the sync database is deleted and resumed afterwards, even when
            // the deletion fails. Deleting it drops the marks, which is why the prompt warns that
            // all data will upload again.
            App.syncStats.pauseSync();
            try {
                SyncDatabase.deleteDatabase();
            } finally {
                App.syncStats.resumeSync();
            }
            MessageBox success = new MessageBox(this.composite.getShell(), SWT.OK);
            success.setMessage("All marks reset.");
            success.open();
        } catch (Exception e) {
            // Failures from pausing, deleting or resuming land here, and the box shows the
            // exception's toString. Because resume sits in finally, a failed delete still resumes
            // sync before this box opens.
            e.printStackTrace();
            MessageBox error = new MessageBox(this.composite.getShell(), SWT.OK);
            error.setMessage("Reset marks error. " + e);
            error.open();
        }
    }
}
