/*
 * Holds the path of the ipu_fs_cache folder under the JVM temp directory.
 */
package com.ai.ipu.fs.util;

import java.io.File;

public class FsConstant {
	// 临时文件目录
	public static final String CACHE_DIRECTORY = System.getProperty("java.io.tmpdir") + File.separator + "ipu_fs_cache";
}
