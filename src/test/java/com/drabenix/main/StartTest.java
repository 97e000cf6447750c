/*
 * Finds the launcher activity the way the system does, from the package manager's launch Intent,
 * and builds it with that Intent. collectTexts() walks the visible view tree depth first and
 * gathers the non-empty texts. Native graphics mode lets drawing the decor view into a bitmap
 * produce a real picture.
 */
package com.drabenix.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drabenix.JobTest;
import com.example.nongbangbang1.R;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: the launcher activity named by the manifest, on its home tab. It prints the texts of
 * the first screen and saves its picture to target/start.png (the README's start command).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends JobTest {

	@Test
	public void launcherOpensOnHomeTab() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// asSubclass throws ClassCastException if the launch class is not an Activity.
		Class<? extends Activity> cls = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(cls, launch).setup().get();

		assertEquals(MainActivity.class, cls);
		assertTrue(activity.findViewById(R.id.main_goods_item).isShown());
		// The exit entry belongs to the my tab, so it is hidden while the home tab shows.
		assertTrue(!activity.findViewById(R.id.my_exit).isShown());

		View root = activity.getWindow().getDecorView();
		List<String> texts = new ArrayList<String>();
		collectTexts(root, texts);
		System.out.println("First screen: " + texts);
		// The bitmap takes the decor view's laid-out size, and createBitmap throws if the width or
		// height is zero.
		Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(picture));
		// The target directory must already exist relative to the working directory, or the stream
		// fails to open.
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: target/start.png");
	}

	private static void collectTexts(View view, List<String> texts) {
		// A hidden view ends the walk for its whole subtree, because isShown is also false for the
		// children of a hidden parent.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectTexts(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
