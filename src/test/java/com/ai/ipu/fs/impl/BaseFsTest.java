/*
 * Exercises BaseFs against the TFS client and the tfs home folder. It covers saving from a path, a
 * stream or by content, taking to a path or stream, deleting, appending under a key, and argument
 * checks. Each test records the local files it writes and the stored names it keeps, and cleanUp
 * removes both after every test. A save is judged by taking the name back and comparing bytes.
 */
package com.ai.ipu.fs.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.ai.ipu.fs.util.FsManager;
import com.taobao.common.tfs.TfsManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.junit.After;
import org.junit.Test;

public class BaseFsTest {
	private final BaseFs fs = new BaseFs();
	/**
	 * Local files to delete after the test; the same file may appear twice, and the second delete
	 * simply returns false.
	 */
	private final List<File> files = new ArrayList<File>();
	private final List<String> stored = new ArrayList<String>();

	@After
	public void cleanUp() throws Exception {
		// Delete results are ignored, so one missing file or name does not stop the rest of the
		// cleanup.
		for (File file : files) {
			file.delete();
		}
		for (String name : stored) {
			fs.deleteFile(name);
		}
	}

	// a file under the tfs home
	private File homeFile(String name, byte[] data) throws Exception {
		File file = new File(FsManager.getLocalFileName(name));
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), data);
		files.add(file);
		return file;
	}

	/**
	 * The non-null check fails the test at the save itself. The name is then registered for
	 * deletion in cleanUp.
	 */
	private String keep(String name) {
		assertNotNull(name);
		stored.add(name);
		return name;
	}

	private byte[] take(String name) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		assertTrue(fs.takeFile(name, out));
		return out.toByteArray();
	}

	private static byte[] bytes(String text) {
		return text.getBytes(StandardCharsets.UTF_8);
	}

	@Test
	public void savesLocalFileAndTakesItToStream() throws Exception {
		File file = homeFile("base-local.txt", bytes("local file"));
		String name = keep(fs.saveFile(file.getPath()));
		assertArrayEquals(bytes("local file"), take(name));
	}

	// an unreadable file ends in null after its tries
	@Test(timeout = 10000)
	public void saveOfUnreadableFileGivesNull() throws Exception {
		// The timeout makes the test fail rather than hang if saving keeps retrying.
		assertNull(fs.saveFile(FsManager.getLocalFileName("base-no-such-file")));
	}

	// the same content gives back the same name
	@Test
	public void savesUniqueFileByContent() throws Exception {
		homeFile("base-unique-1.txt", bytes("unique"));
		homeFile("base-unique-2.txt", bytes("unique"));
		homeFile("base-unique-3.txt", bytes("other"));
		// The first and second files hold the same bytes and must share one stored name. The third
		// differs and must get another.
		String name = keep(fs.saveUniqueFile("base-unique-1.txt"));
		assertEquals(name, fs.saveUniqueFile("base-unique-2.txt"));
		assertNotEquals(name, keep(fs.saveUniqueFile("base-unique-3.txt")));
		assertArrayEquals(bytes("unique"), take(name));
	}

	// a small stream as bytes, one over 0.5 MB through a temp file
	@Test
	public void savesSmallAndLargeStreams() throws Exception {
		// 600 * 1024 = 614400 bytes is above 0.5 MB (524288), so the second pass takes the
		// large-stream path. The fixed seed keeps the data the same on every run.
		byte[] large = new byte[600 * 1024];
		new Random(1).nextBytes(large);
		for (byte[] data : new byte[][] { bytes("small stream"), large }) {
			File file = homeFile("base-stream.bin", data);
			try (FileInputStream in = new FileInputStream(file)) {
				assertArrayEquals(data, take(keep(fs.saveFile(in))));
			}
		}
	}

	// when the first upload fails, the retry sends the whole stream again
	@Test
	public void retriedStreamSaveSendsWholeStream() throws Exception {
		// The private static field is swapped by reflection, so getDefaultTfsManager hands out the
		// failing manager. The real manager is fetched first so it exists and can be put back.
		Field field = FsManager.class.getDeclaredField("defaultTfsManager");
		field.setAccessible(true);
		Object manager = FsManager.getDefaultTfsManager();
		byte[] large = new byte[600 * 1024];
		new Random(2).nextBytes(large);
		try {
			for (byte[] data : new byte[][] { bytes("retried stream"), large }) {
				// A new manager per pass makes each pass fail exactly once. The first saveFile
				// returns null, and later calls store normally. In the TfsManager shown,
				// saveLargeFile also goes through saveFile, so the large pass fails once too.
				field.set(null, new TfsManager() {
					private boolean failed;

					@Override
					public String saveFile(byte[] bytes, String tfsFileName, String suffix) throws IOException {
						if (failed) {
							return super.saveFile(bytes, tfsFileName, suffix);
						}
						failed = true;
						return null;
					}
				});
				File file = homeFile("base-retry.bin", data);
				try (FileInputStream in = new FileInputStream(file)) {
					// Equal bytes after the failed first try show that the retry carried the whole
					// stream, not what was left of it.
					assertArrayEquals(data, take(keep(fs.saveFile(in))));
				}
			}
		} finally {
			// The real manager is restored even on failure, so later tests do not get the failing
			// one.
			field.set(null, manager);
		}
	}

	@Test
	public void takesFileToLocalPath() throws Exception {
		String name = keep(fs.saveFile(homeFile("base-take.txt", bytes("to a file")).getPath()));
		// The target is registered for deletion before the take, so it is removed even if the
		// assertions fail.
		File target = new File(FsManager.getLocalFileName("base-taken.txt"));
		files.add(target);
		assertTrue(fs.takeFile(name, target.getPath()));
		assertArrayEquals(bytes("to a file"), Files.readAllBytes(target.toPath()));
	}

	// a deleted name can no longer be taken
	@Test
	public void deletesStoredFile() throws Exception {
		// This name is not kept, because the test deletes it itself.
		String name = fs.saveFile(homeFile("base-delete.txt", bytes("gone")).getPath());
		assertTrue(fs.deleteFile(name));
		// After deletion both take and a second delete report false instead of throwing.
		assertFalse(fs.takeFile(name, new ByteArrayOutputStream()));
		assertFalse(fs.deleteFile(name));
	}

	// data under one key goes to one stored file
	@Test
	public void appendsUnderOneKey() throws Exception {
		// The nanoTime suffix gives a fresh key each run. In the TfsManager shown, the stored file
		// is named from the key and appended to, so a fixed key would collect data from earlier
		// runs.
		String key = "base-append-" + System.nanoTime();
		String name = keep(fs.appendFile(key, null, bytes("one,")));
		// A second append under the same key must return the same name, and the take must show
		// both parts in order.
		assertEquals(name, fs.appendFile(key, null, bytes("two")));
		assertArrayEquals(bytes("one,two"), take(name));
	}

	// empty names, keys and data throw
	@Test
	public void emptyArgumentsThrow() {
		// Empty or null names, an empty key and zero-length data must each throw, not return false
		// or null.
		assertThrows(Exception.class, () -> fs.takeFile("", "x"));
		assertThrows(Exception.class, () -> fs.takeFile(null, new ByteArrayOutputStream()));
		assertThrows(Exception.class, () -> fs.deleteFile(""));
		assertThrows(Exception.class, () -> fs.appendFile("", null, bytes("x")));
		assertThrows(Exception.class, () -> fs.appendFile("key", null, new byte[0]));
	}
}
