/*
 * Stand-in (stubs/) for the IPU basic library's FileUtil, which can't be had here:
 * the members ipu-fs calls, handed on to commons-io.
 */
package com.ai.ipu.basic.file;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class FileUtil {

	public static void initDirectory(String directory) throws IOException {
		FileUtils.forceMkdir(new File(directory));
	}

	// the stream is left open for its owner
	public static void writeFile(InputStream in, String filePath) throws IOException {
		FileUtils.copyToFile(in, new File(filePath));
	}

	public static void copyFile(String srcFile, String destFile) throws IOException {
		FileUtils.copyFile(new File(srcFile), new File(destFile));
	}
}
