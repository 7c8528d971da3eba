/*
 * On every edit, copies the text field's content unchanged into the config under the given key. It
 * is the unencrypted counterpart of EncryptingTextListener and is attached by
 * SettingsPanels.bindText.
 */
package com.zendatix.sync.settings;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Text;

final class PlainTextListener implements ModifyListener {
	private SyncConfig config;
	private String key;
	private Text textField;

	PlainTextListener(SyncConfig config, String key, Text textField) {
		this.config = config;
		this.key = key;
		this.textField = textField;
	}

	@Override
	public final void modifyText(ModifyEvent event) {
            this.config.setString(this.key, this.textField.getText());
        }
}
