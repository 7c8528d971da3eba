/*
 * Shows a message box with the given text over the composite's shell.
 * SettingsPanels.testConnection queues it with asyncExec so it runs on the display thread.
 */
package com.zendatix.sync.settings;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.MessageBox;

final class ConnectResultRunnable implements Runnable {
	private Composite composite;
	private String msg;

	ConnectResultRunnable(Composite composite, String msg) {
		this.composite = composite;
		this.msg = msg;
	}

	@Override
	public final void run() {
		MessageBox messageBox = new MessageBox(this.composite.getShell());
		messageBox.setMessage(this.msg);
		messageBox.open();
	}
}
