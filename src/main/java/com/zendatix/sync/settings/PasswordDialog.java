/*
 * Shows a modal password prompt and blocks until the user confirms or cancels. showPasswordDialog
 * builds a shell with a masked field, a red error label and Cancel and OK buttons, then runs its
 * own SWT event loop until that shell is disposed. PasswordOkListener sets the confirmed flag and
 * disposes the shell when the password is correct. PasswordCancelListener only disposes the shell.
 * The value returned is whatever the flag holds once the loop ends.
 */
package com.zendatix.sync.settings;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public final class PasswordDialog extends Dialog {

	/**
	 * Set to true only by PasswordOkListener; it stays false when the user cancels or closes the
	 * window.
	 */
	boolean confirmed = false;

	private PasswordDialog(Shell parent, int style) {
		super(parent, SWT.NONE);
	}

	/**
	 * The public entry point; the dialog is always created with SWT.NONE.
	 */
	public PasswordDialog(Shell parent) {
		this(parent, 0);
	}

	public final boolean showPasswordDialog() {
		// APPLICATION_MODAL blocks input to the application's other windows while the prompt is
		// open.
		Shell inputDialog = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		inputDialog.setLayout(new GridLayout(1, false));
		inputDialog.setSize(350, 250);
		inputDialog.setText("Password");

		Composite composite = new Composite(inputDialog, SWT.NONE);
		composite.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, true));
		composite.setLayout(new GridLayout(1, false));

		// The config is loaded here and handed to the OK listener, which reads the stored password
		// from it.
		SyncConfig config = new SyncConfig("setting.ini");

		Label lbPrompt = new Label(composite, SWT.NONE);
		GridData gridData = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		lbPrompt.setLayoutData(gridData);
		lbPrompt.setText("Input password:");

		Text textPassword = new Text(composite, SWT.BORDER | SWT.PASSWORD);
		gridData = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gridData.verticalSpan = 10;
		gridData.widthHint = 200;
		textPassword.setLayoutData(gridData);

		Label lbError = new Label(composite, SWT.NONE);
		gridData = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gridData.widthHint = 200;
		lbError.setLayoutData(gridData);
		lbError.setForeground(new Color(getParent().getDisplay(), 255, 0, 0));

		Composite buttonBar = new Composite(composite, SWT.NONE);
		gridData = new GridData(SWT.END, SWT.CENTER, true, false, 1, 1);
		gridData.verticalSpan = 10;
		buttonBar.setLayoutData(gridData);
		GridLayout layout = new GridLayout(3, false);
		buttonBar.setLayout(layout);

		GridData buttonData = new GridData(SWT.PUSH, SWT.CENTER, false, false, 1, 1);
		buttonData.widthHint = 100;

		Button btnCancel = new Button(buttonBar, SWT.PUSH);
		btnCancel.setText("Cancel");
		btnCancel.setLayoutData(buttonData);
		btnCancel.addSelectionListener(new PasswordCancelListener(this, inputDialog));

        // Spacer between Cancel and OK
        Label spacer = new Label(buttonBar, SWT.NONE);
        GridData gds = new GridData(SWT.PUSH, SWT.CENTER, true, false, 1, 1);
        gds.widthHint = 30;
        spacer.setLayoutData(gds);

		Button btnOk = new Button(buttonBar, SWT.PUSH);
		btnOk.setText("OK");
		btnOk.setLayoutData(buttonData);
		// The OK listener gets the error label so it can report a wrong password while keeping the
		// dialog open.
		btnOk.addSelectionListener(new PasswordOkListener(this, lbError, textPassword, config, inputDialog));

		inputDialog.open();

		Display display = getParent().getDisplay();
		// Dispatches events until one of the listeners disposes the shell, so the method blocks
		// and must run on the display thread.
		while (!inputDialog.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}

		// Read only after the shell is gone, when neither listener can change the flag any more.
		return this.confirmed;
	}
}
