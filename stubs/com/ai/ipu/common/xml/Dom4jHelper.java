/*
 * Stand-in (stubs/) for the IPU common library's Dom4jHelper, which can't be had here:
 * reads an XML document with dom4j.
 */
package com.ai.ipu.common.xml;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class Dom4jHelper {

	private final Document document;

	public Dom4jHelper(InputStream in) throws Exception {
		try (InputStream xml = in) {
			document = new SAXReader().read(xml);
		}
	}

	/**
	 * 根元素下名为elementName的元素：keyAttr的值 -> 全部属性
	 */
	public Map<String, Map<String, String>> getAttrsMap(String elementName, String keyAttr) {
		Map<String, Map<String, String>> result = new HashMap<String, Map<String, String>>();
		for (Element element : document.getRootElement().elements(elementName)) {
			Map<String, String> attrs = new HashMap<String, String>();
			element.attributes().forEach(attr -> attrs.put(attr.getName(), attr.getValue()));
			result.put(element.attributeValue(keyAttr), attrs);
		}
		return result;
	}
}
