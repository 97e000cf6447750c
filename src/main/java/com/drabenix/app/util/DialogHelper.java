/*
 * Static helpers that build Android alert and progress dialogs. Most methods share one pattern:
 * the title is used when CommHelper.checkNull returns false for it, and a fixed default title is
 * used otherwise. The message is set only when it passes the same check. Most methods show their
 * dialog at once. createHintDialog instead returns an unshown dialog that the caller must show.
 * The network and shut-down dialogs both end the app through IntentHelper.ShutDownAPP.
 */
package com.drabenix.app.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.drabenix.app.widget.BaseActivity;
import com.example.nongbangbang1.R;

public class DialogHelper {
	/**
	 * Only String messages are shown; any other object, including null, fails instanceof and is
	 * ignored. A null view means confirming just dismisses.
	 */
	public static void showMsg(BaseActivity activity, Object msg) {
		if (msg instanceof String) {
			showHintDialog(activity, "提示", msg + "", null);
		}
	}

	public static ProgressDialog createNetConectingDialog(Context context, boolean cancelable) {
		ProgressDialog netDialog = new ProgressDialog(context, R.style.Theme_dialog);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
		View dilog_view = inflater.inflate(R.layout.dialog_netconnect, null);

		ImageView progress = (ImageView) dilog_view.findViewById(R.id.diloag_progess);
		// The spinner animation is started on the inflated image before the dialog is visible.
		progress.startAnimation(AnimationUtils.loadAnimation(context, R.anim.progressnet_rotae));
		netDialog.show();
		// The content is set after show() so it replaces the layout ProgressDialog installs when
		// first shown.
		netDialog.setContentView(dilog_view);
		// cancelable decides whether the user can cancel the spinner. The dialog is returned
		// already showing, so the caller has to dismiss it.
		netDialog.setCancelable(cancelable);
		return netDialog;
	}

	/**
	 * Single-button hint. A null listener still lets the button dismiss the dialog. cancle decides
	 * whether back or an outside touch can close it.
	 */
	public static void showHintDialog2(Context context, String title, String mes, DialogInterface.OnClickListener listener, boolean cancle) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.create();
		if (!CommHelper.checkNull(title)) {
			builder.setTitle(title);
		} else {
			builder.setTitle("提示");
		}

		if (!CommHelper.checkNull(mes)) {
			builder.setMessage(mes);
		}
		builder.setCancelable(cancle);
		builder.setPositiveButton("确定", listener);
		builder.show();
	}

	/**
	 * 
	 * 带回调焦点监听的dialog
	 */
	public static Dialog showHintDialog(BaseActivity context, String title, String mes, final View view) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		if (!CommHelper.checkNull(title)) {
			builder.setTitle(title);
		} else {
			builder.setTitle("提示");
		}

		if (!CommHelper.checkNull(mes)) {
			builder.setMessage(mes);
		}

		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				// After dismissing, focus goes back to the given view so the user can continue
				// input there. A null view skips this.
				dialogInterface.dismiss();
				if (view != null)
					view.requestFocus();
			}
		});
		// Returns the dialog already showing, so the caller can keep it and dismiss it later.
		return builder.show();
	}

	/**
	 * 
	 * @Description 弹出对话框（两个按钮的操作，对字符串的操作进行判空的处理）
	 */
	public static AlertDialog createHintDialog(Context context, String title, String mes, String postionButton, String negativeButton, DialogInterface.OnClickListener positivelistener, DialogInterface.OnClickListener negativeListener) {
		// Built but not shown; the caller must call show(). It is non-cancelable, so only the two
		// buttons close it. Its default title differs from the other methods.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		if (!CommHelper.checkNull(title)) {
			builder.setTitle(title);
		} else {
			builder.setTitle("消息提示");
		}

		if (!CommHelper.checkNull(mes)) {
			builder.setMessage(mes);
		}
		builder.setCancelable(false);
		builder.setPositiveButton(postionButton, positivelistener);
		builder.setNegativeButton(negativeButton, negativeListener);
		return builder.create();
	}

	public static void showConfirmDialog(Context context, String title, String mes, String postionButton, String negativeButton, DialogInterface.OnClickListener positivelistener, DialogInterface.OnClickListener negativeListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		if (!CommHelper.checkNull(title)) {
			builder.setTitle(title);
		} else {
			builder.setTitle("提示");
		}

		if (!CommHelper.checkNull(mes)) {
			builder.setMessage(mes);
		}
		builder.setCancelable(false);
		// The positive button is added only when its listener is non-null, and the negative button
		// only when its label is non-null.
		if (positivelistener != null) {
			builder.setPositiveButton(postionButton, positivelistener);
		}
		if (negativeButton != null) {
			builder.setNegativeButton(negativeButton, negativeListener);
		}
		builder.create();
		builder.show();
	}

	public static void showNetSettingDialog(final Activity context) {
		new AlertDialog.Builder(context).setTitle("提示").setMessage("网络不可用，是否进行设置?").setPositiveButton("设置", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Above API 10 (GINGERBREAD_MR1) the general settings screen opens; otherwise the
				// wireless settings screen opens. The result comes back to the activity with
				// request code 0.
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
					context.startActivityForResult(new Intent(android.provider.Settings.ACTION_SETTINGS), 0);
				} else {
					context.startActivityForResult(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS), 0);
				}

			}
		}).setNegativeButton("退出", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The dialog is cancelled before the app is shut down.
				dialog.cancel();
				IntentHelper.ShutDownAPP();
			}
		}).show();
	}

	public static void showShutDownDialog(final Activity context, String title, String msg) {
		// Offers only an exit button. The builder is not made non-cancelable, so back can still
		// dismiss it without exiting.
		AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
				.setNegativeButton("退出", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						IntentHelper.ShutDownAPP();

					}
				});
		builder.show();

	}

}
