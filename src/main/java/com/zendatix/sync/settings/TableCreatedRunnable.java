/*
 * Shows a fixed "Create table success." message box over the composite's shell; like all SWT
 * widget work, it must run on the display thread.
 */
package com.zendatix.sync.settings;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.MessageBox;

final class TableCreatedRunnable implements Runnable {
	private Composite composite;

	TableCreatedRunnable(Composite composite) {
		this.composite = composite;
	}

	@Override
	public final void run() {
		MessageBox messageBox = new MessageBox(this.composite.getShell());
		messageBox.setMessage("Create table success.");
		messageBox.open();
	}
}
