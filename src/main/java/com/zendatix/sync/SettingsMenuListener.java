/*
 * Opens the settings window from File > Setting.... The user must pass PasswordDialog first. A
 * modal child shell of the dialog's parent is then filled with tabs and a button bar built from
 * setting.ini, and a nested event loop runs until that shell is disposed. The handler returns only
 * after the settings window closes, while the same loop keeps dispatching the main window's
 * events.
 */
package com.zendatix.sync;

import com.zendatix.sync.log.AppLogger;
import com.zendatix.sync.settings.PasswordDialog;
import com.zendatix.sync.settings.SettingsDialog;
import com.zendatix.sync.settings.SettingsPanels;
import com.zendatix.sync.settings.SyncConfig;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;

final class SettingsMenuListener implements SelectionListener {
    private MenuItem item;
    private Shell shell;

    SettingsMenuListener(final MenuItem item, final Shell shell) {
        this.item = item;
        this.shell = shell;
    }

    @Override
    public final void widgetSelected(final SelectionEvent selectionEvent) {
        AppLogger.log(AppLogger.COMMON_LOG, "Click " + this.item.getText() + " menu!");
        final PasswordDialog passwordDialog = new PasswordDialog(this.shell);
        if (!passwordDialog.showPasswordDialog()) {
            return;
        }
        final SettingsDialog settingsDialog = new SettingsDialog(this.shell);
        final Shell parent = settingsDialog.getParent();
        // APPLICATION_MODAL blocks input to the application's other windows while settings are
        // open.
        final Shell shell = new Shell(parent, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
        shell.setLayout(new GridLayout(1, false));
        shell.setSize(750, 600);
        shell.setText("Setting");
        // A fresh SyncConfig reads setting.ini again, so the tabs show what is on disk rather than
        // what main read at startup.
        final SyncConfig config = new SyncConfig("setting.ini");
        SettingsDialog.createTabs(shell, config);
        SettingsPanels.createButtonBar(shell, config);
        shell.open();
        final Display display = parent.getDisplay();
        while (!shell.isDisposed()) {
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }
    }

    @Override
    public final void widgetDefaultSelected(final SelectionEvent selectionEvent) {
    }
}
