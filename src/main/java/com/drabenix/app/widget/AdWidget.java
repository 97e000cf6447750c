/*
 * Image carousel built in code: a ViewFlipper holding one ImageView per path, with a row of dot
 * ImageViews anchored bottom centre on top of it. setData rebuilds both, loads each image
 * asynchronously through the shared ImageLoader with memory and disk caching, and selects the
 * first one. setSelectId keeps the displayed child and the dot drawables in step; nothing here
 * advances the carousel on its own, so callers move it with getSelectId and setSelectId. Taps are
 * forwarded with the position and the raw path.
 */
package com.drabenix.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONArray;

/**
 * 图片轮播：一次显示一张图片，底部每张图一个圆点，选中的圆点不同
 */
public class AdWidget extends FrameLayout {

	public interface OnItemClickListener {
		void onItemClick(int position, String action);
	}

	private ViewFlipper mImages;
	private LinearLayout mPoints;
	/**
	 * Drawable resource ids for the selected and normal dots, replaced on each setData.
	 */
	private int mSelectedDot, mNormalDot;
	private OnItemClickListener mListener;

	public AdWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		mImages = new ViewFlipper(context);
		addView(mImages, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mPoints = new LinearLayout(context);
		addView(mPoints, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
	}

	/** paths：图片的服务器路径 */
	public void setData(final JSONArray paths, int selectedDot, int normalDot, int loadingImage) {
		mSelectedDot = selectedDot;
		mNormalDot = normalDot;
		// Old children are removed first, so calling setData again replaces the images rather than
		// appending to them.
		mImages.removeAllViews();
		mPoints.removeAllViews();
		// The loading image doubles as the failure image.
		DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(loadingImage)
				.showImageOnFail(loadingImage).cacheInMemory(true).cacheOnDisk(true).build();
		for (int i = 0; i < paths.length(); i++) {
			// A final copy so each click listener reports its own index rather than the loop's
			// final value.
			final int position = i;
			ImageView image = new ImageView(getContext());
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mListener != null) {
						// The action passed on is the path as given, without the server prefix
						// added for loading.
						mListener.onItemClick(position, paths.optString(position));
					}
				}
			});
			ImageLoader.getInstance().displayImage("http://203.0.113.10/" + paths.optString(i), image, options);
			mImages.addView(image);
			ImageView point = new ImageView(getContext());
			// Padding is in raw pixels, not scaled for density.
			point.setPadding(6, 12, 6, 12);
			mPoints.addView(point);
		}
		// Shows the first image and paints the first dot as selected and the rest as normal.
		setSelectId(0);
	}

	public int getViewPagerChildNum() {
		return mImages.getChildCount();
	}

	public int getSelectId() {
		return mImages.getDisplayedChild();
	}

	public void setSelectId(int id) {
		mImages.setDisplayedChild(id);
		// Every dot is repainted: the one at id gets the selected drawable and all others the
		// normal one.
		for (int i = 0; i < mPoints.getChildCount(); i++) {
			((ImageView) mPoints.getChildAt(i)).setImageResource(i == id ? mSelectedDot : mNormalDot);
		}
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mListener = listener;
	}
}
