package com.zendatix.sync;

import com.zendatix.sync.log.AppLogger;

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
        AppLogger.log(0, "Click " + this.item.getText() + " menu!");
        final MessageBox messageBox = new MessageBox(App.shell, 192);
        messageBox.setMessage("Exit program now?");
        if (messageBox.open() != 64) {
            return;
        }
        AppLogger.write(0, "Confirm exit program!");
        TaskScheduler.shutdown();
        this.shell.dispose();
    }

    @Override
    public final void widgetDefaultSelected(final SelectionEvent selectionEvent) {
    }
}
