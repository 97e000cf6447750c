/*
 * Checks MessageActivity as opened from a push notification: its title, today's date, alert text
 * and optional picture, and the look button that opens a page chosen by the extra JSON. open
 * builds the notification-opened intent with title, alert and extra and lets the package manager
 * resolve its component, so the manifest must route that action to MessageActivity. look clicks
 * the button and returns the intent it started, or null.
 */
package com.drabenix.app.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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
		Intent intent = new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).putExtra(JPushInterface.EXTRA_NOTIFICATION_TITLE, "预警")
				.putExtra(JPushInterface.EXTRA_ALERT, "防蚜虫").putExtra(JPushInterface.EXTRA_EXTRA, extra);
		// Resolving through the manifest rather than naming the class means a wrong intent filter
		// fails the test.
		intent.setComponent(intent.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager()));
		return Robolectric.buildActivity(MessageActivity.class, intent).setup().get();
	}

	private Intent look(Activity msg) {
		msg.findViewById(R.id.sys_news_detail_look).performClick();
		// Returns null when the click starts nothing, which the second test relies on.
		return shadowOf(msg).getNextStartedActivity();
	}

	@Test
	public void messageShowsTextAndPictureAndLookOpensItsPage() throws Exception {
		Activity msg = open("{\"newstype\":\"1\",\"linkurl\":\"News/a\",\"imgurl\":\"news/5.png\"}");
		assertEquals("预警", ((TextView) msg.findViewById(R.id.sys_news_detail_name)).getText().toString());
		// The date field must show the current day as yyyy-MM-dd, not a date from the extra.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), ((TextView) msg.findViewById(R.id.sys_news_detail_date)).getText().toString());
		assertEquals("防蚜虫", ((TextView) msg.findViewById(R.id.sys_news_detail_content)).getText().toString());
		ImageView image = (ImageView) msg.findViewById(R.id.sys_news_detail_image);
		// The relative imgurl "news/5.png" is looked up under its full URL, and the image view
		// must show that very cached bitmap.
		until(() -> MemoryCacheUtils.findCachedBitmapsForImageUri("http://203.0.113.10/news/5.png", ImageLoader.getInstance().getMemoryCache())
				.contains(((BitmapDrawable) image.getDrawable()).getBitmap()));
		Intent page = look(msg);
		assertEquals(LifeCounselingActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("News/a", page.getStringExtra("linkurl"));
		// Opening the page must also finish the message screen.
		assertTrue(msg.isFinishing());
		// newstype "1" leads to LifeCounselingActivity and "2" to AgriculturalActivity, both with
		// linkurl passed on.
		page = look(open("{\"newstype\":\"2\",\"linkurl\":\"News/b\"}"));
		assertEquals(AgriculturalActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("News/b", page.getStringExtra("linkurl"));
	}

	@Test
	public void extraThatIsNotJsonOrMissingShowsNoPicture() {
		// An extra that is not JSON and a missing extra must both hide the picture and make look
		// start nothing.
		for (String extra : new String[] {"x", null}) {
			Activity msg = open(extra);
			assertEquals(View.GONE, msg.findViewById(R.id.sys_news_detail_image).getVisibility());
			assertNull(look(msg));
		}
	}
}
