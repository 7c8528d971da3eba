/*
 * Saves the config and then disposes the shell, so the edits gathered by the field listeners are
 * written before the dialog closes.
 */
package com.zendatix.sync.settings;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Shell;

final class SaveAndCloseListener extends SelectionAdapter {
	private SyncConfig config;
	private Shell shell;

	SaveAndCloseListener(SyncConfig config, Shell shell) {
		super();
		this.config = config;
		this.shell = shell;
	}

	@Override
	public final void widgetSelected(SelectionEvent event) {
		this.config.save();
		this.shell.dispose();
        }
}
