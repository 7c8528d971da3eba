/*
 * Re-decodes text from a configured source charset into a target charset, with settings looked up
 * per prefix and table.
 */
package com.zendatix.sync.log;

import com.zendatix.sync.settings.SyncConfig;

import java.util.HashSet;
import java.util.Set;

public final class CharsetConverter {

	private SyncConfig settings;
	private Set missingKeys = new HashSet();

	public CharsetConverter(SyncConfig settings) {
		this.settings = settings;
	}

	public final String convertCharset(String content, String settingPrefix,
			String tableName) {
		// Once a pair lacks either charset it is cached and later returned unchanged without
		// reading settings again; the key keeps the table name's case.
		if (missingKeys.contains(settingPrefix + "." + tableName)) {
			return content;
		}
		// Falls back from prefix.table to prefix.all to all: prefix db and table Bills tries
		// db.bills.charset.source, then db.all.charset.source, then all.charset.source.
		String sourceCharset = settings.getString(settingPrefix + "."
				+ tableName.toLowerCase() + ".charset.source");
		if (sourceCharset == null)
			sourceCharset = settings.getString(settingPrefix
					+ ".all.charset.source");
		if (sourceCharset == null)
			sourceCharset = settings.getString("all.charset.source");
		if (sourceCharset == null) {
			missingKeys.add(settingPrefix + "." + tableName);
			return content;
		}

		String targetCharset = settings.getString(settingPrefix + "."
				+ tableName.toLowerCase() + ".charset.target");
		if (targetCharset == null)
			targetCharset = settings.getString(settingPrefix
					+ ".all.charset.target");
		if (targetCharset == null)
			targetCharset = settings.getString("all.charset.target");
		if (targetCharset == null) {
			missingKeys.add(settingPrefix + "." + tableName);
			return content;
		}
		try {
			// Encodes with the source charset and decodes the bytes as the target; an unknown
			// charset returns the input uncached.
			return new String(content.getBytes(sourceCharset), targetCharset);
		} catch (Exception e) {
			e.printStackTrace();
			return content;
		}
	}
}
