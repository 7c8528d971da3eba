package com.zendatix.sync.settings;

import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

final class SaleIntervalKeyFilter extends KeyAdapter {
    SaleIntervalKeyFilter() {
    }

    /**
     * Cancels every key event whose character is not a digit.
     */
    public final void keyPressed(KeyEvent keyEvent) {
        if (!Character.isDigit(keyEvent.character)) {
            keyEvent.doit = false;
        }
    }
}
