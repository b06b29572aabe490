/*
 * Adapts a Redis client, obtained from RedisFactory under the name tfs_cache, to the IFsCache
 * contract. Every key is turned into its toString form, and a null key returns false or null
 * without contacting Redis.
 */
package com.ai.ipu.fs.cache.impl;

import com.ai.ipu.fs.cache.IFsCache;
import com.ailk.cache.redis.RedisFactory;
import com.ailk.cache.redis.client.RedisClient;

public class RedisFsCache implements IFsCache {
	
	// 缓存标识为tfs_cache的Redis客户端
	private RedisClient redisClient=RedisFactory.getRedisClient("tfs_cache");
	

	public RedisFsCache(){
		
	}
	
	@Override
	public boolean put(Object key, Object value) {
		if(key==null){
			return false;
		}
		return redisClient.set(key.toString(), value);
	}

	@Override
	public Object get(Object key) {
		if(key==null){
			return null;
		}
		return redisClient.getObject(key.toString());
	}

	@Override
	public boolean remove(Object key) {
		if(key==null){
			return false;
		}
		// del reports how many keys it removed, so zero means the key was not there and the method
		// returns false.
		if(redisClient.del(new String[]{key.toString()})!=0){
			return true;
		}
		return false;
	}

	@Override
	public boolean keyExists(Object key) {
		if(key==null){
			return false;
		}
		return redisClient.exists(key.toString());
	}

}
