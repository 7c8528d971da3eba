/*
 * Copies the interval combo's text into the sync.stock.interval setting on every text change,
 * unvalidated, so even partly typed values are stored.
 */
package com.zendatix.sync.settings;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Combo;

final class StockIntervalSaver implements ModifyListener {

	private SyncConfig settings;
	private Combo intervalCombo;

	StockIntervalSaver(SyncConfig settings, Combo intervalCombo) {
		this.settings = settings;
		this.intervalCombo = intervalCombo;
	}

	public final void modifyText(ModifyEvent event) {
		settings.setString("sync.stock.interval", intervalCombo.getText());
	}

}
