/*
 * Lays out a counseling screen with a back button, three tabs (technical guidance, policies and
 * regulations, news), an ad widget and a list view. init selects the first tab through setState,
 * which colors one tab title and shows its underline while dimming the other two. Clicks on the
 * back button and the three tabs are all routed to onClick, but only the back id has a case; it
 * finishes the activity. Ad item clicks arrive at onItemClick from AdWidget.
 */
package com.drabenix.life_counseling;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.drabenix.app.widget.AdWidget;
import com.drabenix.app.widget.BaseActivity;
import com.example.nongbangbang1.R;

public class LifeCounselingActivity1 extends BaseActivity implements View.OnClickListener,AdWidget.OnItemClickListener {

	private View mBack;
	/**
	 * Each tab has a clickable container, a title TextView and an underline view; setState changes
	 * only the title and underline.
	 */
	private View mJiShu;
	private TextView mJiShuText;
	private View mJiShuLine;
	private View mZhengCe;
	private TextView mZhengCeText;
	private View mZhengCeLine;
	private View mNews;
	private TextView mNewsText;
	private View mNewsLine;
	private AdWidget mAd;
	private ListView mListView;
	private LifeCounselingAdapter mAdapter;
	@Override
	public void loadView() {
		setContentView(R.layout.activity_life_counseling);
	}

	@Override
	public void findViewsById() {
		mBack = findViewById(R.id.life_counseling_back);
		mJiShu = findViewById(R.id.life_counseling_jishu);
		mJiShuText = (TextView)findViewById(R.id.life_counseling_jishu_text);
		mJiShuLine = findViewById(R.id.life_counseling_jishu_line);
		mZhengCe = findViewById(R.id.life_counseling_zhengce);
		mZhengCeText = (TextView)findViewById(R.id.life_counseling_zhengce_text);
		mZhengCeLine = findViewById(R.id.life_counseling_zhengce_line);
		mNews = findViewById(R.id.life_counseling_news);
		mNewsText = (TextView)findViewById(R.id.life_counseling_news_text);
		mNewsLine = findViewById(R.id.life_counseling_news_line);
		mAd = (AdWidget)findViewById(R.id.life_counseling_ad);
		mListView = (ListView)findViewById(R.id.life_counseling_listview);
		
	}

	@Override
	public void setListeners() {
		mBack.setOnClickListener(this);
		mJiShu.setOnClickListener(this);
		mZhengCe.setOnClickListener(this);
		mNews.setOnClickListener(this);
		
		mAd.setOnItemClickListener(this);
	}

	/**
	 * 设置状态
	 * @param state
	 */
	private void setState(int state){
		// Each case colors one tab title with comm_title and shows its underline, and sets the
		// other two to comm_popup_text with underlines GONE, so exactly one tab looks selected.
		// For example, state 1 highlights policies and regulations. Any value other than 0, 1 or 2
		// changes nothing.
		switch (state) {
		case 0://技术指导
			mJiShuText.setTextColor(getResources().getColor(R.color.comm_title));
			mJiShuLine.setVisibility(View.VISIBLE);
			mZhengCeText.setTextColor(getResources().getColor(R.color.comm_popup_text));
			mZhengCeLine.setVisibility(View.GONE);
			mNewsText.setTextColor(getResources().getColor(R.color.comm_popup_text));
			mNewsLine.setVisibility(View.GONE);
			break;
		case 1://政策法规
			mJiShuText.setTextColor(getResources().getColor(R.color.comm_popup_text));
			mJiShuLine.setVisibility(View.GONE);
			mZhengCeText.setTextColor(getResources().getColor(R.color.comm_title));
			mZhengCeLine.setVisibility(View.VISIBLE);
			mNewsText.setTextColor(getResources().getColor(R.color.comm_popup_text));
			mNewsLine.setVisibility(View.GONE);
			break;
		case 2://新闻
			mJiShuText.setTextColor(getResources().getColor(R.color.comm_popup_text));
			mJiShuLine.setVisibility(View.GONE);
			mZhengCeText.setTextColor(getResources().getColor(R.color.comm_popup_text));
			mZhengCeLine.setVisibility(View.GONE);
			mNewsText.setTextColor(getResources().getColor(R.color.comm_title));
			mNewsLine.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}
	@Override
	public void init() {
		// The screen opens on the technical-guidance tab.
		setState(0);
		
	}

	@Override
	public void onClick(View view) {
		// Tab clicks reach this switch too, but have no case of their own and fall to default.
		switch (view.getId()) {
		case R.id.life_counseling_back:
			finish();
			break;

		default:
			break;
		}
	}
	/**
	 * Called by AdWidget with the tapped item's position and its action string.
	 */
	@Override
	public void onItemClick(int position, String action) {
		
	}

}
