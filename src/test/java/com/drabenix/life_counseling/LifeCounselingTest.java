package com.drabenix.life_counseling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabenix.JobTest;
import com.example.nongbangbang1.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class LifeCounselingTest extends JobTest {

	@Test
	public void tabsOpenOnFirstTabAndBothScreensCloseOnBack() {
		Activity tabs = Robolectric.setupActivity(LifeCounselingActivity1.class);
		assertEquals(tabs.getResources().getColor(R.color.comm_title), ((TextView) tabs.findViewById(R.id.life_counseling_jishu_text)).getCurrentTextColor());
		assertEquals(View.VISIBLE, tabs.findViewById(R.id.life_counseling_jishu_line).getVisibility());
		assertEquals(View.GONE, tabs.findViewById(R.id.life_counseling_zhengce_line).getVisibility());
		assertEquals(View.GONE, tabs.findViewById(R.id.life_counseling_news_line).getVisibility());
		tabs.findViewById(R.id.life_counseling_back).performClick();
		assertTrue(tabs.isFinishing());

		Activity detail = Robolectric.setupActivity(LifeCounselingDetailActivity.class);
		detail.findViewById(R.id.life_counseling_detail_back).performClick();
		assertTrue(detail.isFinishing());
	}

	@Test
	public void adapterRowShowsNameDateTextAndPicture() throws Exception {
		Activity tabs = Robolectric.setupActivity(LifeCounselingActivity1.class);
		JSONArray rows = new JSONArray().put(new JSONObject().put("goodsName", "春耕备肥").put("date", "2026-03-05 08:30:00")
				.put("msg", "早施基肥").put("goodsCover", "news/spring.png"));
		View row = new LifeCounselingAdapter(tabs, rows).getView(0, null, new FrameLayout(tabs));
		assertEquals("春耕备肥", ((TextView) row.findViewById(R.id.life_counseling_item_name)).getText().toString());
		assertEquals("03-05 08:30", ((TextView) row.findViewById(R.id.life_counseling_item_date)).getText().toString());
		assertEquals("早施基肥", ((TextView) row.findViewById(R.id.life_counseling_item_content)).getText().toString());
		ImageView icon = (ImageView) row.findViewById(R.id.life_counseling_item_icon);
		until(() -> MemoryCacheUtils.findCachedBitmapsForImageUri("http://203.0.113.10/news/spring.png", ImageLoader.getInstance().getMemoryCache())
				.contains(((BitmapDrawable) icon.getDrawable()).getBitmap()));
	}
}
