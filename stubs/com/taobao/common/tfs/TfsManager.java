/*
 * Stand-in (stubs/) for the TFS client. The TFS cluster is not rebuilt here: stored files are kept
 * in a local folder, the system property tfs.store.dir (default java.io.tmpdir/tfs-store).
 * Only the members ipu-fs calls; suffixes are not used.
 */
package com.taobao.common.tfs;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Saved data gets a random name, a unique save gets a name derived from its content, and each
 * write handle gets a name derived from its key, so handles opened with the same key append to one
 * stored file; the tfsFileName passed to a save is ignored.
 */
public class TfsManager {

	private final File storeDir;

	private final AtomicInteger lastFd = new AtomicInteger();

	// fd -> 写入的文件名
	private final Map<Integer, String> openFiles = new ConcurrentHashMap<Integer, String>();

	public TfsManager() throws IOException {
		storeDir = new File(System.getProperty("tfs.store.dir",
				System.getProperty("java.io.tmpdir") + File.separator + "tfs-store"));
		FileUtils.forceMkdir(storeDir);
	}

	private File storedFile(String tfsFileName) {
		return new File(storeDir, tfsFileName);
	}

	// 读不了本地文件时返回null
	private static byte[] read(String localFileName) {
		try {
			return FileUtils.readFileToByteArray(new File(localFileName));
		} catch (IOException e) {
			return null;
		}
	}

	private String store(byte[] data, String tfsFileName) throws IOException {
		FileUtils.writeByteArrayToFile(storedFile(tfsFileName), data);
		return tfsFileName;
	}

	public String saveFile(byte[] data, String tfsFileName, String suffix) throws IOException {
		return store(data, "T" + UUID.randomUUID());
	}

	public String saveLargeFile(String localFileName, String tfsFileName, String suffix) throws IOException {
		byte[] data = read(localFileName);
		return data == null ? null : saveFile(data, tfsFileName, suffix);
	}

	// 按内容命名，相同内容得到相同的名字
	public String saveUniqueFile(String localFileName, String tfsFileName, String suffix) throws IOException {
		byte[] data = read(localFileName);
		return data == null ? null : store(data, "U" + UUID.nameUUIDFromBytes(data));
	}

	public boolean fetchFile(String tfsFileName, String suffix, String localFileName) throws IOException {
		File file = storedFile(tfsFileName);
		if (!file.exists()) {
			return false;
		}
		FileUtils.copyFile(file, new File(localFileName));
		return true;
	}

	public boolean fetchFile(String tfsFileName, String suffix, OutputStream out) throws IOException {
		File file = storedFile(tfsFileName);
		if (!file.exists()) {
			return false;
		}
		Files.copy(file.toPath(), out);
		return true;
	}

	public boolean unlinkFile(String tfsFileName, String suffix) {
		return storedFile(tfsFileName).delete();
	}

	// 同一个key写入同一个文件
	public int openWriteFile(String tfsFileName, String suffix, String key) {
		int fd = lastFd.incrementAndGet();
		openFiles.put(fd, "K" + UUID.nameUUIDFromBytes(key.getBytes(StandardCharsets.UTF_8)));
		return fd;
	}

	public int writeFile(int fd, byte[] data, int offset, int length) throws IOException {
		FileUtils.writeByteArrayToFile(storedFile(openFiles.get(fd)), data, offset, length, true);
		return length;
	}

	public String closeFile(int fd) {
		return openFiles.remove(fd);
	}
}
