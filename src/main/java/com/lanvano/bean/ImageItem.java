/*
 * Wraps an image path plus an optional in-memory bitmap. The bitmap is transient, so only the path
 * survives serialization, and the bitmap is decoded again from the path when next needed.
 */
package com.lanvano.bean;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.Serializable;

/**
 * 一张图片：相册里的图片（原图路径）或拍照得到的图片
 */
public class ImageItem implements Serializable {
	private String imagePath;
	private transient Bitmap bitmap;

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	/**
	 * 没有位图时从原图路径按需解码（缩小到边长约256像素）
	 */
	public Bitmap getBitmap() {
		if (bitmap == null) {
			if (imagePath != null) {
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(imagePath, opts);
				int size = 1;
				// Doubles the sample size until both sides fit within 256. For example, 3000×2000
				// stops at 16, giving about 187×125.
				while (opts.outWidth / size > 256 || opts.outHeight / size > 256) {
					size *= 2;
				}
				opts.inJustDecodeBounds = false;
				opts.inSampleSize = size;
				// If decoding fails, bitmap stays null and the next call tries again.
				bitmap = BitmapFactory.decodeFile(imagePath, opts);
			}
		}
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
}
