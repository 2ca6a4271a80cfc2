/*
 * Wraps a RandomAccessFile opened read-write at a given offset, for synchronized byte-chunk writes
 * and UTF string records. It also offers static helpers to create, delete and locate writable
 * external storage. getSdCard uses the mounted primary storage and otherwise falls back to
 * getSdCardPath. That method tries, in order, the sdcard line of vold.fstab, the storage
 * environment variables, the primary storage directory and its sibling directories. It returns the
 * first path that is writable and has more than 20 MB free. An instance holds the open file until
 * close is called.
 */
package com.zalvilio.mobilemanager.util;

import android.os.Environment;
import android.os.StatFs;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Map;

public class FileUtil {

	private RandomAccessFile oSavedFile;
	private File f;
	long nPos;

	/**
	 * "rw" mode creates the file if it is absent. The seek makes the first write land at nPos; for
	 * example, nPos 4096 resumes after the first 4096 bytes.
	 */
	public FileUtil(File f, long nPos) throws IOException {
		this.f = f;
		oSavedFile = new RandomAccessFile(f, "rw");
		this.nPos = nPos;
		oSavedFile.seek(nPos);
	}

	/**
	 * Creates missing parent directories, then an empty file. An existing file is left unchanged.
	 */
	public static void createDirs(File f) throws IOException {
		if (!f.getParentFile().exists()) {
			f.getParentFile().mkdirs();
		}
		if (!f.exists()) {
			f.createNewFile();
		}
	}

	/**
	 * Returns nLen on success and -1 on an IOException. Every call advances the shared file
	 * pointer, and synchronization keeps calls on one instance from overlapping.
	 */
	public synchronized int write(byte[] b, int nStart, int nLen) {
		int n = -1;
		try {
			oSavedFile.write(b, nStart, nLen);
			n = nLen;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return n;
	}

	public synchronized void write(String text) {
		try {
			// writeUTF writes a two-byte length followed by modified UTF-8, so read must start at
			// the beginning of such a record.
			oSavedFile.writeUTF(text);
		} catch (IOException e) {
			e.getStackTrace();
		}
	}
	public synchronized String read() {
		String text = null;
		try {
			// Any IOException, including reaching end of file, leaves the result null.
			text = oSavedFile.readUTF();
		} catch (IOException e) {
			e.getStackTrace();
		}
		return text;

	}


	/**
	 * Returns false both when the path does not exist and when deletion fails.
	 */
	public static boolean deleteFile(String path) {
		boolean bRet = false;
		File f = new File(path);

		if (f.exists()) {
			bRet = f.delete();
		}

		return bRet;
	}

	public boolean isFileExists() {
		return (f != null && f.exists()) ? true : false;
	}

	public void close() {
		try {
			oSavedFile.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static String getSdCard() {
		String sdPath = null;
		if (android.os.Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			sdPath = android.os.Environment.getExternalStorageDirectory()
					.toString();
		} else {
			sdPath = getSdCardPath();
		}
		return sdPath;

	}

	
	
	public static String getSdCardPath() {
		String sdPath = "";
		File files = null;
		try {
			FileReader fstab = new FileReader("/system/etc/vold.fstab");
			BufferedReader buffReader = new BufferedReader(fstab);
			while (buffReader.ready()) {
				String line = buffReader.readLine().trim();
				// Expected lines look like "dev_mount sdcard <mountpoint> ..." with at least five
				// space-separated fields. Field 2 is taken as the mount point.
				if (line.startsWith("dev_mount")) {
					String[] arrStr = line.split(" ");
					int rightFlag = 5;
					if (arrStr.length >= rightFlag && arrStr[0].equals("dev_mount")
							&& arrStr[1].equals("sdcard")) {
						// The reader is closed as soon as a sdcard line matches, even if that path
						// is then rejected. The next ready() call then throws IOException, which
						// sends control to the environment-variable fallback.
						buffReader.close();
						if (fileIsExists(arrStr[2])) {
							File file = new File(arrStr[2]);
							if (file.canWrite()) {
								if (getAvailableBlockSize(arrStr[2]) > 20) {
									sdPath = arrStr[2];
									return sdPath;
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
			// Reached only through an exception, for example a missing fstab file.
			// SECONDARY_STORAGE can hold several colon-separated paths, and only the first is
			// tried.
			Map<String, String> evn = System.getenv();
			String arrStr = "";
			if (evn.containsKey("SECONDARY_STORAGE")) {
				arrStr = evn.get("SECONDARY_STORAGE").split(":")[0];
			} else if (evn.containsKey("EXTERNAL_STORAGE")) {
				arrStr = evn.get("EXTERNAL_STORAGE");
			}
			if (fileIsExists(arrStr)) {
				File file = new File(arrStr);
				if (file.canWrite()) {
					if (getAvailableBlockSize(arrStr) > 20) {
						sdPath = arrStr;
						return sdPath;
					}
				}
			}
		}
		// Reached when neither the fstab entry nor the environment variables produced a usable
		// path.
		sdPath = Environment.getExternalStorageDirectory()
				.getPath();
		if (fileIsExists(sdPath)) {
			File file = new File(sdPath);
			if (file.canWrite()) {
				if (getAvailableBlockSize(sdPath) > 20) {
					return sdPath;
				}
			}
		}

		// Last resort: scans the children of the primary storage directory's parent and returns
		// the first writable one with enough free space.
		files = Environment.getExternalStorageDirectory();

		if (files != null) {
			files = files.getParentFile();
			File[] paths = files.listFiles();
			for (int i = 0; paths != null && i < paths.length; i++) {
				if (paths[i].canWrite()) {
					if (fileIsExists(paths[i].getPath())) {
						if (getAvailableBlockSize(paths[i].getPath()) > 20) {
							sdPath = paths[i].getPath();
							return sdPath;
						}
					}
				}
			}
		}
		// An empty string tells callers that no candidate passed the checks.
		return "";
	}

	@SuppressWarnings("deprecation")
	private static long getAvailableBlockSize(String path) {
		StatFs fs = new StatFs(path);
		long size = fs.getBlockSize();
		long blocks = fs.getAvailableBlocks();
		return (blocks * size) / 1024 / 1024;
	}

	/**
	 * Creates a "Mobilemanager" subfolder as a side effect and returns true in every case. The
	 * real filtering in getSdCardPath therefore comes from canWrite and free space.
	 */
	private static boolean fileIsExists(String filePath) {
		File f = new File(filePath + "/Mobilemanager");
		if (!f.exists()) {
			f.mkdir();
		}
		return true;
	}
}
