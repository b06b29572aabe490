/*
 * Extends BaseFs so callers work with local file names instead of TFS names, keeping each file's
 * TFS name and MD5 in a cache chosen per call by server type. Saving uploads only when the file's
 * MD5 differs from the cached one, first deleting the previous TFS copy and its cache entries.
 * Fetching serves the local copy when local caching is on, the file exists and its MD5 is
 * unchanged, and otherwise fetches from TFS by the cached name. Deleting removes the local file,
 * then the TFS file, then the cache entries.
 */
package com.ai.ipu.fs.impl;

import com.ai.ipu.basic.file.FileUtil;
import com.ai.ipu.basic.util.IpuUtility;
import com.ai.ipu.fs.cache.IFsCache;
import com.ai.ipu.fs.helper.CacheFsHelper;
import com.ai.ipu.fs.util.FsFactory;
import com.ai.ipu.fs.util.FsManager;
import org.apache.commons.lang3.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.log4j.Logger;

/**
 * 需要通过cache保存tfsFileHashCode的Fs实现
 */
public class CacheFs extends BaseFs {
	private static final Logger logger = Logger.getLogger(CacheFs.class);
	
	/**
	 * 把本地文件保存到Tfs服务器，如果文件已经存在，返回已存在文件的tfsFileHashCode
	 * 若文件不存在，则创建并返回该文件的tfsFileHashCode
	 * 注意:该API先判断文件是否存在，再保存文件；如果您能确保文件不存在，建议使用saveFile方法直接保存文件
	 * 
	 * @param fileName 文件名
	 * @param cacheServerType 缓存服务类型
	 * @return 返回文件在TFS文件系统内部的名字
	 * @throws Exception
	 */
	public String saveUniqueFile(String fileName, IFsCache.CacheServerType cacheServerType) throws Exception {
		CacheFsHelper cacheFsHelper=FsFactory.getCacheFsHelper(cacheServerType);

		String fileHashCode = null;
		// 判断是否存在本地文件，且文件MD5是否改变了
		try {
			// A missing or unreadable cached name leaves fileHashCode null; the exception is only
			// logged, so a first save goes on to upload.
			fileHashCode = cacheFsHelper.takeFileHashCode(fileName);
		} catch (Exception e) {
			logger.debug(e);
		}

		// Example: a file saved before and untouched since has equal MD5s, so its cached name is
		// returned with no upload; after an edit the old TFS file and both cache entries are
		// removed and the file is uploaded again.
		if (cacheFsHelper.isFsMd5Changed(tfsFileHome, fileName)) {
			// 删除旧的tfs文件
			if (!StringUtils.isEmpty(fileHashCode)) {
				super.deleteFile(fileHashCode);
				cacheFsHelper.deleteFileCache(fileName);
			}

			return saveFileByCache(fileName, cacheServerType);
		}
		return fileHashCode;
	}

	/**
	 * 利用Cache机制来保存文件并返回tfsFileHashCode
	 * @param fileName
	 * @param cacheServerType
	 * @return
	 * @throws Exception
	 */
	private String saveFileByCache(String fileName, IFsCache.CacheServerType cacheServerType) throws Exception {
		CacheFsHelper cacheFsHelper=FsFactory.getCacheFsHelper(cacheServerType);
		// 保存TFS文件
		String filePath = FsManager.getLocalFileName(fileName);
		// super.saveFile retries as BaseFs defines and returns null once attempts run out, in
		// which case the cache is left as it was.
		String tfsFileHashCode = super.saveFile(filePath);
		// 保存后得到文件应该在Tfs文件系统内部的ID，如果成功，更新Cache缓存
		if (!StringUtils.isEmpty(tfsFileHashCode)) {
			cacheFsHelper.saveFileHashCode(fileName, tfsFileHashCode);
			// The name is stored before the MD5, and the MD5 is recomputed from the file on disk
			// at this moment.
			cacheFsHelper.saveFileMd5(tfsFileHome, fileName);
		}
		return tfsFileHashCode;
	}

	/**
	 * 从TFS文件系统里取出文件保存到输出文件流中
	 * 
	 * @param fileName 需要取出的文件名称
	 * @param out 输出文件流
	 * @param cacheServerType 缓存服务类型
	 * 
	 * @return
	 * @throws Exception
	 */
	public boolean takeFile(String fileName, OutputStream out,
			IFsCache.CacheServerType cacheServerType) throws Exception {
		CacheFsHelper cacheFsHelper=FsFactory.getCacheFsHelper(cacheServerType);
		
		String filePath = FsManager.getLocalFileName(fileName);
		// isFsMd5Changed is true on any lookup failure, so a file with no cached MD5 is fetched
		// from TFS even when a local copy exists.
		File file = new File(filePath);
		// 基于性能考虑，先从本地文件系统里找，没有才从TFS中找
		if (needLocalFileCache
				&& file.exists()
				&& !cacheFsHelper.isFsMd5Changed(tfsFileHome, fileName)) {
			InputStream in = null;
			try {
				in = new FileInputStream(filePath);
				int len = 0;
				byte[] buffer = new byte[1024];
				// Copies in 1 KB chunks until read returns -1; the output stream is left open for
				// the caller.
				while ((len = in.read(buffer)) > 0) {
					out.write(buffer, 0, len);
				}
			} catch (FileNotFoundException e) {
				logger.error(e);
				IpuUtility.error("文件" + filePath + "不存在，无法下载");
				return false;
			} catch (IOException e) {
				logger.error(e);
				IpuUtility.error("打开文件" + filePath + "时出错，无法下载");
				return false;
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						logger.error(e);
					}
				}
			}
			return true;
		} else {
			// With no cached hash, takeFileHashCode reports the error through IpuUtility.error. An
			// empty cached hash makes the parent method throw "tfsFileHashCode is empty."
			return super.takeFile(cacheFsHelper.takeFileHashCode(fileName), out);
		}
	}

	/**
	 * 从TFS文件系统里取出文件保存在本地
	 * 
	 * @param fileName 需要取出的文件名称
	 * @param takeFileName 本地保存的文件名称
	 * @param cacheServerType 缓存服务类型
	 * @return
	 * @throws Exception
	 */
	public boolean takeFile(String fileName, String takeFileName, IFsCache.CacheServerType cacheServerType) throws Exception {
		CacheFsHelper cacheFsHelper=FsFactory.getCacheFsHelper(cacheServerType);

		String filePath = FsManager.getLocalFileName(fileName);
		String takeFilePath = FsManager.getLocalFileName(takeFileName);
		File file = new File(filePath);
		// 基于性能考虑，先从本地文件系统里找，没有才从TFS中找
		if (needLocalFileCache
				&& file.exists()
				&& !cacheFsHelper.isFsMd5Changed(tfsFileHome, fileName)) {
			FileUtil.copyFile(filePath, takeFilePath);
			return true;
		} else {
			return super.takeFile(cacheFsHelper.takeFileHashCode(fileName), takeFilePath);
		}
	}

	/**
	 * 从TFS和本地文件系统里删除文件
	 * @param fileName 需要删除的文件名称
	 * @param cacheServerType 缓存服务类型
	 * @return
	 * @throws Exception
	 */
	public boolean deleteFile(String fileName, IFsCache.CacheServerType cacheServerType) throws Exception {
		CacheFsHelper cacheFsHelper=FsFactory.getCacheFsHelper(cacheServerType);

		// 先删除本地文件系统里相应的文件(可能需要)
		File file = new File(FsManager.getLocalFileName(fileName));
		// The result of the local delete is ignored, so a file that cannot be removed stays on
		// disk while the TFS delete still goes ahead.
		if (file.exists()) {
			try {
				file.delete();
			} catch (Exception e) {
				logger.debug(e);
			}
		}
		// 再删除TFS文件系统
		boolean deleted = super.deleteFile(cacheFsHelper.takeFileHashCode(fileName));
		// 最后删除cache里的缓存
		if (deleted) {
			// Cache entries are cleared only when TFS confirms the delete, so a failed delete
			// keeps the name available for another attempt.
			cacheFsHelper.deleteFileCache(fileName);
		}
		return deleted;
	}

}
