/*
 * Downloads the attachment of a chat file message to its local path and shows progress on a
 * progress bar. On success it opens the file and closes the screen. On error it deletes any partly
 * written file, shows the failure text with the error message, and closes. All three download
 * callbacks post their UI work through runOnUiThread.
 */
package com.drabenix.qsas.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.FileMessageBody;
import com.easemob.util.FileUtils;
import com.example.nongbangbang1.R;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class ShowNormalFileActivity extends BaseActivity {
	private File file;
	private ProgressBar progressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_file);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		FileMessageBody msgbody = (FileMessageBody) getIntent()
				.getParcelableExtra("msgbody");
		String uri = msgbody.getRemoteUrl();
		file = new File(msgbody.getLocalUrl());

		Map<String, String> maps = new HashMap<String, String>();
		// The share secret is sent as a header only when the message has one.
		if (!TextUtils.isEmpty(msgbody.getSecret())) {
			maps.put("share-secret", msgbody.getSecret());
		}

		EMChatManager.getInstance().downloadFile(uri, msgbody.getLocalUrl(),
				maps, new EMCallBack() {
					@Override
					public void onSuccess() {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								FileUtils
										.openFile(file, ShowNormalFileActivity.this);
								finish();
							}
						});
					}

					@Override
					public void onProgress(final int progress, String status) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								progressBar.setProgress(progress);
							}
						});
					}

					@Override
					public void onError(int code, final String message) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Checking exists and isFile first means only a regular file that
								// was partly written gets deleted.
								if (file != null && file.exists()
										&& file.isFile()) {
									file.delete();
								}
								String failedText = getResources().getString(
										R.string.Failed_to_download_file);
								Toast.makeText(ShowNormalFileActivity.this,
										failedText + message, Toast.LENGTH_SHORT)
										.show();
								finish();
							}
						});
					}
				});
	}
}
