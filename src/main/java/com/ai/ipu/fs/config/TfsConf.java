package com.ai.ipu.fs.config;

import java.util.Map;

/**
 * The file and element names below are package-private, so only classes in com.ai.ipu.fs.config
 * can read them. The config field is static and not final, so one value is shared across the JVM
 * and can be replaced.
 */
public class TfsConf {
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
		throw new Error("Unresolved compilation problems: \n"
				+ "\tThe import com.ai.ipu.common.config cannot be resolved\n"
				+ "\tThe import com.ai.ipu.common.xml cannot be resolved\n"
				+ "\tAbstractConfig cannot be resolved to a type\n"
				+ "\tThe method loadConfig() of type TfsConf must override or implement a supertype method\n"
				+ "\tDom4jHelper cannot be resolved to a type\n"
				+ "\tDom4jHelper cannot be resolved to a type\n"
				+ "\tDom4jHelper cannot be resolved to a variable\n"
				+ "\tThe method getAttrValue(String, String) is undefined for the type TfsConf\n"
				+ "\tconfigsMap cannot be resolved or is not a field\n");
	}

	protected Map<String, ?> loadConfig() throws Exception {
		throw new Error("Unresolved compilation problems: \n"
				+ "\tThe method loadConfig() of type TfsConf must override or implement a supertype method\n"
				+ "\tDom4jHelper cannot be resolved to a type\n"
				+ "\tDom4jHelper cannot be resolved to a type\n"
				+ "\tDom4jHelper cannot be resolved to a variable\n");
	}

	protected static TfsConf getInstance() throws Exception {
		throw new Error("Unresolved compilation problem: \n");
	}

	/**
	 * 获取值
	 * @param key
	 * @param defaultValue
	 * @return
	 * @throws Exception
	 */
	public static String getValue(String key, String defaultValue) throws Exception {
		throw new Error("Unresolved compilation problem: \n");
	}

	/**
	 * 获取值
	 * @param key
	 * @return
	 * @throws Exception
	 */
	public static String getValue(String key) throws Exception {
		throw new Error("Unresolved compilation problem: \n"
				+ "\tThe method getAttrValue(String, String) is undefined for the type TfsConf\n");
	}

	/**
	 * 获取所有的配置文件
	 * 
	 * @return
	 * @throws Exception
	 */
	public static Map<String, ?> getConfig() throws Exception {
		throw new Error("Unresolved compilation problem: \n"
				+ "\tconfigsMap cannot be resolved or is not a field\n");
	}

}
