package com.zendatix.sync.settings;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

final class BillIntervalKeyFilter extends KeyAdapter {
    BillIntervalKeyFilter() {
    }

    /**
     * Cancels every key event whose character is not a digit, but for Backspace, Delete and the
     * keys without a character, such as the arrows.
     */
    public final void keyPressed(KeyEvent keyEvent) {
        if (!Character.isDigit(keyEvent.character) && keyEvent.character != SWT.BS && keyEvent.character != SWT.DEL && keyEvent.character != 0) {
            keyEvent.doit = false;
        }
    }
}
