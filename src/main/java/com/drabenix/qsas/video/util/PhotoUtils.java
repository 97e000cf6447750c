/*
 * Turns a picked image Uri into a file path. Non-content Uris give their own path, and content
 * Uris give the media DATA column when present. Otherwise the content is copied into a fixed cache
 * file.
 */
package com.drabenix.qsas.video.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.drabenix.you_buy_me_sale.UploadFileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 图片路径工具
 */
public class PhotoUtils {

	/**
	 * file:的路径，或content:记录的文件路径；没有_data路径的content:（如文档Uri）复制到缓存目录的文件，
	 * 读不到时为null
	 */
	public static String getPath(Context context, Uri uri) {
		if (!"content".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		String path = null;
		Cursor cursor = context.getContentResolver().query(uri,
				new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(0);
			}
			cursor.close();
		}
		if (path != null) {
			return path;
		}
		// Each fallback copy writes this same file, so a later call overwrites the earlier copy.
		File copy = new File(context.getCacheDir(), "picked_photo");
		try (InputStream in = context.getContentResolver().openInputStream(uri);
				OutputStream out = new FileOutputStream(copy)) {
			UploadFileUtil.copy(in, out);
		} catch (IOException e) {
			return null;
		}
		return copy.getPath();
	}
}
