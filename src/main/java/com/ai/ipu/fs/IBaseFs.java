/*
 * Declares the basic file-store operations. Saving takes a local file, a content-unique file or a
 * stream and returns a stored name. Taking sends it to a path, a stream or a new InputStream. The
 * interface also covers deleting and appending data under a key.
 */
package com.ai.ipu.fs;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件系统的基本操作
 */
public interface IBaseFs {

	String saveFile(String filePath) throws Exception;

	String saveUniqueFile(String fileName) throws Exception;

	String saveFile(FileInputStream fis) throws Exception;

	boolean takeFile(String tfsFileHashCode, String takeFilePath) throws Exception;

	boolean takeFile(String tfsFileHashCode, OutputStream out) throws Exception;

	InputStream takeFile(String tfsFileHashCode) throws Exception;

	boolean deleteFile(String tfsFileHashCode) throws Exception;

	String appendFile(String fileKey, String suffix, byte[] data) throws Exception;
}
