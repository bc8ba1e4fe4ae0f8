/*
 * Holds one xUtils BitmapUtils built from the given context and forwards image display and
 * placeholder settings to it. getBitmapUtils exposes the same instance for settings this class
 * does not forward.
 */
package com.welnorex.frame.utils;

import android.content.Context;
import android.widget.ImageView;

import com.lidroid.xutils.BitmapUtils;

/**
 * 图片加载，封装xUtils的BitmapUtils
 */
public class xUtilsImageLoader {
	private BitmapUtils bitmapUtils;

	public xUtilsImageLoader(Context context) {
		bitmapUtils = new BitmapUtils(context);
	}

	public void display(ImageView imageView, String url) {
		bitmapUtils.display(imageView, url);
	}

	public void configDefaultLoadingImage(int resId) {
		bitmapUtils.configDefaultLoadingImage(resId);
	}

	public void configDefaultLoadFailedImage(int resId) {
		bitmapUtils.configDefaultLoadFailedImage(resId);
	}

	public BitmapUtils getBitmapUtils() {
		return bitmapUtils;
	}
}
