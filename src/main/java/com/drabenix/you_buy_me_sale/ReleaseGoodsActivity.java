/*
 * Lets a logged-in user fill in a goods listing, attach a cropped square picture, and publish it
 * in two network steps. The add-picture control opens a popup offering camera or gallery. Either
 * result is passed to the system crop activity, and the returned bitmap is kept in cropBitmap. On
 * confirm the fields are validated in order and the bitmap is written to a fixed external-storage
 * file. A handler message then starts UploadImageTask on that file. Its callback takes the
 * server's goodsCover path and posts the listing through Volley, and the screen closes once the
 * server answers with returnCode "2".
 */
package com.drabenix.you_buy_me_sale;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.drabenix.app.APP;
import com.drabenix.app.util.CommHelper;
import com.drabenix.app.util.DialogHelper;
import com.drabenix.app.widget.BaseActivity;
import com.drabenix.cache.GlobalDataHelper;
import com.drabenix.qsas.video.util.PhotoUtils;
import com.example.nongbangbang1.R;
import com.nostra13.universalimageloader.utils.L;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ReleaseGoodsActivity extends BaseActivity implements
		View.OnClickListener {

	private View mBack;
	private View mAddPic;
	private TextView mGoodsPicDesc;
	private ImageView mGoodsPic;
	private View mOK;

	private EditText mGoodsName;
	private EditText mGoodsPrice;
	private EditText mGoodsNum;
	private EditText mGoodsUnit;
	private EditText mGoodsPhone;

	private View choosePhotoView;
	private PopupWindow choosePhoto;
	private ImageView camera;
	private ImageView albums;
	private View parentview;

	/**
	 * These codes tell the three results apart in onActivityResult, so they must stay distinct.
	 */
	private static final int IMAGE_REQUEST_CODE = 0;
	private static final int CAMERA_REQUEST_CODE = 1;
	private static final int RESULT_REQUEST_CODE = 2;
	/**
	 * One file name on external storage serves as the camera output, the saved PNG and the upload
	 * source, so each step overwrites the previous file.
	 */
	private static final String SAVE_AVATAR = "avatar.png";

	private RequestQueue requestQueue;
	/**
	 * Held as a field because the request's getParams reads it only when the queue builds the
	 * body.
	 */
	private JSONObject mRequestData;
	/**
	 * Set only by getImageToView; while it is null the confirm button refuses to submit.
	 */
	private Bitmap cropBitmap;
	private String loginId;

	/**
	 * Filled when confirm is pressed and read later from the upload callback, after the click
	 * handler has returned.
	 */
	private String goodsCover;
	private String name;
	private String price;
	private String phone;
	private String num;
	private String unit;

	@Override
	public void loadView() {
		setContentView(R.layout.activity_release_goods);
	}

	@Override
	public void findViewsById() {
		mBack = findViewById(R.id.release_goods_back);
		mAddPic = findViewById(R.id.release_goods_add_pic);
		mGoodsPicDesc = (TextView) findViewById(R.id.release_goods_pic_desc);
		mGoodsPic = (ImageView) findViewById(R.id.release_goods_pic);
		mOK = findViewById(R.id.release_goods_ok);

		mGoodsName = (EditText) findViewById(R.id.release_goods_name);
		mGoodsPrice = (EditText) findViewById(R.id.release_goods_price);
		mGoodsNum = (EditText) findViewById(R.id.release_goods_num);
		mGoodsUnit = (EditText) findViewById(R.id.release_goods_utils);
		mGoodsPhone = (EditText) findViewById(R.id.release_goods_phone);

		// 获取popupWindow布局
		choosePhotoView = LayoutInflater.from(this).inflate(
				R.layout.choose_photo_popupwindow, null, false);
		albums = (ImageView) choosePhotoView
				.findViewById(R.id.imageView_edit_photo_albums);
		camera = (ImageView) choosePhotoView
				.findViewById(R.id.imageView_edit_photo_camera);
		parentview = choosePhotoView.findViewById(R.id.popupwindow_top);

	}

	@Override
	public void setListeners() {
		mBack.setOnClickListener(this);
		mAddPic.setOnClickListener(this);
		mOK.setOnClickListener(this);
		albums.setOnClickListener(this);
		camera.setOnClickListener(this);
		parentview.setOnClickListener(this);
	}

	@Override
	public void init() {
		requestQueue = APP.getInstance().getRequestQueue();
		setPopupWindow();
		loginId = GlobalDataHelper.getInstance().getString("login_id");
	}

	private void setPopupWindow() {
		DisplayMetrics dm = new DisplayMetrics();
		choosePhoto = new PopupWindow(this);
		choosePhoto = new PopupWindow(choosePhotoView, dm.widthPixels - 1,
				dm.heightPixels - 1);
		choosePhoto.setFocusable(false);// 不让popupwindow获取焦点
		choosePhoto.setOutsideTouchable(true);
		// A non-null background is what lets an outside-touchable PopupWindow close on taps
		// outside it.
		choosePhoto.setBackgroundDrawable(new BitmapDrawable());
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		switch (id) {
		case R.id.release_goods_back:
			finish();
			break;
		case R.id.release_goods_ok:
			// Fields are checked one at a time in this order; the first bad field shows its toast
			// and returns, so later fields are not read.
			name = mGoodsName.getText().toString();
			if (CommHelper.checkNull(name)) {
				CommHelper.showToastShort(ReleaseGoodsActivity.this, "请输入商品名称！");
				return;
			}
			price = mGoodsPrice.getText().toString();
			// A price must be positive with at most two decimals and no leading zero: "12.5",
			// "0.5", "0.50" and "0.05" pass, while "0", "0.0", "012" and "1.234" fail.
			if (CommHelper.checkNull(price)
					|| !price
							.matches("[1-9]\\d{0,9}(\\.\\d{1,2})?|0\\.[1-9]\\d?|0\\.0[1-9]")) {
				CommHelper
						.showToastShort(ReleaseGoodsActivity.this, "请输入正确的商品价格！");
				return;
			}
			phone = mGoodsPhone.getText().toString();
			// The phone must be eleven digits, a 1 then one of 3, 5, 4 or 8, e.g. "13812345678"
			// passes and "12812345678" fails.
			if (CommHelper.checkNull(phone) || !phone.matches("1[3548]\\d{9}")) {
				CommHelper.showToastShort(ReleaseGoodsActivity.this,
						"请输入正确的手机号码！");
				return;
			}
			num = mGoodsNum.getText().toString();
			if (CommHelper.checkNull(num)) {
				CommHelper.showToastShort(ReleaseGoodsActivity.this,
						"请输入正确的商品数量！");
				return;
			}
			unit = mGoodsUnit.getText().toString();
			if (CommHelper.checkNull(unit)) {
				CommHelper.showToastShort(ReleaseGoodsActivity.this,
						"请输入正确的商品单位！");
				return;
			}
			if (cropBitmap == null) {
				CommHelper.showToastShort(ReleaseGoodsActivity.this, "请添加商品图片！");
				return;
			}
			// The file must be written before the message is sent, because the handler uploads
			// whatever is in that file; sendEmptyMessage only queues the upload, which runs after
			// onClick returns.
			saveImageToGallery(this, cropBitmap);
			mHandler.sendEmptyMessage(1000125);
			break;
		case R.id.release_goods_add_pic:
			// The popup is shown at the window origin, using mBack only to reach the activity
			// window.
			choosePhoto.showAtLocation(mBack, Gravity.NO_GRAVITY, 0, 0);
			break;
		case R.id.imageView_edit_photo_camera:
			Intent intentFromCapture = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			// 存储照片文件
			intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(new File(Environment
							.getExternalStorageDirectory(), SAVE_AVATAR)));
			startActivityForResult(intentFromCapture, CAMERA_REQUEST_CODE);
			break;
		case R.id.imageView_edit_photo_albums:
			Intent intentFromGallery = new Intent();
			intentFromGallery.setType("image/*"); // 设置文件类型
			intentFromGallery.addCategory(Intent.CATEGORY_OPENABLE);
			// Below KitKat the gallery is opened with GET_CONTENT, and from KitKat on with
			// OPEN_DOCUMENT, whose document URI onActivityResult turns into a file path first.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
				intentFromGallery.setAction(Intent.ACTION_GET_CONTENT);

			} else {
				intentFromGallery.setAction(Intent.ACTION_OPEN_DOCUMENT);
			}
			startActivityForResult(intentFromGallery, IMAGE_REQUEST_CODE);
			break;
		case R.id.popupwindow_top:
			choosePhoto.dismiss();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Any cancelled step, whether camera, gallery or crop, is skipped entirely, while the
		// superclass is always called.
		if (resultCode != RESULT_CANCELED) {
			switch (requestCode) {
			case IMAGE_REQUEST_CODE:
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {// 4.4以上系统使用这个方法处理图片
					// The selected document URI goes through PhotoUtils.getPath, and the resulting
					// path is rebuilt as a file URI for the crop intent.
					Uri selectedImage = data.getData();
					String imagePath = PhotoUtils.getPath(
							ReleaseGoodsActivity.this, selectedImage);
					Uri newUri = Uri.parse("file:///" + imagePath);
					startPhotoZoom(newUri);

				} else {
					startPhotoZoom(data.getData()); // 读取相册缩放图片
				}
				break;
			case CAMERA_REQUEST_CODE:
				// The camera wrote straight to the EXTRA_OUTPUT file, so the result intent is
				// ignored and the same file is cropped.
				startPhotoZoom(Uri.fromFile(new File(Environment
						.getExternalStorageDirectory(), SAVE_AVATAR))); // 用户点击了从照相机获取
				break;
			case RESULT_REQUEST_CODE:
				// A null intent on a non-cancelled crop leaves cropBitmap unchanged.
				if (data != null)
					getImageToView(data); // 处理结果
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Asks the crop activity for a 1:1 selection scaled to 100 by 100 pixels and returned inline
	 * as the "data" extra, which getImageToView reads under RESULT_REQUEST_CODE.
	 */
	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 100);
		intent.putExtra("outputY", 100);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, RESULT_REQUEST_CODE);
	}

	/**
	 * Stores the returned bitmap, shows it as the preview with a hint that tapping replaces it,
	 * and closes the chooser popup; without extras nothing changes.
	 */
	private void getImageToView(Intent data) {
		Bundle extras = data.getExtras();
		if (extras != null) {
			cropBitmap = extras.getParcelable("data");
			mGoodsPicDesc.setText("点击商品图片可以更换");
			mGoodsPic.setImageBitmap(cropBitmap);
			choosePhoto.dismiss();
		}
	}

	/**
	 * Writes bmp as PNG over the shared file, adds that file to the media store, and broadcasts a
	 * scan request for it.
	 */
	public void saveImageToGallery(Context context, Bitmap bmp) {
		File file = new File(Environment.getExternalStorageDirectory(),
				SAVE_AVATAR);
		try {
			FileOutputStream fos = new FileOutputStream(file);
			// PNG is lossless, so the quality value of 30 has no effect on the output.
			bmp.compress(Bitmap.CompressFormat.PNG, 30, fos);
			fos.flush();
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			file.delete();// 不上传旧图：上传失败时会提示
		} catch (IOException e) {
			e.printStackTrace();
			file.delete();
		}
		try {

			MediaStore.Images.Media.insertImage(context.getContentResolver(),
					file.getAbsolutePath(), SAVE_AVATAR, null);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		context.sendBroadcast(new Intent(
				Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://"
						+ file.getAbsolutePath())));
	}

	/**
	 * Runs on the main looper and reacts only to message code 1000125, which onClick sends after
	 * the image is saved.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 1000125:
				mNetDialog = DialogHelper.createNetConectingDialog(
						ReleaseGoodsActivity.this, false);
				File file = new File(Environment
						.getExternalStorageDirectory(), SAVE_AVATAR);
				Log.d("111111111111111111111111111111111111111",
						file.getAbsolutePath());
				// The callback runs on the UI thread through onPostExecute, so it can close the
				// dialog and show toasts directly.
				UploadImageTask uploadTask = new UploadImageTask(
						new OnImageUploadedCallback() {
							@Override
							public void onImageUploaded(String result) {
								mNetDialog.dismiss();
								try {
									JSONObject resp = new JSONObject(result);
									Log.d("请求成功", result);
									// Only returnCode "2" counts as success, and "data" holds a
									// JSON string that is parsed again to get goodsCover.
									if ("2".equals(resp.getString("returnCode"))) {
										JSONObject data = new JSONObject(resp
												.getString("data"));
										goodsCover = data.getString("goodsCover");
										onRequestAddGoods(loginId, name, goodsCover,
												price, num, phone, unit);
									} else {
										CommHelper.showToastShort(
												ReleaseGoodsActivity.this,
												resp.getString("returnMsg"));
									}
								} catch (JSONException e) {
									e.printStackTrace();
									CommHelper.showToastShort(
											ReleaseGoodsActivity.this, "上传图片失败！");
								}
							}

							@Override
							public void onImageUploadFailed() {
								mNetDialog.dismiss();
								CommHelper.showToastShort(
										ReleaseGoodsActivity.this, "上传图片失败！");
							}
						});
				// UploadImageTask reads the File first and the URL second, so this argument order
				// is required.
				uploadTask.execute(file, "http://203.0.113.1/Img/stream2Image");

				break;
			default:
				break;
			}

		}
	};

	/**
	 * Builds the addUserGoods payload and posts it as one form field "data" holding the whole JSON
	 * text. A JSONException while building only logs, and the request is sent with whatever keys
	 * were set.
	 */
	private void onRequestAddGoods(String userid, String goodsName,
			String goodsCover, String price, String amount, String phone,
			String unit) {
		mRequestData = new JSONObject();
		try {
			mRequestData.put("action", "addUserGoods");
			mRequestData.put("userid", userid);
			mRequestData.put("goodsName", goodsName);
			mRequestData.put("goodsCover", goodsCover);
			mRequestData.put("price", price);
			mRequestData.put("amount", amount);
			mRequestData.put("phone", phone);
			mRequestData.put("unit", unit);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.e("请求参数", mRequestData.toString());

		// This dialog is closed by dismissNetDialog in both the success and the error listener.
		mNetDialog = DialogHelper.createNetConectingDialog(
				ReleaseGoodsActivity.this, false);

		StringRequest postRequest = new StringRequest(Request.Method.POST,
				"http://203.0.113.1/Interface/apppost", new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						dismissNetDialog();
						try {
							JSONObject resp = new JSONObject(response);
							Log.d("请求成功", response);
							CommHelper.showToastShort(
									ReleaseGoodsActivity.this,
									resp.getString("returnMsg"));
							// The server's returnMsg is always shown as a toast, but the screen
							// closes only on returnCode "2", so the user can correct the fields
							// and retry.
							if ("2".equals(resp.getString("returnCode"))) {
								finish();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							CommHelper.showToastShort(
									ReleaseGoodsActivity.this, "网络异常，请稍后重试！");
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						dismissNetDialog();
						// When the error carries no message, only the dialog closes and no toast
						// appears.
						if (error != null && error.getMessage() != null) {
							Log.e("Error.Response", error.getMessage());
							CommHelper.showToastShort(
									ReleaseGoodsActivity.this, "网络异常，请稍后重试！");
						}
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("data", mRequestData.toString());
				return params;
			}
		};
		requestQueue.add(postRequest);

	}

	/**
	 * Reports the outcome of UploadImageTask: the raw response text on success, or a call with no
	 * arguments when the result is null.
	 */
	public interface OnImageUploadedCallback {
		void onImageUploaded(String result);

		void onImageUploadFailed();
	}

	/**
	 * Static so the task holds no implicit reference to the activity; it reaches it only through
	 * the callback.
	 */
	public static class UploadImageTask extends AsyncTask<Object, Void, String> {
		OnImageUploadedCallback callback;

		public UploadImageTask(OnImageUploadedCallback callback) {
			this.callback = callback;
		}

		@Override
		protected String doInBackground(Object... params) {
			String result = UploadFileUtil.uploadFile((File) params[0],
					(String) params[1]);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			if (callback == null) {
				L.e("无回调" + result);
			}

			else {
				if (result != null) {
					callback.onImageUploaded(result);
				} else {
					L.e("图片上传失败");
					callback.onImageUploadFailed();
				}
			}
		}
	}
}
