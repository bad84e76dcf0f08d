/*
 * Reads the zip archive through one ZipInputStream and handles one entry at a time. Each entry's
 * path is checked first. A directory entry is created, and a file entry is streamed into place
 * through a shared 8 KB buffer.
 */
package com.lorralio.common;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks a downloaded page archive (a zip of jpg pages) into a folder, keeping the entries' paths.
 */
public class FileCopier {

	/**
	 * Extracts every entry of the zip file source into destDir. An existing file is replaced only when
	 * overwrite is true. An entry whose path would leave destDir is refused.
	 */
	public static void copy(File source, File destDir, boolean overwrite) throws IOException {
		// The trailing separator makes the prefix test below accept only paths inside destDir, so
		// a sibling folder such as dest2 does not pass as dest.
		String base = destDir.getCanonicalPath() + File.separator;
		byte[] buf = new byte[8192];
		InputStream in = new FileInputStream(source);
		try {
			ZipInputStream zip = new ZipInputStream(in);
			ZipEntry entry;
			while ((entry = zip.getNextEntry()) != null) {
				File out = new File(destDir, entry.getName());
				// Canonical paths resolve ".." segments, so an entry like ../x falls outside base
				// and stops the whole extraction; files already written stay.
				if (!out.getCanonicalPath().startsWith(base)) {
					throw new IOException("잘못된 파일 경로입니다: " + entry.getName());
				}
				if (entry.isDirectory()) {
					out.mkdirs();
					continue;
				}
				// The skipped entry's bytes are passed over by the next getNextEntry call.
				if (out.exists() && !overwrite) {
					continue;
				}
				// Parent folders are made for every file entry, even when the archive lists no
				// directory entry for them.
				out.getParentFile().mkdirs();
				OutputStream os = new FileOutputStream(out);
				try {
					int read;
					while ((read = zip.read(buf)) != -1) {
						os.write(buf, 0, read);
					}
				} finally {
					os.close();
				}
			}
		} finally {
			in.close();
		}
	}
}
