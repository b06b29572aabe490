/*
 * Exercises CacheFs with the Redis cache: saving uploads only when a file's MD5 has changed, and
 * taking prefers an unchanged local copy over TFS. It also checks that deleting clears the local
 * file, the stored file and both cache entries. The CacheFsHelper and RedisFsCache are tested on
 * their own as well. Local names and stored names are recorded, and cleanUp removes the files,
 * cache entries and stored files after each test.
 */
package com.ai.ipu.fs.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.ai.ipu.fs.cache.IFsCache;
import com.ai.ipu.fs.helper.CacheFsHelper;
import com.ai.ipu.fs.util.FsFactory;
import com.ai.ipu.fs.util.FsManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;

public class CacheFsTest {
	private static final IFsCache.CacheServerType REDIS = IFsCache.CacheServerType.REDIS;
	private final CacheFs fs = new CacheFs();
	/**
	 * The helper comes from FsFactory, which keeps one per server type, so the test reads the same
	 * cache entries that saves write.
	 */
	private final CacheFsHelper helper = FsFactory.getCacheFsHelper(REDIS);
	private final List<String> names = new ArrayList<String>();
	private final List<String> stored = new ArrayList<String>();

	@After
	public void cleanUp() throws Exception {
		// Each local name also has its cached hash code and MD5 removed, so the next test starts
		// with no entries for it.
		for (String name : names) {
			new File(FsManager.getLocalFileName(name)).delete();
			helper.deleteFileCache(name);
		}
		for (String tfsName : stored) {
			new BaseFs().deleteFile(tfsName);
		}
	}

	// writes text to the file name under the tfs home
	private String write(String name, String text) throws Exception {
		File file = new File(FsManager.getLocalFileName(name));
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
		names.add(name);
		return name;
	}

	private String save(String name) throws Exception {
		// The returned name is recorded as given, and a repeated name is simply deleted again.
		String tfsName = fs.saveUniqueFile(name, REDIS);
		stored.add(tfsName);
		return tfsName;
	}

	private String takeToString(String name) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		assertTrue(fs.takeFile(name, out, REDIS));
		return out.toString(StandardCharsets.UTF_8);
	}

	/**
	 * Tells whether a stored name still exists by taking it into a throwaway stream with BaseFs,
	 * bypassing the cache.
	 */
	private static boolean inTfs(String tfsName) throws Exception {
		return new BaseFs().takeFile(tfsName, new ByteArrayOutputStream());
	}

	// unchanged file gives the cached name with no upload; a changed one replaces the stored file
	@Test
	public void cachedSaveUploadsOnlyChangedFiles() throws Exception {
		String name = write("cache-save.txt", "v1");
		String first = save(name);
		// After a save the cache holds the stored name under the local name.
		assertEquals(first, helper.takeFileHashCode(name));
		// each upload of the TFS stand-in gets a new name
		assertEquals(first, save(name));
		// New content changes the MD5, so the next save must upload, get a new name, and remove
		// the old stored file.
		write(name, "v2");
		String second = save(name);
		assertNotEquals(first, second);
		assertFalse(inTfs(first));
		assertEquals(second, helper.takeFileHashCode(name));
		assertEquals("v2", takeToString(name));
	}

	// an unchanged local copy is served even when the stored file is gone
	@Test
	public void cachedTakeServesUnchangedLocalCopy() throws Exception {
		String name = write("cache-local.txt", "local");
		// Deleting the stored file directly leaves only the local copy, whose MD5 still matches
		// the cache.
		assertTrue(new BaseFs().deleteFile(save(name)));
		assertEquals("local", takeToString(name));
	}

	// with no local copy or a changed one the file comes from TFS; with no cached name it throws
	@Test
	public void cachedTakeFallsBackToTfs() throws Exception {
		String name = write("cache-tfs.txt", "stored");
		save(name);
		// The changed local content no longer matches the cached MD5, so the take must come from
		// TFS, which still holds the saved version.
		write(name, "changed here");
		assertEquals("stored", takeToString(name));
		// With no local copy at all the take must also fall back to TFS.
		new File(FsManager.getLocalFileName(name)).delete();
		assertEquals("stored", takeToString(name));
		// A name never saved has no cached hash code, so the take throws.
		assertThrows(Exception.class, () -> fs.takeFile("cache-never-saved.txt", new ByteArrayOutputStream(), REDIS));
	}

	@Test
	public void cachedTakeToFileUnderHome() throws Exception {
		String name = write("cache-file.txt", "to a file");
		save(name);
		// The target is a name under the tfs home, not a path, and is recorded so cleanUp removes
		// it.
		names.add("cache-file-copy.txt");
		assertTrue(fs.takeFile(name, "cache-file-copy.txt", REDIS));
		assertEquals("to a file", Files.readString(new File(FsManager.getLocalFileName("cache-file-copy.txt")).toPath()));
	}

	// the local copy, the stored file and the cache entries are removed
	@Test
	public void cachedDeleteRemovesAll() throws Exception {
		String name = write("cache-delete.txt", "gone");
		String tfsName = save(name);
		assertTrue(fs.deleteFile(name, REDIS));
		assertFalse(new File(FsManager.getLocalFileName(name)).exists());
		assertFalse(inTfs(tfsName));
		IFsCache cache = FsFactory.getFsCache(REDIS);
		// The cache keys are the local name with "|hashcode" and "|md5" appended.
		assertFalse(cache.keyExists(name + "|hashcode"));
		assertFalse(cache.keyExists(name + "|md5"));
	}

	// hash code and md5 are kept; missing entries throw through IpuUtility.error
	@Test
	public void cacheHelperKeepsHashCodeAndMd5() throws Exception {
		String name = write("cache-helper.txt", "md5 me");
		// Before anything is saved both lookups throw. In these tests that throw comes from
		// IpuUtility.error.
		assertThrows(RuntimeException.class, () -> helper.takeFileHashCode(name));
		assertThrows(RuntimeException.class, () -> helper.takeFileMd5(name));
		// With no cached MD5 the file counts as changed.
		assertTrue(helper.isFsMd5Changed(FsManager.getTfsFileHome(), name));
		assertTrue(helper.saveFileHashCode(name, "T-helper"));
		assertTrue(helper.saveFileMd5(FsManager.getTfsFileHome(), name));
		assertEquals("T-helper", helper.takeFileHashCode(name));
		// md5sum of "md5 me"
		assertEquals("d5d17f8d58f03d18b8e50a5feba80abd", helper.takeFileMd5(name));
		// The cached MD5 now matches the file, so it is unchanged until the rewrite below.
		assertFalse(helper.isFsMd5Changed(FsManager.getTfsFileHome(), name));
		write(name, "md5 changed");
		assertTrue(helper.isFsMd5Changed(FsManager.getTfsFileHome(), name));
		helper.deleteFileCache(name);
		assertThrows(RuntimeException.class, () -> helper.takeFileHashCode(name));
		assertThrows(RuntimeException.class, () -> helper.takeFileMd5(name));
	}

	// the Redis cache keeps a value under a key until removed
	@Test
	public void redisFsCacheStoresAndRemoves() {
		IFsCache cache = FsFactory.getFsCache(REDIS);
		// The nanoTime suffix keeps the key clear of entries left in Redis by earlier runs.
		String key = "cache-key-" + System.nanoTime();
		assertTrue(cache.put(key, "value"));
		assertTrue(cache.keyExists(key));
		assertEquals("value", cache.get(key));
		assertTrue(cache.remove(key));
		// Removing an absent key reports false, so remove tells whether something was actually
		// deleted.
		assertFalse(cache.remove(key));
		assertFalse(cache.keyExists(key));
	}
}
