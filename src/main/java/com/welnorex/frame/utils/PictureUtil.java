/*
 * Loads an image scaled down by a power-of-two sample size. It first reads only the bounds, then
 * decodes for real with that size. If the bounds can't be read, the size stays 1.
 */
package com.welnorex.frame.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class PictureUtil {

	/**
	 * 按480x800压缩读取图片
	 */
	public static Bitmap getSmallBitmap(String filePath) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		int inSampleSize = 1;
		// Doubles while the halved size still reaches 480 wide and 800 tall. A 2000x3200 image
		// gives 4, a 3200x2000 image gives 2.
		while (options.outWidth / (inSampleSize * 2) >= 480
				&& options.outHeight / (inSampleSize * 2) >= 800) {
			inSampleSize *= 2;
		}
		options.inSampleSize = inSampleSize;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(filePath, options);
	}
}
