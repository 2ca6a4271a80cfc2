/*
 * Copies a directory tree from the app's bundled assets or from the file system into a destination
 * folder, recreating the source folder's last path segment under that destination. Both copy
 * methods recurse into sub-folders and hand each file's streams to copyFile, which drains and
 * closes them. They return 0 when the walk finishes, -1 for null or empty arguments and -2 when an
 * IOException stops the walk.
 */
package com.zendetro.mobile.plugin;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CopyUtils {
	private static final String LOGTAG = CopyUtils.class.getCanonicalName();
	
	/**
	 * 从Asset拷贝文件夹
	 */
	public static int copyFromAssets(Context dontext, String formPath, String toPath) {

		if (dontext == null || formPath == null || "".equals(formPath) || toPath == null || "".equals(toPath)) {
			return -1;
		}
		
		// Only the last path segment is kept. For example, formPath "www/img" with toPath
		// "/sdcard/app" gives dirName "img" and a target of "/sdcard/app/img". A formPath without
		// a slash is used whole.
		String dirName = formPath;
		int start = formPath.lastIndexOf('/');
		if (start >= 0) {
			dirName = formPath.substring(start + 1);
		}
		
		toPath = toPath + "/" + dirName;
		
		File fileTo = new File(toPath);
		if (!fileTo.exists()) {
			fileTo.mkdirs();
		}
		AssetManager assets = dontext.getAssets();
		try {
			// Names without a dot are listed again as folders; one that lists nothing is a file.
			String[] files = assets.list(formPath);
			for (String fileName : files) {
				String fullPath = formPath + "/" + fileName;
				String toFullPath = toPath + "/" + fileName;
				
				// names with a dot, or that list nothing, are treated as files, the rest as sub-folders
				if (fileName.contains(".") || assets.list(fullPath).length == 0) {
					File fTo = new File(toFullPath);
					if (fTo.exists()) {
						// An existing file at the target is deleted and recreated, so the copied
						// file replaces the old one instead of appending to it.
						fTo.delete();
					}
					fTo.createNewFile();
					
					InputStream inputStream = assets.open(fullPath);
					OutputStream outputStream = new FileOutputStream(toFullPath);
					copyFile(inputStream, outputStream);
				} else {
					// The recursive call gets the already extended toPath, so "www/img/icons"
					// lands in "/sdcard/app/img/icons".
					copyFromAssets(dontext, fullPath, toPath);
				}
			}
			
			return 0;
		} catch (IOException e) {
			Log.e(LOGTAG, e.getLocalizedMessage(), e);
			return -2;
		}
	}
	
	/**
	 * 拷贝文件夹
	 */
	public static int copyFolder(String formPath, String toPath) {

		if (formPath == null || "".equals(formPath) || toPath == null || "".equals(toPath)) {
			return -1;
		}
		
		String dirName = formPath;
		int start = formPath.lastIndexOf('/');
		if (start >= 0) {
			dirName = formPath.substring(start + 1);
		}
		
		toPath = toPath + "/" + dirName;
		
		File fileTo = new File(toPath);
		if (!fileTo.exists()) {
			fileTo.mkdirs();
		}
		
		try {
			File fileFrom = new File(formPath);
			String[] files = fileFrom.list();
			for (String fileName : files) {
				String fullPath = formPath + "/" + fileName;
				String toFullPath = toPath + "/" + fileName;
				
				// Anything that is not a regular file, including a directory, is copied
				// recursively as a folder.
				if (new File(fullPath).isFile()) {
					File fTo = new File(toFullPath);
					if (fTo.exists()) {
						fTo.delete();
					}
					fTo.createNewFile();
					
					InputStream inputStream = new FileInputStream(fullPath);
					OutputStream outputStream = new FileOutputStream(toFullPath);
					copyFile(inputStream, outputStream);
				} else {
					copyFolder(fullPath, toPath);
				}
			}
			
			return 0;
		} catch (IOException e) {
			Log.e(LOGTAG, e.getLocalizedMessage(), e);
			return -2;
		}
	}

	public static int copyFile(InputStream input, OutputStream output) {
		
		if (input != null && output != null) {
			int result = 0;
			try {
				byte[] buffer = new byte[2048];
				int count;
				// read returns -1 at the end of the stream, which ends the loop; the 2048-byte
				// buffer is reused for each chunk.
				while ((count = input.read(buffer)) > 0) {
					output.write(buffer, 0, count);
				}
			} catch (Exception ex) {
				result = -1;
				
				Log.e(LOGTAG, ex.getLocalizedMessage(), ex);
			} finally {
				// Both streams are closed here whether or not the copy failed, so callers must not
				// use them after this call.
				try {
					output.close();
					input.close();
				} catch (Exception e) {
					Log.e(LOGTAG, e.getLocalizedMessage(), e);
				}
			}
			
			return result;
			
		} else {
			// If either stream is null, the result is -1 and the other stream is not closed.
			return -1;
		}
		
	}
}
