/*
 * Shows a push notification opened from the notification bar: its title and alert text from the
 * intent extras, today's date, and an optional image. init parses the extras JSON once and keeps
 * newstype and linkurl in fields that onClick reads later. The "look" button routes type "1" and
 * "2" to two different screens, passing linkurl in a bundle and closing this one; any other type
 * leaves the screen open.
 */
package com.drabenix.app.push;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.drabenix.app.util.CommHelper;
import com.drabenix.app.util.IntentHelper;
import com.drabenix.app.util.TimeHelper;
import com.drabenix.app.widget.BaseActivity;
import com.drabenix.app.widget.MixtureTextView;
import com.drabenix.life_counseling.AgriculturalActivity;
import com.drabenix.life_counseling.LifeCounselingActivity;
import com.example.nongbangbang1.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageActivity extends BaseActivity implements View.OnClickListener{
	private View mBack;
	private TextView mName, mDate,mLook;
	private MixtureTextView mContent;
	private ImageView mImage;
	private String newstype,linkurl;

	@Override
	public void loadView() {
		setContentView(R.layout.activity_message);
	}

	@Override
	public void findViewsById() {
		mBack = findViewById(R.id.news_back);
		mName = (TextView) findViewById(R.id.sys_news_detail_name);
		mDate = (TextView) findViewById(R.id.sys_news_detail_date);
		mImage = (ImageView) findViewById(R.id.sys_news_detail_image);
		mContent = (MixtureTextView) findViewById(R.id.sys_news_detail_content);
		mLook = (TextView) findViewById(R.id.sys_news_detail_look);
	}

	@Override
	public void setListeners() {
		mBack.setOnClickListener(this);
		mLook.setOnClickListener(this);
	}

	@Override
	public void init() {
		String name = "";
		String content = "";
		String linkData = "";
		Intent intent = getIntent();
		if(intent != null) {
			Bundle bundle = getIntent().getExtras();
			name = bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE);
			content = bundle.getString(JPushInterface.EXTRA_ALERT);
			// The "" default means missing extras make the JSON parse below throw and fall back to
			// the empty object.
			linkData = bundle.getString(JPushInterface.EXTRA_EXTRA, "");
		}
		mName.setText(name);
		mDate.setText(TimeHelper.getDate(1, new Date()));
		mContent.setText(content);
		// 解析失败时使用空对象
		JSONObject obj = new JSONObject();
		try {
			obj = new JSONObject(linkData);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// optString returns "" for absent keys, so newstype, linkurl and imgurl are never null
		// past this point.
		newstype = obj.optString("newstype");
		linkurl = obj.optString("linkurl");
		String imgurl = obj.optString("imgurl");
		if (CommHelper.checkNull(imgurl)) {
			mImage.setVisibility(View.GONE);
		} else {
			mImage.setVisibility(View.VISIBLE);
			DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.comm_loading)
			.showImageOnFail(R.drawable.comm_loading).cacheInMemory(true)
			.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
			Uri host = Uri.parse("http://203.0.113.10/Interface/apppost");
			ImageLoader.getInstance().displayImage("http://" + host.getHost() + "/" + imgurl,
					mImage, options);
		}
	}

	/**
	 * Builds an HTML fragment that places an img tag for the given image source ahead of the
	 * content text.
	 */
	private String descString(String content, String image) {
		return "<img src='" + image + "'/>" + content;
	}

	/**
	 * The returned getter fetches each source with loadImageSync, which blocks the calling thread,
	 * and gives every drawable fixed 200x300 bounds whatever the image size.
	 */
	private Html.ImageGetter getImageGetterInstance(
			final DisplayImageOptions options) {
		Html.ImageGetter imgGetter = new Html.ImageGetter() {
			@Override
			public Drawable getDrawable(String source) {
				ImageView tmpImageView = new ImageView(MessageActivity.this);
				ImageLoader.getInstance().displayImage(source, tmpImageView,
						options);
				tmpImageView.buildDrawingCache();
				BitmapDrawable bitmapDrawable = ((BitmapDrawable) tmpImageView
						.getDrawable());
				Bitmap mBitmap = bitmapDrawable.getBitmap();
				Bitmap bit = ImageLoader.getInstance().loadImageSync(source,
						options);
				Drawable d = new BitmapDrawable(bit);
				d.setBounds(0, 0, 200, 300);
				return d;
			}
		};
		return imgGetter;
	}

	@Override
	public void onClick(View arg0) {
		int id = arg0.getId();
		switch (id) {
		case R.id.news_back:
			finish();
			break;
		case R.id.sys_news_detail_look:
			Bundle bundle = new Bundle();
			bundle.putString("linkurl", linkurl);
			// Comparing against the literal keeps the check null-tolerant; matching types finish
			// this screen after starting the target.
			if("1".equals(newstype)) {
				IntentHelper.startIntent2Activity(this, LifeCounselingActivity.class, bundle);
				finish();
			} else if("2".equals(newstype)) {
				IntentHelper.startIntent2Activity(this, AgriculturalActivity.class, bundle);
				finish();
			}
			
			break;
		default:
			break;
		}
	}

}
