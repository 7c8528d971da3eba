/*
 * Disposes the given shell when its widget is selected and saves nothing; it backs the Cancel
 * button in SettingsPanels.createButtonBar.
 */
package com.zendatix.sync.settings;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Shell;

final class CloseShellListener extends SelectionAdapter {
	private Shell shell;

	CloseShellListener(Shell shell) {
		super();
		this.shell = shell;
	}

	@Override
	public final void widgetSelected(SelectionEvent event) {
		this.shell.dispose();
        }
}
