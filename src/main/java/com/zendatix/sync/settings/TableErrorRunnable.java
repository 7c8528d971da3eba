/*
 * Shows a message box over the composite's shell reporting a failed table creation, with the
 * exception's toString appended; SWT requires it to run on the display thread.
 */
package com.zendatix.sync.settings;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.MessageBox;

final class TableErrorRunnable implements Runnable {
	private Composite composite;
	private Exception e;

	TableErrorRunnable(Composite composite, Exception exception) {
		this.composite = composite;
		this.e = exception;
	}

	@Override
	public final void run() {
		MessageBox messageBox = new MessageBox(this.composite.getShell());
		messageBox.setMessage("Create table error. " + this.e.toString());
		messageBox.open();
	}
}
