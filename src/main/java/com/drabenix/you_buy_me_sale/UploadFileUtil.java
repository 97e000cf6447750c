package com.drabenix.you_buy_me_sale;

import java.io.File;

/**
 * 上传文件
 */
public class UploadFileUtil {

	public static String uploadFile(File file, String url) {
		return null;
	}
}
