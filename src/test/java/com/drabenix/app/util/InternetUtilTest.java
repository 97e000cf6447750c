package com.drabenix.app.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.drabenix.JobTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

public class InternetUtilTest extends JobTest {

	@Test
	public void netTypeIsTheStoredOneOrTheActiveNetworkWhenAutomatic() {
		Context app = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		String[] expected = { "1", "2", "" };
		int[] types = { ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_BLUETOOTH };
		for (int i = 0; i < types.length; i++) {
			shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, types[i], 0, true, NetworkInfo.State.CONNECTED));
			assertEquals(expected[i], InternetUtil.getNetType(app));
		}
		shadowOf(cm).setActiveNetworkInfo(null);
		assertEquals("", InternetUtil.getNetType(app));
		PreferenceUtils.putString("nettype", "3");
		assertEquals("", InternetUtil.getNetType(app));
		PreferenceUtils.putString("nettype", "1");
		assertEquals("1", InternetUtil.getNetType(app));
		PreferenceUtils.putString("nettype", "2");
		assertEquals("2", InternetUtil.getNetType(app));
		PreferenceUtils.putString("nettype", "0");
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		assertEquals("", InternetUtil.getNetType(app));
	}
}
