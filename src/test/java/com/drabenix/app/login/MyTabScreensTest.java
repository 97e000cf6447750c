/*
 * Covers screens of the "my" tab: picture quality choice and cache clearing, feedback, and the APK
 * update flow with its failure and exit dialogs. Choices are checked through GlobalDataHelper and
 * by reopening the screen, the cache through ImageLoader's memory cache. failed waits until a
 * newer AlertDialog replaces the given one, so the retry test can tell the second failure dialog
 * from the first.
 */
package com.drabenix.app.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Environment;
import android.widget.CheckBox;
import android.widget.EditText;

import com.drabenix.JobTest;
import com.drabenix.cache.GlobalDataHelper;
import com.example.nongbangbang1.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class MyTabScreensTest extends JobTest {

	private boolean checked(Activity a, int id) {
		return ((CheckBox) a.findViewById(id)).isChecked();
	}

	@Test
	public void pictureChoiceIsKeptAndClearCacheEmptiesTheCache() throws Exception {
		Activity picture = Robolectric.setupActivity(PictureActivity.class);
		picture.findViewById(R.id.picture_putong_check).performClick();
		// The plain-quality box must store "2" under the "app_netType " key, written as it stands.
		assertEquals("2", GlobalDataHelper.getInstance().get("app_netType "));
		// Reopening the screen must restore the tick from the stored value, with the other two
		// boxes clear.
		picture = Robolectric.setupActivity(PictureActivity.class);
		assertTrue(checked(picture, R.id.picture_putong_check));
		assertFalse(checked(picture, R.id.picture_zhineng_check) || checked(picture, R.id.picture_gaozhiliang_check));
		// An 8 x 8 bitmap is placed in the memory cache so the clear button has something to
		// remove.
		ImageLoader.getInstance().getMemoryCache().put("a", Bitmap.createBitmap(8, 8, Bitmap.Config.RGB_565));
		picture.findViewById(R.id.picture_clean).performClick();
		assertTrue(ImageLoader.getInstance().getMemoryCache().keys().isEmpty());
		untilToast("清除缓存成功！");
	}

	@Test
	public void feedbackIsSentAndFieldCleared() throws Exception {
		Activity need = Robolectric.setupActivity(NeedActivity.class);
		need.findViewById(R.id.need_submit).performClick();
		untilToast("请输入反馈数据！");
		EditText content = (EditText) need.findViewById(R.id.need_content);
		content.setText("多上有机肥");
		need.findViewById(R.id.need_submit).performClick();
		untilToast("感谢您的反馈");
		assertEquals("", content.getText().toString());
	}

	/** Waits for the failure dialog of a download after the one that showed {@code before}. */
	private AlertDialog failed(AlertDialog before) throws Exception {
		// Passing null waits for any dialog at all; passing the previous dialog waits for a new
		// one after a retry.
		until(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("更新失败！", shadowOf(dialog).getMessage().toString());
		assertTrue(dialog.isShowing());
		return dialog;
	}

	@Test
	public void unsignedUpdateEndsInFailureDialogWithRetryAndExit() throws Exception {
		Activity update = Robolectric.setupActivity(UpdateAPKActivity.class);
		AlertDialog dialog = failed(null);
		// The path joins the external storage directory, the app's cache directory and the APK
		// file name, exactly as written.
		File apk = new File(Environment.getExternalStorageDirectory() + "/" + RuntimeEnvironment.getApplication().getCacheDir() + "/Nongbangbang.apk");
		// The download must leave 200 * 1024 = 204800 bytes; deleting the file lets the retry
		// prove it writes the file again.
		assertTrue(apk.length() == 200 * 1024 && apk.delete());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Retry must end in a second failure dialog, whose negative button leads to the screen
		// closing.
		failed(dialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals(200 * 1024, apk.length());
		until(() -> update.isFinishing());
	}

	@Test
	public void backOnUpdateAsksToExitTheApp() throws Exception {
		Activity update = Robolectric.setupActivity(UpdateAPKActivity.class);
		update.onBackPressed();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(ask.isShowing());
		assertEquals("您确定要退出软件吗？", shadowOf(ask).getMessage().toString());
		// Confirming the exit question must finish the update screen.
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		until(() -> update.isFinishing());
	}
}
