/*
 * Accepts names containing both -log- and .out anywhere, which matches the daily files AppLogger
 * creates.
 */
package com.zendatix.sync.log;

import java.io.File;
import java.io.FilenameFilter;

final class LogFileFilter implements FilenameFilter {

	@Override
	public final boolean accept(File dir, String name) {
		if (name == null) {
			return false;
		}
		if (name.contains("-log-") && name.contains(".out")) {
			return true;
		}
		return false;
	}

}
