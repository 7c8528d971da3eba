/*
 * Writes the state of a check button into the config as "min.on.start" on each selection: 1 when
 * checked, 0 when not.
 */
package com.zendatix.sync.settings;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

final class MinimizeOnStartListener extends SelectionAdapter {
    private SyncConfig config;
    private Button button;

    MinimizeOnStartListener(SyncConfig syncConfig, Button button) {
        this.config = syncConfig;
        this.button = button;
    }

    public final void widgetSelected(SelectionEvent event) {
        super.widgetSelected(event);
        // The value stays in memory, with the config marked dirty, until SyncConfig.save is
        // called.
        this.config.setInt("min.on.start", this.button.getSelection() ? 1 : 0);
    }
}
