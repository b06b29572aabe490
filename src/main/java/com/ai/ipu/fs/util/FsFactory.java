/*
 * Hands out one cache and one CacheFsHelper per cache server type. Each is created on the first
 * request and kept in a concurrent map, so all later and concurrent callers share the same
 * instance.
 */
package com.ai.ipu.fs.util;

import com.ai.ipu.fs.cache.IFsCache;
import com.ai.ipu.fs.cache.impl.RedisFsCache;
import com.ai.ipu.fs.helper.CacheFsHelper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 每种缓存服务类型只创建一个缓存和一个CacheFsHelper
 */
public class FsFactory {
	private static final Map<IFsCache.CacheServerType, IFsCache> fsCaches = new ConcurrentHashMap<IFsCache.CacheServerType, IFsCache>();
	private static final Map<IFsCache.CacheServerType, CacheFsHelper> cacheFsHelpers = new ConcurrentHashMap<IFsCache.CacheServerType, CacheFsHelper>();

	public static IFsCache getFsCache(IFsCache.CacheServerType cacheServerType) {
		// REDIS是目前唯一的缓存服务类型
		return fsCaches.computeIfAbsent(cacheServerType, type -> new RedisFsCache());
	}

	public static CacheFsHelper getCacheFsHelper(IFsCache.CacheServerType cacheServerType) {
		// The helper's constructor takes the server type it was asked for.
		return cacheFsHelpers.computeIfAbsent(cacheServerType, CacheFsHelper::new);
	}
}
