/*
 * On every edit, encrypts the text field's current content with RsaCipher and stores it in the
 * config under the given key. It is the write side of SettingsPanels.bindEncryptedText, which
 * decrypts the stored value when the field is loaded.
 */
package com.zendatix.sync.settings;

import com.zendatix.sync.log.RsaCipher;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Text;

final class EncryptingTextListener implements ModifyListener {
	private SyncConfig config;
	private String key;
	private Text textField;

	EncryptingTextListener(SyncConfig config, String key, Text textField) {
		this.config = config;
		this.key = key;
		this.textField = textField;
	}

	@Override
	public final void modifyText(ModifyEvent event) {
            this.config.setString(this.key, RsaCipher.encrypt(this.textField.getText()));
        }
}
