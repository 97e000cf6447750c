package com.drabenix.app.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.drabenix.JobTest;
import com.drabenix.life_counseling.AgriculturalActivity;
import com.drabenix.life_counseling.LifeCounselingActivity;
import com.example.nongbangbang1.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class MessageActivityTest extends JobTest {

	/** Opens the notification as the push service does: its action, resolved through the manifest. */
	private Activity open(String extra) {
		Context app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).putExtra(JPushInterface.EXTRA_NOTIFICATION_TITLE, "春季病虫害预警")
				.putExtra(JPushInterface.EXTRA_ALERT, "近期注意防治蚜虫").putExtra(JPushInterface.EXTRA_EXTRA, extra);
		intent.setComponent(intent.resolveActivity(app.getPackageManager()));
		return Robolectric.buildActivity(MessageActivity.class, intent).setup().get();
	}

	private String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void messageShowsTextAndPictureAndLookOpensItsPage() throws Exception {
		Activity msg = open("{\"newstype\":\"1\",\"linkurl\":\"News/show?id=5\",\"imgurl\":\"news/5.png\"}");
		assertEquals("春季病虫害预警", text(msg, R.id.sys_news_detail_name));
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), text(msg, R.id.sys_news_detail_date));
		assertEquals("近期注意防治蚜虫", text(msg, R.id.sys_news_detail_content));
		ImageView image = (ImageView) msg.findViewById(R.id.sys_news_detail_image);
		until(() -> MemoryCacheUtils.findCachedBitmapsForImageUri("http://203.0.113.10/news/5.png", ImageLoader.getInstance().getMemoryCache())
				.contains(((BitmapDrawable) image.getDrawable()).getBitmap()));
		msg.findViewById(R.id.sys_news_detail_look).performClick();
		Intent page = shadowOf(msg).getNextStartedActivity();
		assertEquals(LifeCounselingActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("News/show?id=5", page.getStringExtra("linkurl"));
		assertTrue(msg.isFinishing());

		msg = open("{\"newstype\":\"2\",\"linkurl\":\"News/show?id=6\"}");
		assertEquals(View.GONE, msg.findViewById(R.id.sys_news_detail_image).getVisibility());
		msg.findViewById(R.id.sys_news_detail_look).performClick();
		page = shadowOf(msg).getNextStartedActivity();
		assertEquals(AgriculturalActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("News/show?id=6", page.getStringExtra("linkurl"));
	}

	@Test
	public void extraThatIsNotJsonShowsNoPicture() {
		Activity msg = open("不是JSON");
		assertEquals("近期注意防治蚜虫", text(msg, R.id.sys_news_detail_content));
		assertEquals(View.GONE, msg.findViewById(R.id.sys_news_detail_image).getVisibility());
		msg.findViewById(R.id.sys_news_detail_look).performClick();
		assertNull(shadowOf(msg).getNextStartedActivity());
	}
}
