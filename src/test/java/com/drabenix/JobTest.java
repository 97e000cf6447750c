package com.drabenix;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;

import com.drabenix.app.util.CommHelper;
import com.drabenix.cache.GlobalDataHelper;
import com.easemob.chat.EMChatManager;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * Base of the jobs' tests: each test gets its own server stand-in in its seed state, reached by
 * the app through the JVM's proxy setting, and starts logged out, with no chat messages.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTest {

	protected StubServer server;

	@Before
	public void startServer() {
		server = StubServer.start(0);
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
	}

	@After
	public void stopServer() throws Exception {
		server.stop();
		System.setProperty("http.proxyPort", "1");
		Field instance = GlobalDataHelper.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		// the chat service starts anew too
		EMChatManager.getInstance().logout();
		Field users = EMChatManager.class.getDeclaredField("users");
		users.setAccessible(true);
		((Map<?, ?>) users.get(EMChatManager.getInstance())).clear();
	}

	/** Runs the main looper until the condition holds: the app's replies arrive from other threads. */
	protected void until(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			Thread.sleep(10);
		}
	}

	/** Waits for a toast with that text. */
	protected void untilToast(final String text) throws Exception {
		until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ShadowToast.showedToast(text);
			}
		});
	}

	/** Posts one action to the stand-in as the app does and returns its reply. */
	/** Asks for an SMS code on the screen and waits for it. */
	protected String smsCode(Activity a, int phoneId, String phone, int buttonId) throws Exception {
		((EditText) a.findViewById(phoneId)).setText(phone);
		a.findViewById(buttonId).performClick();
		untilToast("验证码已发送");
		return server.lastSms(phone);
	}

	protected JSONObject api(JSONObject request) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/Interface/apppost").openConnection();
		conn.setDoOutput(true);
		try (OutputStream out = conn.getOutputStream()) {
			out.write(("data=" + URLEncoder.encode(request.toString(), "UTF-8")).getBytes("UTF-8"));
		}
		try (InputStream in = conn.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
			return new JSONObject(s.useDelimiter("\\A").next());
		}
	}

	/** Registers a member with the SMS code the stand-in sent, and returns the user. */
	protected JSONObject register(String phone, String pwd) throws Exception {
		api(new JSONObject().put("action", "getVerCode").put("type", 1).put("userName", phone));
		return api(new JSONObject().put("action", "reg").put("userName", phone)
				.put("vercode", server.lastSms(phone)).put("userPass", pwd)).getJSONObject("data");
	}

	/** Logs a user in as LoginActivity does on a good reply, and returns the user. */
	protected JSONObject login(String phone, String pwd) throws Exception {
		JSONObject user = api(new JSONObject().put("action", "login").put("userName", phone).put("userPass", pwd)).getJSONObject("data");
		CommHelper.saveLoginData(RuntimeEnvironment.getApplication(), user.getString("id"), phone, pwd,
				user.getString("userType"), user.getString("easemobname"), user.getString("userAvatar"));
		return user;
	}

	/** A new member, logged in. */
	protected JSONObject member(String phone) throws Exception {
		register(phone, "abc123");
		return login(phone, "abc123");
	}
}
