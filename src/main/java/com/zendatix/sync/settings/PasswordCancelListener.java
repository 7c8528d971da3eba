/*
 * Cancel handler for PasswordDialog. It disposes the dialog shell without touching
 * owner.confirmed, so the dialog's event loop ends and, if OK never succeeded, the flag is still
 * false.
 */
package com.zendatix.sync.settings;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Shell;

final class PasswordCancelListener extends SelectionAdapter {

    private PasswordDialog owner;
    private Shell shell;

    PasswordCancelListener(PasswordDialog owner, Shell shell) {
        super();
        this.owner = owner;
        this.shell = shell;
    }

    @Override
    public final void widgetSelected(SelectionEvent event) {
        shell.dispose();
    }
}
