/*
 * Wraps the TFS client from FsManager for saving, fetching, deleting and appending files. Each
 * call asks FsManager for the default TfsManager afresh; when none is available, saves yield null
 * and fetch or delete yield false instead of throwing. The three save methods share one retry loop
 * that repeats the upload until a non-empty name comes back or the attempt count exceeds the
 * configured maximum, then return that name or null. The local-cache flag and file home are read
 * once at construction and are used by CacheFs.
 */
package com.ai.ipu.fs.impl;

import com.ai.ipu.basic.file.FileUtil;
import com.ai.ipu.fs.IBaseFs;
import com.ai.ipu.fs.util.FsConstant;
import com.ai.ipu.fs.util.FsManager;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import com.taobao.common.tfs.TfsManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.log4j.Logger;

public class BaseFs implements IBaseFs {
    private static final Logger logger      = Logger.getLogger(BaseFs.class);

    // 是否需要本地文件缓存（true:缓存-注意缓存时占用本地空间，要手工删除,false:不缓存-则直接从tfs取回文件，速度较慢）
    protected boolean           needLocalFileCache;

    // 要保存的本地文件目录
    protected String            tfsFileHome;

    public BaseFs(){
        // Both settings are captured once, so configuration changes after construction do not
        // reach this instance.
        this.needLocalFileCache = FsManager.isNeedLocalFileCache();
        this.tfsFileHome = FsManager.getTfsFileHome();
    }
    
    
    @Override
    public String saveFile(String filePath) throws Exception {
        boolean needRetry = true;
        // The maximum is parsed on each call; a non-numeric setting throws NumberFormatException
        // before any upload is tried.
        int maxTryNum = Integer.parseInt(FsManager.getMaxTryNum());
        int tryNum = 0;
        String tfsFileHashCode = null; // TODO：不应该是要返回null哦，报异常是不是更好？
        // Each pass counts one attempt; with a maximum of 2 the passes run at tryNum 1, 2 and 3,
        // so up to three uploads are made before null is returned, with no pause between them.
        while (needRetry) {
            tryNum = tryNum + 1;
            // The manager is fetched on every pass, so a later pass can succeed once FsManager
            // supplies one.
            TfsManager tfsManager = FsManager.getDefaultTfsManager();
            if (tfsManager != null) {
                tfsFileHashCode = tfsManager.saveLargeFile(filePath, null, null);
            }
            // A null or empty name counts as a failure; only after tryNum passes the maximum is
            // the error logged and the loop left.
            if (tfsFileHashCode == null || "".equals(tfsFileHashCode)) {
                // 如果最多只尝试一次，tryNum等于2时就不需要再执行了，所以是大于才退出
                if (tryNum > maxTryNum) {
                    logger.error("save file to tfs error......file_name=" + filePath);
                    needRetry = false;
                }
            } else {
                needRetry = false;
            }
        }

        return tfsFileHashCode;
    }
    
    /**
     * 把本地文件保存到Tfs服务器，如果文件已经存在，返回已存在文件的tfsFileHashCode
     * 若文件不存在，则创建并返回该文件的tfsFileHashCode
     * 注意:该API先判断文件是否存在，再保存文件，这可能会造成一定的性能损失；如果您能确保文件不存在，可以使用saveFile方法保存文件
     * 
     * @param fileName
     *            本地文件名
     * @return 返回文件在TFS文件系统内部的名字
     * @throws Exception
     */
	@Override
	public String saveUniqueFile(String fileName) throws Exception {
		// Unlike saveFile(String), the argument is a file name that FsManager resolves to a local
		// path before upload.
		String filePath = FsManager.getLocalFileName(fileName);
		boolean needRetry = true;
		int maxTryNum = Integer.parseInt(FsManager.getMaxTryNum());
		int tryNum = 0;
		String tfsFileHashCode = null; // TODO：不应该是要返回null哦，报异常是不是更好？
		while (needRetry) {
			tryNum = tryNum + 1;
			TfsManager tfsManager = FsManager.getDefaultTfsManager();
			if (tfsManager != null) {
				tfsFileHashCode = tfsManager.saveUniqueFile(filePath, null,
						null);
			}
			if (tfsFileHashCode == null || "".equals(tfsFileHashCode)) {
				// 如果最多只尝试一次，tryNum等于2时就不需要再执行了，所以是大于才退出
				if (tryNum > maxTryNum) {
					logger.error("save file to tfs error......file_name="
							+ filePath);
					needRetry = false;
				}
			} else {
				needRetry = false;
			}
		}

		return tfsFileHashCode;
	}

    
    
    @Override
    public String saveFile(FileInputStream fis) throws Exception {
        boolean needRetry = true;
        int maxTryNum = Integer.parseInt(FsManager.getMaxTryNum());
        int tryNum = 0;
        String tfsFileHashCode = null; // TODO：不应该是要返回null哦，报异常是不是更好？
        File tempFile = null;
        // 每次尝试都从流的起始位置重新读取
        long startPosition = fis.getChannel().position();
        while (needRetry) {
            tryNum = tryNum + 1;
            // Rewinding matters because a failed attempt may already have consumed the stream; the
            // target is the position at entry, not zero, so a partly read stream uploads only its
            // remainder.
            fis.getChannel().position(startPosition);
            TfsManager tfsManager = FsManager.getDefaultTfsManager();
            // TODO 根据实际情况，从配置文件获得0.5M
            if (tfsManager == null) {
                tfsFileHashCode = null;
            } else if (fis.getChannel().size() > 0.5 * 1024 * 1024) {
                // This branch runs when the whole file length, not the bytes left after
                // startPosition, exceeds 524288 bytes (0.5 MiB); the data is spooled to a temp
                // file and sent with saveLargeFile, while smaller data goes up as one byte array.
                FileUtil.initDirectory(FsConstant.CACHE_DIRECTORY);
                // createTempFile with a null suffix gives a unique name ending in .tmp in the
                // default temp directory.
                tempFile = File.createTempFile("ipu", null); // 保证文件名的惟一性
                if (logger.isDebugEnabled()) {
                    logger.debug("生成临时文件:" + tempFile);
                }
                // The temporary file is removed right after the upload attempt, whether or not a
                // hash came back, and also when the write or the upload throws.
                try {
                    FileUtil.writeFile(fis, tempFile.getCanonicalPath());
                    tfsFileHashCode = tfsManager.saveLargeFile(tempFile.getCanonicalPath(), null, null);
                } finally {
                    tempFile.delete();
                }
            } else {
                // IOUtils reads from the rewound position to the end of the stream, so the whole
                // remainder is held in memory at once.
                byte[] data = IOUtils.toByteArray(fis); // 长文件数据转换为byte数组，有可能byte[]很大？
                tfsFileHashCode = tfsManager.saveFile(data, null, null);
            }
            if (tfsFileHashCode == null || "".equals(tfsFileHashCode)) {
                // 如果最多只尝试一次，tryNum等于2时就不需要再执行了，所以是大于才退出
                if (tryNum > maxTryNum) {
                    logger.error("save file to tfs error......");
                    needRetry = false;
                }

            } else {
                needRetry = false;
            }

        }

        return tfsFileHashCode;
    }

    /**
     * 从TFS文件系统里取出文件保存在本地
     * 
     * @param tfsFileHashCode
     *            tfs文件的hash_code
     * @param takeFilePath
     *            把tfs文件取出后，保存到本地的文件名
     * @return
     * @throws Exception
     */
    @Override
    public boolean takeFile(String tfsFileHashCode, String takeFilePath) throws Exception {
        // A null or empty name throws before the manager is looked up; without a manager the
        // method returns false.
        if (StringUtils.isEmpty(tfsFileHashCode)) {
            throw new Exception("tfsFileHashCode is empty.");
        }
        boolean flag = false;
        TfsManager tfsManager = FsManager.getDefaultTfsManager();
        if (tfsManager != null) {
            flag = tfsManager.fetchFile(tfsFileHashCode, null, takeFilePath);
        }
        return flag;
    }


    @Override
	public boolean takeFile(String tfsFileHashCode, OutputStream out) throws Exception{
        if (StringUtils.isEmpty(tfsFileHashCode)) {
            throw new Exception("tfsFileHashCode is empty.");
        }
        boolean flag = false;
        TfsManager tfsManager = FsManager.getDefaultTfsManager();
        if (tfsManager != null) {
            flag = tfsManager.fetchFile(tfsFileHashCode, null, out);
        }
        return flag;
	}

    /**
     * BaseFs无法实现该方法，具体实现类内需要覆写该方法
     */
    @Override
    public InputStream takeFile(String tfsFileHashCode) throws Exception {
        throw new Exception("The takeFile method of BaseFs is not specifically implemented");
    }

    /**
     * 从TFS文件系统里删除文件
     * 
     * @param tfsFileHashCode
     *            tfs文件的hash_code
     * @return
     * @throws Exception
     */
    @Override
    public boolean deleteFile(String tfsFileHashCode) throws Exception {
        // Same guard as takeFile: a null or empty name throws, and a missing manager yields false
        // rather than an error.
        if (StringUtils.isEmpty(tfsFileHashCode)) {
            throw new Exception("tfsFileHashCode is empty.");
        }
        boolean flag = false;
        TfsManager tfsManager = FsManager.getDefaultTfsManager();
        if (tfsManager != null) {
            flag = tfsManager.unlinkFile(tfsFileHashCode, null);
        }
        return flag;
    }
    
    @Override
    public String appendFile(String fileKey, String suffix, byte[] data) throws Exception {
        // Both checks run before the manager is fetched, so empty input never opens a write
        // descriptor.
        if (StringUtils.isEmpty(fileKey)) {
            throw new Exception("fileKey is empty.");
        }
        if (ArrayUtils.isEmpty(data)) {
            throw new Exception("data is empty.");
        }
        String tfsFileHashCode = null;
        TfsManager tfsManager = FsManager.getDefaultTfsManager();
        if (tfsManager != null) {
            // The whole array is written through a single descriptor, closed even when the write
            // throws, and closeFile returns the stored name. Without a manager, null is returned.
            int fd = tfsManager.openWriteFile(null, suffix, fileKey);
            try {
                tfsManager.writeFile(fd, data, 0, data.length);
            } finally {
                tfsFileHashCode = tfsManager.closeFile(fd);
            }
        }
        return tfsFileHashCode;
    }

}
