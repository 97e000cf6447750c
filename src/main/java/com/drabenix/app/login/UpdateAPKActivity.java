/*
 * Downloads an APK from a fixed URL into a folder on external storage, shows percent progress, and
 * on success opens the system package installer and shuts the app down. init posts a start message
 * to mHandler, and the handler launches a DownAppTask. That task's background loop reports
 * progress back to mHandler by message, and onPostExecute either posts 100% and a delayed install
 * message, or resets progress and shows a retry/exit dialog. A download only counts as successful
 * if the archive's package name matches this app and its signatures equal the installed ones.
 */
package com.drabenix.app.login;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drabenix.app.APP;
import com.drabenix.app.util.CommHelper;
import com.drabenix.app.util.DialogHelper;
import com.drabenix.app.util.IntentHelper;
import com.drabenix.app.widget.BaseActivity;
import com.example.nongbangbang1.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

/**
 * @Description: 更新APP界面
 */
public class UpdateAPKActivity extends BaseActivity {
	private String mUrl = "http://203.0.113.10/Download/Nongbangbang.apk";
	private TextView mProgress;
	private ProgressBar mProgressbar;

	/**
	 * Created on the main thread with no explicit Looper, so every message runs on the UI thread.
	 * Dispatch is by message code: one code starts a fresh task, one sets bar and label from arg1,
	 * and one opens the installer for the path in obj and then shuts the app down.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1000132) {
				new DownAppTask(UpdateAPKActivity.this).execute(mUrl);
			} else if (msg.what == 1000130) {
				mProgressbar.setProgress(msg.arg1);
				mProgress.setText(msg.arg1 + "%");
			} else if (msg.what == 1000131) {
				Intent install = new Intent(Intent.ACTION_VIEW);
				install.setDataAndType(Uri.fromFile(new File((msg.obj.toString()))),
						"application/vnd.android.package-archive");
				startActivity(install);
				IntentHelper.ShutDownAPP();
			}
		}
	};

	@Override
	public void loadView() {
		setContentView(R.layout.activity_update_app);
	}

	@Override
	public void findViewsById() {
		mProgress = (TextView) findViewById(R.id.updateapp_progress);
		mProgressbar = (ProgressBar) findViewById(R.id.updateapp_progressbar);
	}

	@Override
	public void setListeners() {
	}

	@Override
	public void init() {
		mProgressbar.setProgress(0);
		// Posting the start code instead of executing directly lets retry reuse the same path; a
		// new task is needed each time because an AsyncTask instance can execute only once.
		mHandler.sendEmptyMessageDelayed(1000132, 0);
	}

	@Override
	public void onBackPressed() {
		CommHelper.showShutDownApp(this);
	}

	/**
	 * Also serves as the click listener for its own failure dialog.
	 */
	private class DownAppTask extends AsyncTask<String, ProgressBar, Integer>
			implements DialogInterface.OnClickListener {
		private Context mContext;
		/**
		 * Set on the worker thread before the file is opened, then read in onPostExecute for the
		 * install message.
		 */
		private String mApkPath;

		public DownAppTask(Context context) {
			this.mContext = context;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			Message msg = new Message();
			msg.arg1 = 0;
			msg.what = 1000130;
			mHandler.sendMessage(msg);
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// doInBackground returns 1 only when the whole stream was written and the signature
			// check passed; any exception or mismatch yields 0.
			if (result > 0) {
				{
					Message msg = new Message();
					msg.what = 1000130;
					msg.arg1 = 100;
					mHandler.sendMessage(msg);
				}
				{
					Message completeMsg = new Message();
					completeMsg.what = 1000131;
					completeMsg.obj = mApkPath;
					// The one-second delay lets the 100% state show before the installer opens.
					mHandler.sendMessageDelayed(completeMsg, 1 * 1000);
				}
			} else {
				{
					Message msg = new Message();
					msg.what = 1000130;
					msg.arg1 = 0;
					mHandler.sendMessage(msg);
				}
				// The task is passed as both button listeners; onClick tells them apart by the
				// which argument.
				DialogHelper.createHintDialog(mContext, "提示", "更新失败！", "重试", "退出",
						this, this).show();
			}
		}

		@Override
		protected void onProgressUpdate(ProgressBar... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected Integer doInBackground(String... params) {
			FileOutputStream fileOutputStream = null;
			InputStream inputStream = null;
			try {
				URL url = new URL(params[0]);
				// 打开连接
				HttpURLConnection urlConn = (HttpURLConnection) url
						.openConnection();
				// 获得文件的长度
				int contentLength = urlConn.getContentLength();
				// 获得输入流
				inputStream = urlConn.getInputStream();
				// 获得保存路径
				mApkPath = getWriteFilePath(params[0]);
				// 获得输出流
				fileOutputStream = new FileOutputStream(mApkPath);
				byte[] buffer = new byte[1024 * 25];
				int len;
				int total = 0;
				// The loop ends at end of stream, when read returns -1.
				while ((len = inputStream.read(buffer)) > 0) {
					fileOutputStream.write(buffer, 0, len);
					total += len;
					// 长度未知时不报告进度
					if (contentLength > 0) {
						Message msg = new Message();
						msg.what = 1000130;
						// Widening to long keeps total*100 from overflowing int for files above
						// about 21 MB. For example, total 512000 of 2048000 gives 51200000/2048000
						// = 25%.
						msg.arg1 = (int) ((long) total * 100 / contentLength);
						mHandler.sendMessage(msg);
					}
				}
				fileOutputStream.flush();
				// The stream is closed before the archive is parsed so the complete file is on
				// disk; the second close in finally then has no effect.
				fileOutputStream.close();
				return matchesInstalledSignature(mApkPath) ? 1 : 0;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (fileOutputStream != null) {
					try {
						fileOutputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			return 0;
		}

		/**
		 * Returns false if the archive cannot be parsed, carries no signatures, has another
		 * package name, or the installed package lookup fails. Arrays.equals compares the
		 * Signature arrays element by element in order.
		 */
		private boolean matchesInstalledSignature(String apkPath) {
			PackageManager pm = mContext.getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apkPath,
					PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null
					|| !mContext.getPackageName().equals(archive.packageName)) {
				return false;
			}
			try {
				PackageInfo installed = pm.getPackageInfo(
						mContext.getPackageName(), PackageManager.GET_SIGNATURES);
				return installed.signatures != null
						&& Arrays.equals(installed.signatures, archive.signatures);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
				return false;
			}
		}

		/**
		 * Builds the external storage root plus the cache directory's path, creating the folders
		 * if absent, then appends the last URL segment as the file name, e.g.
		 * ".../Download/Nongbangbang.apk" yields "Nongbangbang.apk".
		 */
		private String getWriteFilePath(String url) {
			String path = Environment
					.getExternalStorageDirectory()
					+ File.separator
					+ APP.getInstance().getCacheDir() + File.separator;
			File filePath = new File(path);
			if (!filePath.exists()) {
				filePath.mkdirs();
			}
			String[] downUrl = url.split("/");
			path += downUrl[downUrl.length - 1];
			return path;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Retry reposts the start code so the handler builds a new task; exit only finishes
			// this activity. The dialog is dismissed for any button.
			if (which == DialogInterface.BUTTON_POSITIVE) {
				mHandler.sendEmptyMessage(1000132);
			} else if (which == DialogInterface.BUTTON_NEGATIVE) {
				UpdateAPKActivity.this.finish();
			}
			dialog.dismiss();
		}
	}
}
