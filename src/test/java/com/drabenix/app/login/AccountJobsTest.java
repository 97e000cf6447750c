/*
 * Drives the account screens under Robolectric: login, exit confirmation, registration with an SMS
 * code, password recovery followed by a new password, and the agreement page. Each test fills
 * EditText fields by id, clicks the screen's button, then checks toasts, the next started activity
 * and what landed in GlobalDataHelper and PreferenceUtils. Steps that finish later are awaited
 * through until and untilToast from JobTest, while checks made before any request are asserted
 * straight after the click. loginCode sends a raw login action through api, so a test can confirm
 * which password an account now accepts.
 */
package com.drabenix.app.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.drabenix.JobTest;
import com.drabenix.app.util.PreferenceUtils;
import com.drabenix.cache.GlobalDataHelper;
import com.drabenix.main.MainActivity;
import com.example.nongbangbang1.R;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Login, register, find password and set a new one, agreement — through the server stand-in. */
public class AccountJobsTest extends JobTest {

	private static <T extends Activity> T open(Class<T> cls) {
		// setup() takes the activity through create, start and resume, so its views exist before
		// any field is filled.
		return Robolectric.buildActivity(cls).setup().get();
	}

	private static void fill(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static Intent next(Activity a) {
		// Robolectric hands out each started intent once, so a second call sees the next one, or
		// null when nothing else was started.
		return shadowOf(a).getNextStartedActivity();
	}

	/** Fills the form's fields in order and clicks the button. */
	private static LoginActivity tryLogin(String phone, String pwd) {
		LoginActivity a = open(LoginActivity.class);
		fill(a, R.id.login_phone, phone);
		fill(a, R.id.login_pwd, pwd);
		a.findViewById(R.id.login_login).performClick();
		return a;
	}

	/**
	 * Passes until a check of isFinishing, because a successful screen closes itself only once its
	 * asynchronous work completes.
	 */
	private void untilFinishing(final Activity a) throws Exception {
		until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return a.isFinishing();
			}
		});
	}

	private String loginCode(String phone, String pwd) throws Exception {
		// The returnCode comes back as a string: in these tests "2" marks an accepted login and
		// "13" a rejected password.
		return api(new JSONObject().put("action", "login").put("userName", phone).put("userPass", pwd)).getString("returnCode");
	}

	@Test
	public void loginOpensMainAndKeepsTheLogin() throws Exception {
		LoginActivity a = tryLogin("13700000001", "123456");
		// The success toast and the MainActivity intent are read only after the screen is
		// finishing, since both follow the login reply.
		untilFinishing(a);
		assertTrue(ShadowToast.showedToast("登录成功"));
		assertEquals(MainActivity.class.getName(), next(a).getComponent().getClassName());
		GlobalDataHelper data = GlobalDataHelper.getInstance();
		// The user id must be written both to GlobalDataHelper and to the preference store.
		assertEquals("1", data.get("login_id"));
		assertEquals("1", PreferenceUtils.getString("login_id", null));
		assertEquals("13700000001", data.get("login_phone"));
		assertEquals("1", data.get("login_userType "));
	}

	@Test
	public void wrongPasswordShowsServerMessageAndClearsFields() throws Exception {
		LoginActivity a = tryLogin("13700000001", "654321");
		untilToast("手机号或密码错误");
		// A rejected login empties both fields and keeps the screen open; no login_id may be
		// stored.
		assertEquals("", text(a, R.id.login_phone));
		assertEquals("", text(a, R.id.login_pwd));
		assertFalse(a.isFinishing());
		assertEquals(null, GlobalDataHelper.getInstance().get("login_id"));
	}

	@Test
	public void loginChecksItsFieldsBeforeAsking() {
		// Each row holds phone, password and expected toast: an 11-digit number starting with 12,
		// a 5-character password and a 6-character one containing a hyphen must all be rejected
		// locally.
		String[][] cases = { { "", "123456", "请输入手机号码！" }, { "12700000001", "123456", "请输入正确的手机号码！" },
				{ "13700000001", "", "请输入密码！" }, { "13700000001", "12345", "请输入正确的密码！" },
				{ "13700000001", "12345-", "请输入正确的密码！" } };
		for (String[] c : cases) {
			LoginActivity a = tryLogin(c[0], c[1]);
			assertEquals(c[2], ShadowToast.getTextOfLatestToast());
			// No dialog may appear, which shows that validation stops the click before anything
			// further happens.
			assertEquals(null, ShadowDialog.getLatestDialog());
		}
	}

	@Test
	public void backAsksToExitAndConfirmClosesEveryScreen() {
		// MainActivity is opened first so the test can prove that confirming exit also finishes
		// screens other than the login one.
		MainActivity main = open(MainActivity.class);
		LoginActivity a = open(LoginActivity.class);
		a.onBackPressed();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您确定要退出软件吗？", shadowOf(dialog).getMessage().toString());
		assertFalse(a.isFinishing());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs any work the confirm button posts before the finishing flags
		// are read.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(a.isFinishing() && main.isFinishing());
	}

	@Test
	public void registerWithSmsCodeLogsInAndReturnsToMain() throws Exception {
		RegisterActivity a = open(RegisterActivity.class);
		a.findViewById(R.id.register_agrement).performClick();
		// Reading the agreement intent here removes it from the queue, so the later next(a) call
		// returns the intent from registration.
		assertEquals(AgrementActivity.class.getName(), next(a).getComponent().getClassName());
		String code = smsCode(a, R.id.register_phone, "13800000001", R.id.register_code_msg);
		fill(a, R.id.register_pwd, "abc123");
		// A wrong code, 000000, is tried first and must be refused before the code that smsCode
		// returned is entered.
		fill(a, R.id.register_code, "000000");
		a.findViewById(R.id.register_register).performClick();
		untilToast("验证码错误");
		fill(a, R.id.register_code, code);
		a.findViewById(R.id.register_register).performClick();
		untilToast("注册成功");
		Intent main = next(a);
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		// The bitmask test passes only if FLAG_ACTIVITY_CLEAR_TOP is among the intent's flags.
		assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertEquals("13800000001", GlobalDataHelper.getInstance().get("login_phone"));
		// The new account must accept its password right away: login returns "2".
		assertEquals("2", loginCode("13800000001", "abc123"));
	}

	@Test
	public void foundPasswordIsReplacedOnAccount() throws Exception {
		register("13800000002", "abc123");
		FindPWDActivity find = open(FindPWDActivity.class);
		// smsCode runs first with the phone field, and its returned code is then typed into the
		// code field.
		fill(find, R.id.find_pwd_code, smsCode(find, R.id.find_pwd_phone, "13800000002", R.id.find_pwd_code_msg));
		find.findViewById(R.id.find_pwd_find).performClick();
		untilToast("验证成功");
		Intent intent = next(find);
		assertEquals(AccountActivity.class.getName(), intent.getComponent().getClassName());
		// The intent from FindPWDActivity is passed on, so AccountActivity must take the phone
		// number from it and show it.
		AccountActivity a = Robolectric.buildActivity(AccountActivity.class, intent).setup().get();
		assertEquals("13800000002", text(a, R.id.account_phone));
		fill(a, R.id.account_pwd, "new_pwd1");
		fill(a, R.id.account_pwd1, "new_pwd2");
		a.findViewById(R.id.account_update).performClick();
		// Mismatched entries are caught locally, so the toast is read at once without waiting.
		assertEquals("两次输入的密码不一致！", ShadowToast.getTextOfLatestToast());
		fill(a, R.id.account_pwd1, "new_pwd1");
		a.findViewById(R.id.account_update).performClick();
		untilFinishing(a);
		assertTrue(ShadowToast.showedToast("密码修改成功"));
		assertEquals("2", loginCode("13800000002", "new_pwd1"));
		// After the change the old password is refused with "13", while the new one gives "2".
		assertEquals("13", loginCode("13800000002", "abc123"));
	}

	@Test
	public void agreementShowsTheAppText() {
		AgrementActivity a = open(AgrementActivity.class);
		// The agreement view must show exactly the argeement_text_content string resource.
		assertEquals(a.getString(R.string.argeement_text_content), text(a, R.id.agreement_text));
	}
}
