/*
 * Checks that TfsConf returns values from tfs.xml over given defaults and null or the default for
 * an absent key. It also checks that the config map holds tfs_file_home.
 */
package com.ai.ipu.fs.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TfsConfTest {

	// tfs.xml is read; a missing key gives the default
	@Test
	public void readsSettingsFromTfsXml() throws Exception {
		// tfs.xml is expected to set max_try_num to 2, so the default 5 is ignored.
		assertEquals("2", TfsConf.getValue("max_try_num"));
		assertEquals("2", TfsConf.getValue("max_try_num", "5"));
		assertNull(TfsConf.getValue("no_such_key"));
		assertEquals("5", TfsConf.getValue("no_such_key", "5"));
		assertTrue(TfsConf.getConfig().containsKey("tfs_file_home"));
	}
}
