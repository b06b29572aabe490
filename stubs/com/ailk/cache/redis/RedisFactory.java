/*
 * Stand-in (stubs/) for the cache library's RedisFactory, which can't be had here:
 * every cache name gets a client of the one Redis server that the system properties
 * redis.host (default localhost) and redis.port (default 6379) name.
 */
package com.ailk.cache.redis;

import com.ailk.cache.redis.client.RedisClient;

public class RedisFactory {

	public static RedisClient getRedisClient(String cacheName) {
		return new RedisClient(System.getProperty("redis.host", "localhost"),
				Integer.parseInt(System.getProperty("redis.port", "6379")));
	}
}
