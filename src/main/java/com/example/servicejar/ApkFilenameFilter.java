/*
 * Accepts directory entries whose names end in the exact, case-sensitive suffix .apk; the
 * directory argument is ignored.
 */
package com.example.servicejar;

import java.io.File;
import java.io.FilenameFilter;

final class ApkFilenameFilter implements FilenameFilter {
	@Override
	public final boolean accept(File file, String filename) {
		return filename.endsWith(".apk");
	}
}
