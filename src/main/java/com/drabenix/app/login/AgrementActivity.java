/*
 * Shows the agreement text held in the global data store in a single TextView. The back button
 * closes the screen.
 */
package com.drabenix.app.login;

import android.view.View;
import android.widget.TextView;

import com.drabenix.app.widget.BaseActivity;
import com.drabenix.cache.GlobalDataHelper;
import com.example.nongbangbang1.R;

public class AgrementActivity extends BaseActivity implements View.OnClickListener {
	private View mBack;
	private TextView mContentText;

	@Override
	public void loadView() {
		setContentView(R.layout.activity_agreement);
	}

	@Override
	public void findViewsById() {
		mBack = findViewById(R.id.agreement_back);
		mContentText=(TextView) findViewById(R.id.agreement_text);
	}

	@Override
	public void setListeners() {
		mBack.setOnClickListener(this);
	}

	@Override
	public void init() {
		// The text is read once, at setup, under the key "app_agreement " exactly as written,
		// trailing space included.
		mContentText.setText(GlobalDataHelper.getInstance().get("app_agreement "));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.agreement_back:
			this.finish();
			break;

		default:
			break;
		}
	}

}
