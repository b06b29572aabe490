/*
 * Computes the MD5 of a file as lowercase hex by streaming it through a digesting stream, so the
 * file is never held whole in memory.
 */
package com.ai.ipu.fs.helper;

import org.apache.commons.io.IOUtils;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.util.HexFormat;

public class FileUniqueUtil {

	/**
	 * 文件basePath + fileName的md5
	 */
	public static String getFileMd5(String basePath, String fileName) throws Exception {
		MessageDigest md5 = MessageDigest.getInstance("MD5");
		try (InputStream in = new DigestInputStream(new FileInputStream(basePath + fileName), md5)) {
			// Reading to the end feeds every byte into the digest. The path is plain
			// concatenation, so basePath needs its own trailing separator.
			IOUtils.consume(in);
		}
		return HexFormat.of().formatHex(md5.digest());
	}
}
