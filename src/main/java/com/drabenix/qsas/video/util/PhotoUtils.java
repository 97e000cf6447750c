package com.drabenix.qsas.video.util;

import android.content.Context;
import android.net.Uri;

/**
 * 图片路径工具
 */
public class PhotoUtils {

	public static String getPath(Context context, Uri uri) {
		return uri.getPath();
	}
}
