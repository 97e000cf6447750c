/*
 * Sends a file's raw bytes as an octet-stream POST body and returns the reply text, or null on
 * failure. copy is the byte-moving loop used both here and by PhotoUtils.
 */
package com.drabenix.you_buy_me_sale;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 上传文件：以流的方式POST文件内容，返回服务器的回复，失败返回null
 */
public class UploadFileUtil {

	public static String uploadFile(File file, String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/octet-stream");
			InputStream in = new FileInputStream(file);
			OutputStream out = conn.getOutputStream();
			copy(in, out);
			in.close();
			out.close();
			// Any status other than 200 returns null without reading the reply body.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			in = conn.getInputStream();
			copy(in, reply);
			in.close();
			return reply.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** Copies the stream to the end; PhotoUtils copies a picked picture with it too. */
	public static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[4096];
		// copy neither flushes nor closes either stream; callers close them.
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
	}
}
