/*
 * Computes a file's MD5 digest as 32 lowercase hex characters. The file is streamed through
 * MessageDigest in 8 KB chunks, and toHex formats the 16-byte result. Any read failure yields
 * null, and the stream is closed in every path.
 */
package com.cyvonia.kzwlg.driverclient.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5计算
 */
public class MD5 {

	/**
	 * 计算文件的MD5(32位小写十六进制)，文件读取失败时返回null
	 */
	public static String fileToMD5(String filePath) {
		InputStream in = null;
		try {
			in = new FileInputStream(filePath);
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] buffer = new byte[8192];
			int len;
			// Reading in chunks keeps memory use fixed regardless of file size.
			while ((len = in.read(buffer)) != -1) {
				digest.update(buffer, 0, len);
			}
			return toHex(digest.digest());
		} catch (IOException e) {
			e.printStackTrace();
			// Missing or unreadable files return null, so callers must check for it.
			return null;
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}

	private static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			// Adding 0x100 forces a three-digit hex string whose leading "1" is dropped; 0x0a
			// becomes "10a" and then "0a", which keeps the leading zero.
			sb.append(Integer.toString((b & 0xff) + 0x100, 16).substring(1));
		}
		return sb.toString();
	}
}
