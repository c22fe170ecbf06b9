/*
 * Static file helpers: save a bitmap as JPEG under the external-storage folder, total the size of
 * a directory tree, and format a byte count with binary units.
 */
package com.lanvano.common;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;

/**
 * 文件工具
 */
public class FileUtils {
	/** 拍照图片保存目录 */
	public static final String SDPATH = Environment.getExternalStorageDirectory() + "/lanvano/";

	/**
	 * 把图片以JPEG保存为 SDPATH/picName.JPEG，返回文件路径，失败返回null
	 */
	public static String saveBitmap(Bitmap bm, String picName) {
		File dir = new File(SDPATH);
		dir.mkdirs();
		File f = new File(dir, picName + ".JPEG");
		try {
			FileOutputStream out = new FileOutputStream(f);
			// Uses quality 90 of 100. FileOutputStream replaces any existing file with the same
			// name.
			bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
			out.close();
			return f.getPath();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 目录（或文件）大小，不存在为0
	 */
	public static long getDirSize(File dir) {
		if (dir == null || !dir.exists()) {
			return 0;
		}
		if (dir.isFile()) {
			return dir.length();
		}
		long size = 0;
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				// Recurses into subfolders. A folder whose listFiles returns null adds 0.
				size += getDirSize(f);
			}
		}
		return size;
	}

	/**
	 * 格式化文件大小，如 12.50K，0 为 ".00B"
	 */
	public static String formatFileSize(long size) {
		// #.00 always keeps two decimals. For example, 1536 gives 1.50K, and 1048575 gives
		// 1024.00K because 1023.999 rounds up while still below the M threshold.
		DecimalFormat df = new DecimalFormat("#.00");
		if (size < 1024) {
			return df.format((double) size) + "B";
		} else if (size < 1048576) {
			return df.format((double) size / 1024) + "K";
		} else if (size < 1073741824) {
			return df.format((double) size / 1048576) + "M";
		} else {
			return df.format((double) size / 1073741824) + "G";
		}
	}
}
