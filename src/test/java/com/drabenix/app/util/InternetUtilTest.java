/*
 * Checks InternetUtil.getNetType against every stored "nettype" value, with each of four
 * active-network states. For each stored value the four results are concatenated into one string
 * and compared with the expected row.
 */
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
		// nothing stored, "3", an unknown "0", "1", "2"; each with mobile, wifi, bluetooth, no network
		String[] stored = { null, "3", "0", "1", "2" };
		// Worked example: with nothing stored, mobile gives "1", wifi "2", bluetooth and no
		// network give "", so the row reads "12"; stored "1" gives "1" four times.
		String[] expected = { "12", "12", "", "1111", "2222" };
		int[] types = { ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_BLUETOOTH, -1 };
		for (int s = 0; s < stored.length; s++) {
			PreferenceUtils.putString("nettype", stored[s]);
			String got = "";
			for (int type : types) {
				// Type -1 means no active network at all, set as null.
				shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
				got += InternetUtil.getNetType(app);
			}
			assertEquals(stored[s], expected[s], got);
		}
	}
}
