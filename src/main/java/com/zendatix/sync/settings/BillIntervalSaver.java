/*
 * Saves the bill interval combo text to the config as "sync.bill.interval" on every change,
 * unchecked; when the clamp rewrites an out-of-range value, this runs again with the bounded text.
 */
package com.zendatix.sync.settings;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Combo;

final class BillIntervalSaver implements ModifyListener {
    private SyncConfig config;
    private Combo combo;

    BillIntervalSaver(SyncConfig syncConfig, Combo combo) {
        this.config = syncConfig;
        this.combo = combo;
    }

    public final void modifyText(ModifyEvent modifyEvent) {
        this.config.setString("sync.bill.interval", this.combo.getText());
    }
}
