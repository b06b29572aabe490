/*
 * Loads tfs.xml from the classpath into a map of config elements keyed by their name attribute,
 * held in one lazily created static instance. The static getValue methods read the value attribute
 * of a named entry through that instance, and getConfig exposes the whole map.
 */
package com.ai.ipu.fs.config;

import com.ai.ipu.common.config.AbstractConfig;
import com.ai.ipu.common.xml.Dom4jHelper;

import java.util.Map;

public class TfsConf extends AbstractConfig {
	// 源文件
	static final String TFS_CONFIG_FILE = "tfs.xml";

	// 根目录名称
	static final String ROOT_PATH = "configs";
	
	// 配置目录名称
	static final String CONFIG_PATH = "config";
	
	// 属性名称
	static final String ATTR_NAME = "name";
	
	// 属性值
	static final String ATTR_VALUE = "value";

	// 保存Config里的值
	static TfsConf config;

	/**
	 * 构造方法
	 * 
	 * @throws Exception
	 */
	public TfsConf() throws Exception {
		configsMap = loadConfig();
	}

	@Override
	protected Map<String, ?> loadConfig() throws Exception {
		Dom4jHelper helper = new Dom4jHelper(TfsConf.class.getClassLoader().getResourceAsStream(TFS_CONFIG_FILE));
		return helper.getAttrsMap(CONFIG_PATH, ATTR_NAME);
	}

	/**
	 * Builds the instance on the first call only, so tfs.xml is read once and later edits to the
	 * file are not seen by this process.
	 */
	protected static TfsConf getInstance() throws Exception {
		if (config == null) {
			config = new TfsConf();
		}
		return config;
	}

	/**
	 * 获取值
	 * @param key
	 * @param defaultValue
	 * @return
	 * @throws Exception
	 */
	public static String getValue(String key, String defaultValue) throws Exception {
		// Only a null result is replaced by defaultValue; an empty string is returned unchanged.
		String value = getValue(key);
		return value == null ? defaultValue : value;
	}

	/**
	 * 获取值
	 * @param key
	 * @return
	 * @throws Exception
	 */
	public static String getValue(String key) throws Exception {
		return getInstance().getAttrValue(key, ATTR_VALUE);
	}

	/**
	 * 获取所有的配置文件
	 * 
	 * @return
	 * @throws Exception
	 */
	public static Map<String, ?> getConfig() throws Exception {
		return getInstance().configsMap;
	}

}
