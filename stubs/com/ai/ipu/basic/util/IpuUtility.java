/*
 * Stand-in (stubs/) for the IPU basic library's IpuUtility, which can't be had here:
 * only error(String), which reports an error by throwing it.
 */
package com.ai.ipu.basic.util;

public class IpuUtility {

	public static void error(String message) {
		throw new RuntimeException(message);
	}
}
