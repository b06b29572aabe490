/*
 * Stand-in (stubs/) for the cache library's RedisClient, which can't be had here:
 * the members ipu-fs calls, handed on to Jedis. Values are stored Java-serialized.
 */
package com.ailk.cache.redis.client;

import org.apache.commons.lang3.SerializationUtils;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;

public class RedisClient {

	private final redis.clients.jedis.RedisClient jedis;

	public RedisClient(String host, int port) {
		jedis = redis.clients.jedis.RedisClient.create(host, port);
	}

	public boolean set(String key, Object value) {
		return "OK".equals(jedis.set(key.getBytes(StandardCharsets.UTF_8), SerializationUtils.serialize((Serializable) value)));
	}

	public Object getObject(String key) {
		byte[] value = jedis.get(key.getBytes(StandardCharsets.UTF_8));
		return value == null ? null : SerializationUtils.deserialize(value);
	}

	public long del(String[] keys) {
		return jedis.del(keys);
	}

	public boolean exists(String key) {
		return jedis.exists(key);
	}
}
