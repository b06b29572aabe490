/*
 * Reads settings through TfsConf and turns any read failure into a RuntimeException that names the
 * key. It lazily creates one TfsManager shared by all callers. getLocalFileName joins
 * tfs_file_home and a name with no separator added.
 */
package com.ai.ipu.fs.util;

import com.ai.ipu.fs.config.TfsConf;
import com.taobao.common.tfs.TfsManager;

import org.apache.log4j.Logger;

/**
 * 从tfs.xml读取配置，并持有默认的TfsManager
 */
public class FsManager {
	private static final Logger logger = Logger.getLogger(FsManager.class);

	private static TfsManager defaultTfsManager;

	private static String getValue(String key, String defaultValue) {
		try {
			return TfsConf.getValue(key, defaultValue);
		} catch (Exception e) {
			throw new RuntimeException("读取配置" + key + "失败", e);
		}
	}

	public static boolean isNeedLocalFileCache() {
		// parseBoolean gives true only for "true" in any case; any other value, including the
		// default, means false.
		return Boolean.parseBoolean(getValue("need_local_file_cache", "false"));
	}

	public static String getTfsFileHome() {
		return getValue("tfs_file_home", null);
	}

	public static String getMaxTryNum() {
		// Returned as text; callers parse it, and an absent key gives "0".
		return getValue("max_try_num", "0");
	}

	/**
	 * 取不到TfsManager时返回null
	 */
	public static synchronized TfsManager getDefaultTfsManager() {
		// The method is synchronized, so concurrent first calls build one manager. A failed build
		// is only logged and leaves the field null, so the next call tries again.
		if (defaultTfsManager == null) {
			try {
				defaultTfsManager = new TfsManager();
			} catch (Exception e) {
				logger.error("init tfs manager error", e);
			}
		}
		return defaultTfsManager;
	}

	/**
	 * tfs根目录下的文件名
	 */
	public static String getLocalFileName(String fileName) {
		return getTfsFileHome() + fileName;
	}
}
