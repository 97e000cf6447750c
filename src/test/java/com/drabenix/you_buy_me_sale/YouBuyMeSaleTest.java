/*
 * Drives the buy-and-sell goods list and its release form: paging and search on the grid, calling
 * a seller, and picking a picture from the albums or the camera to be cropped. It also covers form
 * validation and the upload. The list tests share two fields set by openList, and reload relies on
 * each load putting in a new adapter. The picture tests answer the system's pick, capture and crop
 * requests by hand with receiveResult, in the order the release screen starts them. Graphics run
 * in native mode, so the bitmaps handed back by the crop are real.
 */
package com.drabenix.you_buy_me_sale;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.drabenix.JobTest;
import com.example.nongbangbang1.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class YouBuyMeSaleTest extends JobTest {

	/**
	 * Controller of the list screen from the latest openList, kept so reload can pause and resume
	 * it.
	 */
	private ActivityController<YouBuyMeSaleActivity> list;
	private GridView grid;

	private void openList() throws Exception {
		list = Robolectric.buildActivity(YouBuyMeSaleActivity.class).setup();
		grid = (GridView) list.get().findViewById(R.id.buy_sale_gridview);
		// The grid gets its adapter only once the first page has loaded.
		until(() -> grid.getAdapter() != null);
	}

	private void search(String key) {
		((EditText) list.get().findViewById(R.id.buy_sale_search_content)).setText(key);
		list.get().findViewById(R.id.buy_sale_search).performClick();
	}

	/** Searches (or comes back to the list when key is null) and waits for the new first page. */
	private void reload(String key) throws Exception {
		// A new first page shows up as a replaced adapter, so the old one is kept to compare
		// against.
		final ListAdapter old = grid.getAdapter();
		if (key == null) {
			// Pausing and resuming the screen stands for coming back to the list, which reloads it
			// from the first page.
			list.pause().resume();
		} else {
			search(key);
		}
		until(() -> grid.getAdapter() != old);
	}

	/** The user scrolls to the grid's end and lets go. */
	private void scrollToEnd() {
		// Selecting the last item scrolls the grid to its end; the idle lets layout settle before
		// the listener hears that scrolling stopped, which is when the next page is asked for.
		grid.setSelection(grid.getCount() - 1);
		shadowOf(list.get().getMainLooper()).idle();
		shadowOf(grid).getOnScrollListener().onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	private String name(int i) {
		// Grid items are the goods' JSON objects; a missing name reads as empty.
		return ((JSONObject) grid.getItemAtPosition(i)).optString("goodsName");
	}

	private ReleaseGoodsActivity openRelease(Intent intent) {
		ReleaseGoodsActivity r = Robolectric.buildActivity(ReleaseGoodsActivity.class, intent).setup().get();
		// Tapping add-picture opens the popup whose buttons click() looks up.
		r.findViewById(R.id.release_goods_add_pic).performClick();
		return r;
	}

	private void click(int id) {
		// Looks the button up in whichever popup window opened most recently.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id).performClick();
	}

	/** Picks a picture from the albums as the system answers: the picked uri, then the crop's bitmap. */
	private Bitmap pick(ReleaseGoodsActivity r, Uri picked, String path) throws Exception {
		// Writes known bytes at path, the file the picked picture maps to, so the test can check
		// that the crop request points at the same content.
		new File(path).getParentFile().mkdirs();
		Files.write(new File(path).toPath(), "rice".getBytes());
		click(R.id.imageView_edit_photo_albums);
		IntentForResult open = shadowOf(r).getNextStartedActivityForResult();
		// The album button asks for a document to open, for a result.
		assertEquals(Intent.ACTION_OPEN_DOCUMENT, open.intent.getAction());
		shadowOf(r).receiveResult(open.intent, Activity.RESULT_OK, new Intent().setData(picked));
		Intent crop = shadowOf(r).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// The crop request must point at a file whose bytes equal the ones written above.
		assertEquals("rice", new String(Files.readAllBytes(new File(crop.getData().getPath()).toPath())));
		Bitmap bmp = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		// The crop's answer carries the bitmap in the data extra; the same object is returned so
		// callers can check identity.
		shadowOf(r).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", bmp));
		return bmp;
	}

	private void fill(ReleaseGoodsActivity r, String... v) {
		// The five fields, in the order the values are given: name, price, phone, amount, unit.
		int[] ids = {R.id.release_goods_name, R.id.release_goods_price, R.id.release_goods_phone, R.id.release_goods_num, R.id.release_goods_utils};
		// Fields past the given values are set empty, so every call rewrites all five and nothing
		// left from an earlier case counts.
		for (int i = 0; i < ids.length; i++) {
			((EditText) r.findViewById(ids[i])).setText(i < v.length ? v[i] : "");
		}
	}

	@Test
	public void listSearchPagingEndAndCall() throws Exception {
		JSONObject me = member("13500000009");
		for (String name : new String[] {"小米", "绿豆"}) {
			api(new JSONObject().put("action", "addUserGoods").put("userid", me.get("id")).put("goodsName", name)
					.put("price", "3.00").put("unit", "斤").put("amount", "100").put("phone", "13500000009"));
		}
		openList();
		// The first page shows six goods, newest first, so the goods added last comes first.
		assertEquals(6, grid.getCount());
		assertEquals("绿豆", name(0));
		// Scrolling to the end loads the next page, here one more item that this test did not add.
		scrollToEnd();
		until(() -> grid.getCount() == 7);
		assertEquals("大白菜", name(6));
		// A search with no hits shows a toast and empties the grid; the toast is the signal to
		// wait for here, not reload.
		search("榴莲");
		untilToast("暂无数据！");
		assertEquals(0, grid.getCount());
		reload("玉米");
		assertEquals(1, grid.getCount());
		// With a single hit there is no next page: scrolling to the end only shows a toast, and
		// the count stays at one.
		scrollToEnd();
		untilToast("没有数据啦！");
		assertEquals(1, grid.getCount());
		// Tapping a goods asks whether to call the phone stored with it, and the positive button
		// starts a call intent on that number.
		grid.performItemClick(null, 0, 0);
		shadowOf(list.get().getMainLooper()).idle();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("是否拨打13700000001？", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(list.get().getMainLooper()).idle();
		Intent call = shadowOf(list.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13700000001", call.getDataString());
	}

	@Test
	public void releaseWithAlbumPictureShowsInList() throws Exception {
		member("13500000008");
		openList();
		list.get().findViewById(R.id.buy_sale_add).performClick();
		ReleaseGoodsActivity r = openRelease(shadowOf(list.get()).getNextStartedActivity());
		// a documents provider's answer: no _data column, only the content's stream
		Uri picked = Uri.parse("content://com.android.providers.media.documents/document/image%3A42");
		// The resolver serves the picked document's bytes as a stream.
		shadowOf(r.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream("rice".getBytes()));
		Bitmap bmp = pick(r, picked, new File(r.getCacheDir(), "doc").getPath());
		// The preview shows exactly the bitmap the crop returned, not a copy.
		assertSame(bmp, ((BitmapDrawable) ((ImageView) r.findViewById(R.id.release_goods_pic)).getDrawable()).getBitmap());
		assertEquals("点击商品图片可以更换", ((TextView) r.findViewById(R.id.release_goods_pic_desc)).getText().toString());
		// Picking a picture closes the popup.
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
		fill(r, "大米", "2.50", "13500000008", "300", "斤");
		r.findViewById(R.id.release_goods_ok).performClick();
		untilToast("发布成功");
		assertTrue(r.isFinishing());
		// Reads back what the upload stored on the test server and compares it with avatar.png in
		// external storage, the file the uploaded picture is taken from.
		try (InputStream in = new URL("http://127.0.0.1:" + server.port() + "/upload/1.png").openStream()) {
			assertArrayEquals(Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "avatar.png").toPath()), in.readAllBytes());
		}
		// Back on the list, the new goods comes first, and its icon ends up showing a bitmap the
		// image loader cached for the goods' picture URL.
		reload(null);
		assertEquals("大米", name(0));
		ImageView icon = (ImageView) grid.getChildAt(0).findViewById(R.id.buy_sale_gridview_icon);
		until(() -> MemoryCacheUtils.findCachedBitmapsForImageUri("http://203.0.113.1/upload/1.png", ImageLoader.getInstance().getMemoryCache())
				.contains(((BitmapDrawable) icon.getDrawable()).getBitmap()));
	}

	@Test
	public void cameraPictureGoesToCrop() throws Exception {
		// The camera path needs no login and no starting intent.
		ReleaseGoodsActivity r = openRelease(null);
		click(R.id.imageView_edit_photo_camera);
		IntentForResult capture = shadowOf(r).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
		Uri avatar = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "avatar.png"));
		assertEquals(avatar, capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		// The camera answers with no data; the screen then crops the same avatar file that the
		// capture wrote to.
		shadowOf(r).receiveResult(capture.intent, Activity.RESULT_OK, null);
		Intent crop = shadowOf(r).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(avatar, crop.getData());
	}

	@Test
	public void formChecksEachField() throws Exception {
		member("13500000007");
		ReleaseGoodsActivity r = openRelease(null);
		// Each case is the expected toast followed by the field values, and the checks run in
		// field order, so each case fills just enough to pass the earlier checks. Prices "02",
		// "0.00" and "2.505" are refused while "0.5" and "0.05" pass. Phone "12500000007" is
		// refused while "13500000007" passes, and the last case fails only for the missing
		// picture.
		String[][] cases = {{"请输入商品名称！"}, {"请输入正确的商品价格！", "大米"}, {"请输入正确的商品价格！", "大米", "02"},
				{"请输入正确的商品价格！", "大米", "0.00"}, {"请输入正确的商品价格！", "大米", "2.505"}, {"请输入正确的手机号码！", "大米", "0.5"},
				{"请输入正确的手机号码！", "大米", "0.5", "12500000007"}, {"请输入正确的商品数量！", "大米", "0.5", "13500000007"},
				{"请输入正确的商品单位！", "大米", "0.05", "18500000007", "3"}, {"请添加商品图片！", "大米", "0.05", "18500000007", "3", "斤"}};
		for (String[] c : cases) {
			// Drops the expected toast and passes only the field values to fill.
			fill(r, Arrays.copyOfRange(c, 1, c.length));
			r.findViewById(R.id.release_goods_ok).performClick();
			assertEquals(c[0], ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void uploadFailureToasts() throws Exception {
		member("13500000006");
		ReleaseGoodsActivity r = openRelease(null);
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DISPLAY_NAME, "rice.png");
		// A media store row, whose _data column gives the file path that the picked uri maps to.
		Uri picked = r.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		Cursor row = r.getContentResolver().query(picked, new String[] {MediaStore.Images.Media.DATA}, null, null, null);
		row.moveToFirst();
		pick(r, picked, row.getString(0));
		row.close();
		fill(r, "大米", "12", "13500000006", "3", "袋");
		// With the HTTP proxy port set to 1, the upload is expected to fail: the form shows a
		// toast and stays open.
		System.setProperty("http.proxyPort", "1");
		r.findViewById(R.id.release_goods_ok).performClick();
		untilToast("上传图片失败！");
		assertFalse(r.isFinishing());
	}
}
