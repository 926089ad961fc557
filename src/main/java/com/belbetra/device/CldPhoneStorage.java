/*
 * Finds writable storage volumes on an Android device, locates a resource directory on them,
 * reports free and total space, and reads SD/MMC card attributes from sysfs. getStorageCardPaths
 * first takes primary external storage, then parses the output of the mount command. If that
 * yields nothing, it falls back to /proc/mounts and vold.fstab through the shared static lists
 * mMounts and mVold, which readMountsFile, readVoldFile, compareMountsWithVold and cleanMountsList
 * fill and filter in that order before the lists are cleared. getDesignationPath searches the
 * volumes from that list and caches its first hit in a static field. getMMCInfo works on its own
 * and probes up to three mmcblk devices.
 */
package com.belbetra.device;

import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.belbetra.file.CldDirectory;
import com.belbetra.log.CldLog;
import com.belbetra.utils.CldPackage;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/**
 * 类描述：手机存储控制类
 */
public class CldPhoneStorage {
	/**
	 * Lazily created singleton; all other fields are static, so every caller shares the same lists
	 * and cache anyway.
	 */
	private static CldPhoneStorage mCldPhoneStorage = null;
	/**
	 * Working list for the fallback search: readMountsFile fills it, compareMountsWithVold and
	 * cleanMountsList prune it, and getStorageCardPaths copies it out and clears it.
	 */
	private static ArrayList<String> mMounts = new ArrayList<String>();
	/**
	 * Filled by readVoldFile and used only as a membership set by compareMountsWithVold, which
	 * clears it.
	 */
	private static ArrayList<String> mVold = new ArrayList<String>();
	/**
	 * Every directory with the requested name that the tree scan meets, whether or not it holds
	 * the file; getDesignationPath falls back to its first entry.
	 */
	private static ArrayList<String> mNaviOne = new ArrayList<String>();
	/**
	 * Once non-null, getDesignationPath returns it for any directory and file arguments; no code
	 * in this class resets it.
	 */
	private static String strNaviOnePath = null;

	private CldPhoneStorage() {
	}

	/**
	 * 功能描述：获取CldPhoneStorage对象
	 * 
	 * @return CldPhoneStorage
	 */
	public static synchronized CldPhoneStorage getInstance() {
		// synchronized ensures only one instance is created even when several threads call at
		// once.
		if (mCldPhoneStorage == null) {
			mCldPhoneStorage = new CldPhoneStorage();
		}
		return mCldPhoneStorage;
	}

	/**
	 * 功能描述：获取存储卡的剩余容量，单位byte
	 * 
	 * @param path
	 * @return 可用空间 字节数
	 */
	@SuppressWarnings("deprecation")
	public long getFreeSize(String path) {
		long nAvailaBlock = 0;
		long nBlockSize = 0;
		StatFs statfs = new StatFs(path);
		if (statfs != null) {
			nBlockSize = statfs.getBlockSize();
			nAvailaBlock = statfs.getAvailableBlocks();
		}
		// Both factors are long, so the product does not overflow int range; e.g. 1000 free blocks
		// of 4096 bytes gives 4,096,000 bytes.
		return nAvailaBlock * nBlockSize;
	}

	/**
	 * 功能描述：检查SD是否挂载
	 * 
	 * @return SD是否挂载
	 */
	public boolean isSdCardMounted() {
		String str = Environment.getExternalStorageState();
		// Only MEDIA_MOUNTED counts, so a read-only mounted card reports false.
		if (str.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		}

		return false;
	}

	/**
	 * 功能描述：获取系统的容量和剩余容量
	 * 
	 * @return 数组：[0]系统容量 [1]系统可用容量
	 */
	public long[] getSystemSize() {
		// 获取系统目录
		File root = Environment.getRootDirectory();
		StatFs sf = new StatFs(root.getPath());
		long blockSize = sf.getBlockSize();
		long blockCount = sf.getBlockCount();
		long availCount = sf.getAvailableBlocks();
		long[] systemsize = new long[2];
		// Results are in KB rather than bytes, unlike getFreeSize; e.g. 262144 blocks of 4096
		// bytes gives 1,073,741,824 / 1024 = 1,048,576 KB.
		systemsize[0] = blockSize * blockCount / 1024; // 总的空间K
		systemsize[1] = availCount * blockSize / 1024; // 可用的空间K
		return systemsize;
	}

	/**
	 * 功能描述：获取所有可用的存储卡的路径
	 * 
	 * @return 可用的存储卡路径列表
	 */
	public List<String> getStorageCardPaths() {
		List<String> paths = new ArrayList<String>();
		// Primary external storage goes first, but only if it exists, is a directory and is
		// writable.
		File extFile = Environment.getExternalStorageDirectory();
		if (extFile.exists() && extFile.isDirectory()
				&& extFile.canWrite()) {
			paths.add(extFile.getAbsolutePath());
		}
		Process process = null;
		BufferedReader br = null;
		try {
			// Each output line is taken as space-separated fields, with the mount point as the
			// second field (index 1).
			process = Runtime.getRuntime().exec("mount");
			InputStream is = process.getInputStream();
			InputStreamReader isr = new InputStreamReader(is);
			br = new BufferedReader(isr);
			String line = null;
			int mountPathIndex = 1;
			while ((line = br.readLine()) != null) {
				// format of sdcard file system: vfat/fuse
				if ((!line.contains("fat") && !line.contains("fuse") && !line
						.contains("storage")) || line.contains("secure")
						|| line.contains("asec") || line.contains("firmware")
						|| line.contains("shell") || line.contains("obb")
						|| line.contains("legacy") || line.contains("data")) {
					// Keeps only lines mentioning fat, fuse or storage, then drops any containing
					// secure, asec, firmware, shell, obb, legacy or data anywhere in the line,
					// options included.
					continue;
				}
				// Splitting on a single space gives empty fields for runs of spaces; an empty
				// field at index 1 has no slash and is skipped below.
				String[] parts = line.split(" ");
				int length = parts.length;
				if (mountPathIndex >= length) {
					continue;
				}
				String mountPath = parts[mountPathIndex];
				if (!mountPath.contains("/")
						|| mountPath.contains("data") || mountPath.contains("Data")) {
					continue;
				}
				File mountRoot = new File(mountPath);
				if (!mountRoot.exists() || !mountRoot.isDirectory()
						|| !mountRoot.canWrite()) {
					// Below Android 6.0 an unwritable mount point is rejected; from 6.0 on, it is
					// still accepted if it has an Android/data directory.
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
						continue;
					} else {
						// Android 6.0及以上，挂载点不可写时检查其Android/data目录是否存在
						File ext = new File(mountPath + "/Android/data");
						if (!ext.exists() || !ext.isDirectory()) {
							continue;
						}
					}
				}

				// The primary volume was added at the start, so an exact string match is skipped
				// to avoid a duplicate; another spelling of the same path would not match.
				boolean equalsToPrimarySD = mountPath.equals(extFile
						.getAbsolutePath());
				if (equalsToPrimarySD) {
					continue;
				}
				// Volumes reporting zero free bytes are left out.
				if (getFreeSize(mountPath) > 0) {
					paths.add(mountPath);
				}
			}
		} catch (IOException e) {
			// On an exec or read failure, the paths gathered so far are kept and the fallback
			// below may still run.
			e.printStackTrace();
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (process != null) {
				process.destroy();
			}
		}
		// 未检索出存储卡时，读取mounts和vold文件并比较两者得到挂载点
		if (paths.size() < 1) {
			// Order matters: both lists are read, compareMountsWithVold filters mMounts against
			// mVold, and cleanMountsList drops unusable entries; clearing afterwards lets the next
			// fallback start empty.
			readMountsFile();
			readVoldFile();

			compareMountsWithVold();
			cleanMountsList();

			paths.addAll(mMounts);
			mMounts.clear();
			mVold.clear();
		}

		if (paths.size() > 1) {
			// 如果第一个元素是环境变量SECONDARY_STORAGE指定的路径，将其移到末尾
			String exSd = System.getenv("SECONDARY_STORAGE");
			// Example: [/storage/sdcard1, /storage/sdcard0] with
			// SECONDARY_STORAGE=/storage/sdcard1 becomes [/storage/sdcard0, /storage/sdcard1].
			if (!TextUtils.isEmpty(exSd) && exSd.equals(paths.get(0))) {
				paths.remove(0);
				paths.add(exSd);
			}
		} else if (paths.size() == 0) {
			// The returned list therefore always has at least one element: the primary directory
			// or the literal fallback path.
			paths.add(getDefaultCard());
		}

		return paths;
	}

	/**
	 * 功能描述：获取资源所在SD上的路径
	 * 
	 * @param directory
	 *            存放的目录
	 * @param file
	 *            文件
	 * @return 资源所在SD上的路径
	 */
	public String getDesignationPath(String directory, String file) {
		// Searches only while nothing is cached; a search that finds nothing leaves the cache
		// null, so the next call searches again.
		if (null == strNaviOnePath) {
			// 获取挂载点
			List<String> mount = getStorageCardPaths();
			String strPath = null;
			int sdk = Build.VERSION.SDK_INT;
			// 如果是android 4.4及以上，先判断私有目录下有没有
			try {
				// From KitKat on, the app-private directory is tried first, e.g. mount
				// /storage/sdcard0 with directory navi gives
				// /storage/sdcard0/Android/data/<package>/files/navi.
				if (sdk >= Build.VERSION_CODES.KITKAT) {
					strPath = "/Android/data/" + CldPackage.getPackageName()
							+ "/files/" + directory;
				} else {
					strPath = "/" + directory;
				}
			} catch (Exception e) {
				// If the package name lookup throws, the public path is used instead.
				strPath = "/" + directory;
			}
			// Mounts are checked in list order, and the first one whose directory holds the file
			// is cached and returned.
			for (int i = 0; i < mount.size(); i++) {
				File filePath = new File(mount.get(i) + strPath);

				// 先检测传入的路径是否有资源存在
				if (CldDirectory.findFileInDirectory(filePath, file)) {
					strNaviOnePath = filePath.getAbsolutePath();
					return strNaviOnePath;
				}
			}
			// 如果私有目录下没有就在第一个挂载点的公有目录下继续检索
			if (sdk >= 19) {
				// The public directory is then tried only on the first mount; get(0) cannot fail
				// because getStorageCardPaths never returns an empty list.
				strPath = "/" + directory;
				File filePath = new File(mount.get(0) + strPath);
				// 先检测传入的路径是否有资源存在
				if (CldDirectory.findFileInDirectory(filePath, file)) {
					strNaviOnePath = filePath.getAbsolutePath();
					return strNaviOnePath;
				}
			}
			// Cleared so the fallback below sees only directories found in this search.
			mNaviOne.clear();// 先清零
			// 遍历外部存储器，在指定目录下
			for (int i = 0; i < mount.size(); i++) {
				File filePath = new File(mount.get(i));
				// Scans each mount's children and grandchildren for a directory with that name;
				// the result goes straight into the cache, and null means keep looking.
				strNaviOnePath = getDirectoryFilePath(filePath, directory,
						file);
				if (null != strNaviOnePath) {
					return strNaviOnePath;
				}
			}
			// No directory held the file, so the first directory with the right name is cached
			// even without the file.
			if (mNaviOne.size() > 0) {
				strNaviOnePath = mNaviOne.get(0);
				return strNaviOnePath;
			}
		}
		return strNaviOnePath;
	}

	/**
	 * 功能描述：读取Mounts文件
	 */
	protected void readMountsFile() {
		/**
		 * 从mounts文件中得到挂载的sd卡信息，该文件中的第二列为挂载点
		 */
		String devicePath = "/dev/block/vold/";
		// The default card is always the first entry, whatever /proc/mounts contains.
		String defpath = getDefaultCard();
		mMounts.add(defpath);
		Scanner scanner = null;
		try {
			scanner = new Scanner(new File("/proc/mounts"));
			while (scanner.hasNext()) {
				String line = scanner.nextLine().trim();
				if (line.startsWith(devicePath)) {
					// 替换空格
					line = line.replace("\t", " ");
					// Tabs become spaces and runs of spaces collapse, so split(" ") gives true
					// columns; e.g. "a\t\tb" becomes "a b".
					do {
						line = line.replace("  ", " ");
					} while (line.contains("  "));

					String element = line.split(" ")[1]; // 第二列为挂载点
					// Skips the default card, which is already in the list.
					if (!element.equals(defpath)) {
						mMounts.add(element);
					}
				}
			}
		} catch (Exception ignore) {
			// Any exception, such as a missing file or a line with too few columns, ends reading
			// but keeps the entries already added.
			ignore.printStackTrace();
		} finally {
			if (scanner != null) {
				scanner.close();
			}
		}
	}

	/**
	 * 功能描述：读取Vold文件
	 */
	protected void readVoldFile() {
		/**
		 * 从 vold.fstab文件中得到SD卡信息,该文件中的第三列为挂载点
		 */
		String devicePath = "dev_mount";
		String defpath = getDefaultCard();
		mVold.add(defpath);
		Scanner scanner = null;
		try {
			scanner = new Scanner(new File("/system/etc/vold.fstab"));
			while (scanner.hasNext()) {
				String line = scanner.nextLine().trim();
				if (line.startsWith(devicePath)) {
					// 替换空格
					line = line.replace("\t", " ");
					do {
						line = line.replace("  ", " ");
					} while (line.contains("  "));

					// For a line like "dev_mount sdcard /mnt/extsd auto ..." this yields
					// /mnt/extsd.
					String element = line.split(" ")[2]; // 第三列为挂载点
					// Anything from the first colon on is dropped, e.g. /mnt/extsd:x becomes
					// /mnt/extsd.
					if (element.contains(":")) {
						element = element.substring(0, element.indexOf(":"));
					}
					if (!element.equals(defpath)) {
						mVold.add(element);
					}
				}
			}
		} catch (Exception ignore) {
			ignore.printStackTrace();
		} finally {
			if (scanner != null) {
				scanner.close();
			}
		}
	}

	/**
	 * 功能描述：比较mounts和vold文件获取正确的SD卡路径
	 */
	protected static void compareMountsWithVold() {
		// Paths containing storage are always kept; others survive only if vold lists them. The
		// i-- after each removal re-checks the element that shifted into slot i.
		for (int i = 0; i < mMounts.size(); i++) {
			String mount = mMounts.get(i);
			if (!mount.contains("storage")) {
				if (!mVold.contains(mount)) {
					mMounts.remove(i--);
				}
			}
		}
		mVold.clear();
	}

	/**
	 * 功能描述：清理不存在的SD卡
	 */
	protected static void cleanMountsList() {
		// Drops entries that are missing, not directories or unwritable, using the same i-- step
		// after removal.
		for (int i = 0; i < mMounts.size(); i++) {
			String mount = mMounts.get(i);
			File root = new File(mount);
			if (!root.exists() || !root.isDirectory() || !root.canWrite()) {
				mMounts.remove(i--);
			}
		}
	}

	/**
	 * 功能描述：在给定目录的子目录中查找指定目录名下的文件
	 * 
	 * @param file
	 *            要检索的目录
	 * @param directory
	 *            存放的目录名
	 * @param Onefile
	 *            文件名
	 * @return 文件的储存位置
	 */
	protected String getDirectoryFilePathEx(File file, String directory,
			String Onefile) {
		// Looks only at direct children of file; each child with the matching name is recorded in
		// mNaviOne, and the first one holding Onefile is returned. Returns null when listFiles
		// returns null or no match is found.
		File[] listFiles = file.listFiles();
		int i;
		String strNaviOnePath = null;
		if (listFiles != null) {
			for (i = 0; i < listFiles.length; i++) {
				if (listFiles[i].isDirectory()) {
					if (listFiles[i].getName().equals(directory)) {
						mNaviOne.add(listFiles[i].getAbsolutePath());
						if (CldDirectory.findFileInDirectory(listFiles[i],
								Onefile)) {
							return listFiles[i].getAbsolutePath();
						}
					}
				}
			}
		}
		return strNaviOnePath;
	}

	/**
	 * 功能描述：在给定目录及其下一级子目录中查找指定目录名下的文件
	 * 
	 * @param file
	 *            要检索的目录
	 * @param directory
	 *            存放的目录名
	 * @param Onefile
	 *            文件名
	 * @return 文件的储存位置
	 */
	private String getDirectoryFilePath(File file, String directory, String Onefile) {
		// Depth is two levels: for each child directory, it checks the child itself, then that
		// child's children through getDirectoryFilePathEx. mount/navi and mount/foo/navi are
		// found, but mount/foo/bar/navi is not; visit order follows listFiles, which is
		// unspecified.
		File[] listFiles = file.listFiles();
		int i;
		String strNaviOnePath = null;
		if (listFiles != null) {
			for (i = 0; i < listFiles.length; i++) {
				if (listFiles[i].isDirectory()) {
					if (listFiles[i].getName().equals(directory)) {
						mNaviOne.add(listFiles[i].getAbsolutePath());
						if (CldDirectory.findFileInDirectory(listFiles[i],
								Onefile)) {
							return listFiles[i].getAbsolutePath();
						}
					}
					strNaviOnePath = getDirectoryFilePathEx(listFiles[i],
							directory, Onefile);
					if (null != strNaviOnePath) {
						return strNaviOnePath;
					}
				}
			}
		}
		return strNaviOnePath;
	}

	private String getDefaultCard() {
		File extFile = Environment.getExternalStorageDirectory();
		if (extFile.exists() && extFile.isDirectory()
				&& extFile.canWrite()) {
			return extFile.getAbsolutePath();
		}
		// Literal path returned when primary external storage is unusable.
		return "/mnt/sdcard";
	}

	/**
	 * Fields hold the first line of the sysfs file of the same name under the device directory; a
	 * field stays null if its file could not be read.
	 */
	public static class MMCInfo {
		String name; // 名称
		String cid; // 设备标识号
		String csd; // 设备相关参数，特殊厂商使用
		String fwrev; // firmware 版本
		String hwrev; // hardware 版本
		String manfid; // 生产商标识号
		String oemid; // 原始设备制造商代号
		String serial; // 串号
		String scr; // sd相关配置
		String date; // 生产日期
	}

	public MMCInfo getMMCInfo() {
		String device = null;

		List<MMCInfo> mmcs = new ArrayList<MMCInfo>();

		for (int i = 0; i < 3; i++) {
			// isSd is assigned a plain boolean, so it is non-null after the read; any device whose
			// type file was read is recorded, whether its type is sd or not.
			Boolean isSd = null;

			try {
				FileReader reader = new FileReader("/sys/block/mmcblk" + i
						+ "/device/type");
				BufferedReader breader = new BufferedReader(reader);
				String s = breader.readLine();
				// An empty type file makes readLine return null, so this throws; the outer catch
				// then skips that device.
				s = s.toLowerCase();

				isSd = s.contentEquals("sd");
				breader.close();
				reader.close();

				if (isSd != null) {
					device = "/sys/block/mmcblk" + i + "/device/";

					MMCInfo mmc = new MMCInfo();

					// Each attribute has its own try, so one missing file leaves only that field
					// null while the rest are still read.
					try {
						reader = new FileReader(device + "name");
						breader = new BufferedReader(reader);
						s = breader.readLine();
						mmc.name = s;
						breader.close();
						reader.close();
						CldLog.p("name: " + mmc.name);
					} catch (Exception e) {
						CldLog.p(e.getMessage());
					}

					try {
						reader = new FileReader(device + "cid");
						breader = new BufferedReader(reader);
						s = breader.readLine();
						mmc.cid = s;
						breader.close();
						reader.close();
						CldLog.p("cid" + mmc.cid);
					} catch (Exception e) {
						CldLog.p(e.getMessage());
					}

					try {
						reader = new FileReader(device + "csd");
						breader = new BufferedReader(reader);
						s = breader.readLine();
						mmc.csd = s;

						breader.close();
						reader.close();
						CldLog.p("csd: " + mmc.csd);
					} catch (Exception e) {
						CldLog.p(e.getMessage());
					}

					try {
						reader = new FileReader(device + "fwrev");
						breader = new BufferedReader(reader);
						s = breader.readLine();
						mmc.fwrev = s;
						breader.close();
						reader.close();
						CldLog.p("fwrev: " + mmc.fwrev);
					} catch (Exception e) {
						CldLog.p(e.getMessage());
					}

					try {
						reader = new FileReader(device + "hwrev");
						breader = new BufferedReader(reader);
						s = breader.readLine();
						mmc.hwrev = s;
						breader.close();
						reader.close();
						CldLog.p("hwrev: " + mmc.hwrev);
					} catch (Exception e) {
						CldLog.p(e.getMessage());
					}

					try {
						reader = new FileReader(device + "manfid");
						breader = new BufferedReader(reader);
						s = breader.readLine();
						mmc.manfid = s;
						breader.close();
						reader.close();
						CldLog.p("manfid: " + mmc.manfid);
					} catch (Exception e) {
						CldLog.p(e.getMessage());
					}

					try {
						reader = new FileReader(device + "oemid");
						breader = new BufferedReader(reader);
						s = breader.readLine();
						mmc.oemid = s;
						breader.close();
						reader.close();
						CldLog.p("oemid: " + mmc.oemid);
					} catch (Exception e) {
						CldLog.p(e.getMessage());
					}

					try {
						reader = new FileReader(device + "scr");
						breader = new BufferedReader(reader);
						s = breader.readLine();
						mmc.scr = s;
						breader.close();
						reader.close();
						CldLog.p("scr: " + mmc.scr);
					} catch (Exception e) {
						CldLog.p(e.getMessage());
					}

					try {
						reader = new FileReader(device + "serial");
						breader = new BufferedReader(reader);
						s = breader.readLine();
						mmc.serial = s;
						breader.close();
						reader.close();
						CldLog.p("serial: " + mmc.serial);
					} catch (Exception e) {
						CldLog.p(e.getMessage());
					}

					try {
						reader = new FileReader(device + "date");
						breader = new BufferedReader(reader);
						s = breader.readLine();
						mmc.date = s;
						breader.close();
						reader.close();
						CldLog.p("date: " + mmc.date);
					} catch (Exception e) {
						CldLog.p(e.getMessage());
					}

					mmcs.add(mmc);
				}

			} catch (Exception e) {
				// A failure for mmcblk i is logged and the loop moves on to the next index.
				CldLog.p(e.getMessage());
			}
		}

		int count = mmcs.size();
		if (count > 0) {
			// Returns the last device recorded, i.e. the highest index read; e.g. if mmcblk0 and
			// mmcblk1 were both readable, mmcblk1's info is returned, and null if none were.
			return mmcs.get(count - 1);
		}

		return null;
	}
}
