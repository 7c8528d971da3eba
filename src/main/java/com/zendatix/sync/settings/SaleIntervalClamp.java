/*
 * Keeps the sale interval combo text within 1 to 60 by rewriting it after each change.
 */
package com.zendatix.sync.settings;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Combo;

final class SaleIntervalClamp implements ModifyListener {
    private Combo combo;

    SaleIntervalClamp(Combo combo) {
        this.combo = combo;
    }

    public final void modifyText(ModifyEvent modifyEvent) {
        try {
            // Text that isn't an int, such as "" or "12a", throws here, and the catch leaves it
            // unchanged.
            int value = Integer.parseInt(this.combo.getText());
            if (value <= 0) {
                this.combo.setText("1");
            }
            // setText fires the modify listeners again: "75" becomes "60", which passes both
            // checks, so the second round changes nothing.
            if (value > 60) {
                this.combo.setText("60");
            }
        } catch (Throwable ignored) {
        }
    }
}
