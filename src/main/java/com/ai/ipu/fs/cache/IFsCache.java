/*
 * Declares a key-value cache whose put, remove and key checks report their outcome as booleans.
 */
package com.ai.ipu.fs.cache;

/**
 * 保存tfsFileHashCode和md5的缓存
 */
public interface IFsCache {

	// 缓存服务类型
	enum CacheServerType {
		REDIS
	}

	boolean put(Object key, Object value);

	Object get(Object key);

	boolean remove(Object key);

	boolean keyExists(Object key);
}
