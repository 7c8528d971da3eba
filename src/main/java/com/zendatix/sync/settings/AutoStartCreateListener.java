/*
 * Runs StartupManager.installStartupScript when its button is selected and reports the outcome in
 * an OK message box on the shell of the composite it was built with.
 */
package com.zendatix.sync.settings;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.MessageBox;

final class AutoStartCreateListener extends SelectionAdapter {
    private Composite composite;

    AutoStartCreateListener(Composite composite) {
        this.composite = composite;
    }

    public final void widgetSelected(SelectionEvent event) {
        try {
            String error = StartupManager.installStartupScript();
            MessageBox messageBox = new MessageBox(this.composite.getShell(), SWT.OK);
            // A null return means success; any other string is the error text and is shown as is.
            messageBox.setMessage(error == null ? "Success." : error);
            messageBox.open();
        } catch (Exception e) {
            // An exception from the install call or the box is only printed, so the user gets no
            // message then.
            e.printStackTrace();
        }
    }
}
