/*
 * Backs a small disk cache. getCacheKey hashes a URL into a file name, string2File writes text
 * under it, getGPSFromDisk reads it back and existFile tells whether an entry is there. Every I/O
 * error is swallowed, so callers only ever see a null or missing result.
 */
package com.quadador.framework.utils.gps;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Disk cache helpers for the address lookups. Files are UTF-8 text named by the MD5 of their URL.
 */
class FileUtil {

	/**
	 * MD5 of the url in hex, safe as a file name.
	 */
	static String getCacheKey(String url) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff and %02x gives two hex digits per byte, so the 16-byte digest
				// always yields 32 characters; e.g. byte -1 becomes ff.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException | IOException e) {
			// The fallback is the decimal hashCode, which can be negative, e.g. "-12345", and is
			// shorter than a digest key.
			return String.valueOf(url.hashCode());
		}
	}

	static boolean existFile(String path) {
		return new File(path).isFile();
	}

	/**
	 * The file's text, or null when it is missing or unreadable.
	 */
	static String getGPSFromDisk(String path) {
		File file = new File(path);
		if (!file.isFile()) {
			return null;
		}
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			byte[] data = new byte[(int) file.length()];
			int off = 0;
			int read;
			// read may return fewer bytes than asked, so the loop continues until the buffer is
			// full or the stream ends. off then holds the number of bytes actually read.
			while (off < data.length && (read = in.read(data, off, data.length - off)) != -1) {
				off += read;
			}
			// Only the bytes read are decoded, so a file that shrank after its length was taken
			// gives shorter text, not trailing zeros.
			return new String(data, 0, off, "UTF-8");
		} catch (IOException e) {
			return null;
		} finally {
			close(in);
		}
	}

	/**
	 * Writes the text, creating the folders; a failed write is ignored, the cache is only
	 * missed next time.
	 */
	static void string2File(String content, String path) {
		File file = new File(path);
		File dir = file.getParentFile();
		if (dir != null && !dir.exists()) {
			// A failed mkdirs is not checked; the FileOutputStream below then throws and the catch
			// handles it.
			dir.mkdirs();
		}
		OutputStream out = null;
		try {
			out = new FileOutputStream(file);
			out.write(content.getBytes("UTF-8"));
		} catch (IOException e) {
			// A partly written file is removed so a later read does not return truncated text.
			file.delete();
		} finally {
			close(out);
		}
	}

	/**
	 * Accepts null, because the streams stay null when opening them failed.
	 */
	private static void close(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException ignored) {
			}
		}
	}
}
