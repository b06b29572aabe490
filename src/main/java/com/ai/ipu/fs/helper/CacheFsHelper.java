/*
 * Keeps two entries per file name in an IFsCache chosen by server type: the TFS name under the
 * file name plus |hashcode, and the local file's MD5 under the file name plus |md5. Callers
 * compare the current MD5 with the stored one to decide whether a file must be uploaded again.
 * They store both values after an upload and clear both when the file is replaced or deleted.
 */
package com.ai.ipu.fs.helper;

import com.ai.ipu.basic.util.IpuUtility;
import com.ai.ipu.fs.cache.IFsCache;
import com.ai.ipu.fs.util.FsFactory;

import org.apache.log4j.Logger;

public class CacheFsHelper {
	private static final Logger logger = Logger.getLogger(CacheFsHelper.class);
	//后缀
	private final static String SUFFIX_MD5 = "|md5";
	/**
	 * For a file named a.txt the two cache keys are a.txt|md5 and a.txt|hashcode, so both live
	 * side by side in the same cache.
	 */
	private final static String SUFFIX_HASHCODE = "|hashcode";
	
	private IFsCache fsCache;
	
	public CacheFsHelper(IFsCache.CacheServerType cacheServerType) {
		fsCache=FsFactory.getFsCache(cacheServerType);
	}


	/**
	 * 判断文件是否发生了变化
	 * 
	 * @param basePath
	 * @param fileName
	 * @return
	 */
	public boolean isFsMd5Changed(String basePath,String fileName){
		// 取不到文件的md5或缓存里没有md5时，都当作已变化
		try {
			// A null stored MD5 makes equals false, and a null or failing computed MD5 raises an
			// exception that the catch turns into true as well.
			return !FileUniqueUtil.getFileMd5(basePath, fileName).equals(takeFileMd5(fileName));
		} catch (Exception e) {
			logger.debug(e);
			return true;
		}
	}

	/**
	 * 从缓存里取出hashCode
	 */
	public String takeFileHashCode(String fileName) throws Exception  {
		// Existence is checked before reading; a missing entry goes to IpuUtility.error and, if
		// that call returns, null is given back.
		if(fsCache.keyExists(fileName+SUFFIX_HASHCODE))
		{
			return (String)fsCache.get(fileName+SUFFIX_HASHCODE);
		}
		else
		{
			IpuUtility.error("文件"+fileName+"没有在cache里保存hashcode，根据文件名获取hashcode失败！");
		}
		return null;
	}

	/**
	 * 把hashCode保存到cache里
	 */
	public boolean saveFileHashCode(String fileName,String tfsFileHashCode)
			throws Exception {
		logger.debug(fileName+SUFFIX_HASHCODE + ":" + tfsFileHashCode);
		return fsCache.put(fileName+SUFFIX_HASHCODE, tfsFileHashCode);
	}

	/**
	 * 从缓存里取出文件md5
	 */
	public String takeFileMd5(String fileName) throws Exception {
		if(fsCache.keyExists(fileName+SUFFIX_MD5))
		{
			return (String)fsCache.get(fileName+SUFFIX_MD5);
		}
		else
		{
			IpuUtility.error("文件"+fileName+"没有在cache里保存md5，根据文件名获取md5失败！");
		}
		return null;
	}

	/**
	 * 把md5保存到cache里
	 */
	public boolean saveFileMd5(String basePath,String fileName) throws Exception {
		return fsCache.put(fileName+SUFFIX_MD5, FileUniqueUtil.getFileMd5(basePath, fileName));
	}
	
	public void deleteFileCache(String fileName)  throws Exception{
		fsCache.remove(fileName+SUFFIX_MD5);
		fsCache.remove(fileName+SUFFIX_HASHCODE);
	}

}
