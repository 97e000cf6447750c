package com.drabenix.app.login;

import com.drabenix.app.widget.BaseActivity;

public class AccountActivity extends BaseActivity {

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
