/*
 * Reads and writes whole files as UTF-8 text, creates folders before a write, and closes streams
 * in finally blocks.
 */
package com.renlaria.lion.client.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * UTF-8文本文件的读写工具
 */
public class FileUtils {

	private static final String CHARSET = "UTF-8";

	/**
	 * A missing file throws FileNotFoundException.
	 */
	public static String read(String file) throws IOException {
		InputStream in = new FileInputStream(file);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			// Copies 4096 bytes at a time until read returns -1. Decoding waits until the end, so
			// a multibyte character split across two reads stays intact.
			for (int n = in.read(buf); n != -1; n = in.read(buf)) {
				out.write(buf, 0, n);
			}
			return out.toString(CHARSET);
		} finally {
			in.close();
		}
	}

	/**
	 * Missing parent folders are made first.
	 */
	public static void write(String file, String content) throws IOException {
		// getAbsoluteFile gives a bare name like "a.txt" a parent, the working folder, so
		// getParentFile is not null.
		File parent = new File(file).getAbsoluteFile().getParentFile();
		ensureDir(parent.getPath());
		OutputStream out = new FileOutputStream(file);
		try {
			out.write(content.getBytes(CHARSET));
		} finally {
			out.close();
		}
	}

	public static void ensureDir(String dir) throws IOException {
		File file = new File(dir);
		// An existing folder passes; otherwise mkdirs must succeed, so a path already taken by a
		// plain file fails here.
		if (!file.isDirectory() && !file.mkdirs()) {
			throw new IOException("failed to create dir: " + dir);
		}
	}

	public static boolean delete(String file) {
		return new File(file).delete();
	}
}
