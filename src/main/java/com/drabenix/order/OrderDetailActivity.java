package com.drabenix.order;

import com.drabenix.app.widget.BaseActivity;

public class OrderDetailActivity extends BaseActivity {

	@Override
	public void loadView() {
	}

	@Override
	public void findViewsById() {
	}

	@Override
	public void setListeners() {
	}

	@Override
	public void init() {
	}
}
