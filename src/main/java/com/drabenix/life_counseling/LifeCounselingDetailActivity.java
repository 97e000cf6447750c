/*
 * Lays out a counseling detail screen with title, date, source, picture and content views. init
 * sets none of them, so they show what the layout defines. Only the back view reacts, by finishing
 * the activity.
 */
package com.drabenix.life_counseling;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabenix.app.widget.BaseActivity;
import com.example.nongbangbang1.R;

public class LifeCounselingDetailActivity extends BaseActivity implements View.OnClickListener{

	private TextView mBack;
	private TextView mName;
	private TextView mDate;
	private TextView mFrom;
	private ImageView mPic;
	private TextView mContent;
	@Override
	public void loadView() {
		setContentView(R.layout.activity_life_counseling_detail);
	}

	@Override
	public void findViewsById() {
		mBack = (TextView)findViewById(R.id.life_counseling_detail_back);
		mName = (TextView)findViewById(R.id.life_counseling_detail_name);
		mDate = (TextView)findViewById(R.id.life_counseling_detail_date);
		mFrom = (TextView)findViewById(R.id.life_counseling_detail_addr);
		mPic = (ImageView)findViewById(R.id.life_counseling_detail_pic);
		mContent = (TextView)findViewById(R.id.life_counseling_detail_content);
	}

	@Override
	public void setListeners() {
		mBack.setOnClickListener(this);
	}

	/**
	 * No data is bound here, so each detail view keeps its layout content.
	 */
	@Override
	public void init() {
		
	}

	@Override
	public void onClick(View view) {
		// Only the back view is registered, so its id is the only case here.
		switch (view.getId()) {
		case R.id.life_counseling_detail_back:
			finish();
			break;

		default:
			break;
		}
	}

}
