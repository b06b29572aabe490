/*
 * Stand-in (stubs/) for the IPU common library's AbstractConfig, which can't be had here:
 * a map of config name to its attributes, filled by loadConfig().
 */
package com.ai.ipu.common.config;

import java.util.Map;

public abstract class AbstractConfig {

	protected Map<String, ?> configsMap;

	protected abstract Map<String, ?> loadConfig() throws Exception;

	/**
	 * 配置name的属性attrName，没有该配置时返回null
	 */
	protected String getAttrValue(String name, String attrName) {
		Map<?, ?> attrs = (Map<?, ?>) configsMap.get(name);
		return attrs == null ? null : (String) attrs.get(attrName);
	}
}
