/*
 * Keeps the stock interval combo text within 1 to 1440 by rewriting it after each change; text
 * that isn't an int throws in parseInt and is left as is.
 */
package com.zendatix.sync.settings;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Combo;

final class StockIntervalClamp implements ModifyListener {
    private Combo combo;

    StockIntervalClamp(Combo combo) {
        this.combo = combo;
    }

    public final void modifyText(ModifyEvent modifyEvent) {
        try {
            int value = Integer.parseInt(this.combo.getText());
            if (value <= 0) {
                this.combo.setText("1");
            }
            // For example, "2000" becomes "1440". setText fires the modify listeners again, and
            // 1440 passes both checks.
            if (value > 1440) {
                this.combo.setText("1440");
            }
        } catch (Throwable ignored) {
        }
    }
}
