/*
 * Base activity that records every live instance in a static list from onCreate to onDestroy so
 * finishAll can close them all. Subclasses fill in four setup hooks, which onCreate calls in a
 * fixed order, and share a progress dialog field that is closed on destroy.
 */
package com.drabenix.app.widget;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * 所有界面的基类：依次调用 loadView、findViewsById、setListeners、init，并记录打开的界面
 */
public abstract class BaseActivity extends Activity {

	private static final List<Activity> sActivities = new ArrayList<Activity>();

	protected ProgressDialog mNetDialog;

	public abstract void loadView();

	public abstract void findViewsById();

	public abstract void setListeners();

	public abstract void init();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sActivities.add(this);
		loadView();
		findViewsById();
		setListeners();
		// init runs last, so it can rely on the views found and listeners set by the earlier
		// hooks.
		init();
	}

	@Override
	protected void onDestroy() {
		dismissNetDialog();
		sActivities.remove(this);
		super.onDestroy();
	}

	public void dismissNetDialog() {
		if (mNetDialog != null && mNetDialog.isShowing()) {
			mNetDialog.dismiss();
		}
	}

	/**
	 * 关闭所有打开的界面
	 */
	public static void finishAll() {
		// Loops over a copy so removals from sActivities during the loop cannot break the
		// iteration; clear then drops all references without waiting for each onDestroy.
		for (Activity activity : new ArrayList<Activity>(sActivities)) {
			activity.finish();
		}
		sActivities.clear();
	}
}
