/*
 * Makes sure a sample file exists under tfs_file_home, writing a one-line text when absent, then
 * saves it twice through CacheFs with the Redis cache, takes it to "copy-of-" plus the name, and
 * deletes it. Each result is printed. An optional first argument picks the file name.
 */
import com.ai.ipu.fs.cache.IFsCache.CacheServerType;
import com.ai.ipu.fs.impl.CacheFs;
import com.ai.ipu.fs.util.FsManager;

import java.nio.file.Files;
import java.nio.file.Path;

/**
 * 保存tfs根目录下的一个文件两次，取回到另一个文件，再删除
 */
public class CacheFsExample {
	public static void main(String[] args) throws Exception {
		String name = args.length > 0 ? args[0] : "example.txt";
		// Only this existence check uses the full path; the CacheFs calls below get the bare name.
		Path file = Path.of(FsManager.getLocalFileName(name));
		if (!Files.exists(file)) {
			Files.createDirectories(file.getParent());
			Files.writeString(file, "hello ipu-fs\n");
		}
		CacheFs fs = new CacheFs();
		System.out.println("save: " + fs.saveUniqueFile(name, CacheServerType.REDIS));
		System.out.println("save again: " + fs.saveUniqueFile(name, CacheServerType.REDIS));
		System.out.println("take: " + fs.takeFile(name, "copy-of-" + name, CacheServerType.REDIS));
		System.out.println("delete: " + fs.deleteFile(name, CacheServerType.REDIS));
	}
}
