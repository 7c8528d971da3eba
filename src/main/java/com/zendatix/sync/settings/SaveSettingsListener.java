/*
 * Saves the config and leaves the window open; it backs the Apply button, unlike
 * SaveAndCloseListener.
 */
package com.zendatix.sync.settings;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class SaveSettingsListener extends SelectionAdapter {
	private SyncConfig config;

	SaveSettingsListener(SyncConfig config) {
		super();
		this.config = config;
	}

	@Override
	public final void widgetSelected(SelectionEvent event) {
		this.config.save();
	}
}
