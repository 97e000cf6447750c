/*
 * Exercises AddAddressActivity for adding and editing a shipping address, and its cascading area
 * picker. open hands the screen its mode through the GlobalDataHelper keys "type" and "data"
 * before building it, so those puts must come first: "2" with null data adds, "1" with a row's
 * JSON edits. finish clicks save and either checks the expected validation toast or waits for the
 * screen to close; list then reads the saved rows back through api. chooseArea returns the area
 * text the screen shows after the dialog closes.
 */
package com.drabenix.app.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.drabenix.JobTest;
import com.drabenix.area.WheelView;
import com.drabenix.cache.GlobalDataHelper;
import com.example.nongbangbang1.R;

import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class AddAddressActivityTest extends JobTest {
	private AddAddressActivity activity;
	private String userId;

	private AddAddressActivity open(String type, String data) {
		GlobalDataHelper.getInstance().put("type", type);
		GlobalDataHelper.getInstance().put("data", data);
		// The built activity is kept in the field, so text, type, chooseArea and finish all act on
		// the screen opened last.
		return activity = Robolectric.buildActivity(AddAddressActivity.class).setup().get();
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private void type(int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	// opens the area dialog, turns the wheels to the given items in that order (-1 leaves one), confirms or cancels
	private String chooseArea(boolean confirm, int... items) {
		activity.findViewById(R.id.add_addr_choose_addr).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The fourth entry turns the province wheel again after city and district have been set,
		// to check that a province change resets the lower wheels.
		int[] wheels = {R.id.id_province, R.id.id_city, R.id.id_district, R.id.id_province};
		for (int i = 0; i < items.length; i++) {
			if (items[i] >= 0) {
				((WheelView) dialog.findViewById(wheels[i])).setCurrentItem(items[i]);
			}
		}
		// Whether confirming or cancelling, the returned value is the screen's area text, so a
		// cancel must leave the previous choice in place.
		dialog.findViewById(confirm ? R.id.btn_queding : R.id.btn_quxiao).performClick();
		return text(R.id.add_addr_choose_addr);
	}

	// finish: a toast names the missing field, or with none the activity saves and closes
	private void finish(String toast) throws Exception {
		activity.findViewById(R.id.add_addr_finish).performClick();
		if (toast != null) {
			// The toast is used as the assertion message, so a failure names the validation step
			// that went wrong.
			assertTrue(toast, ShadowToast.showedToast(toast));
			return;
		}
		until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return activity.isFinishing();
			}
		});
	}

	private JSONArray list() throws Exception {
		return api(new JSONObject().put("action", "getAddressList").put("userid", userId)).getJSONArray("data");
	}

	@Test
	public void addChecksEachFieldAndSaves() throws Exception {
		userId = member("13500000073").getString("id");
		open("2", null);
		finish("请输入收货人姓名！");
		type(R.id.add_addr_name, "王五");
		type(R.id.add_addr_phone, "12800000000");
		finish("请输入正确的手机号码！");
		type(R.id.add_addr_phone, "15800000000");
		finish("请选择所在地区！");
		// Items 1, 0 and 2 pick the second province, its first city and its third district, joined
		// with single spaces.
		assertEquals("河南省 郑州市 高新区", chooseArea(true, 1, 0, 2));
		finish("请输入详细地址！");
		type(R.id.add_addr_addr, "科学大道2号");
		finish(null);
		JSONObject row = list().getJSONObject(0);
		// Name, phone, area, address and state of the first row are joined with spaces; a first
		// address is expected to be saved with state "1".
		assertEquals("王五 15800000000 河南省 郑州市 高新区 科学大道2号 1", row.getString("name") + " " + row.getString("phone") + " "
				+ row.getString("area") + " " + row.getString("address") + " " + row.getString("state"));
	}

	@Test
	public void editFillsTheFieldsAndSaves() throws Exception {
		userId = member("13500000074").getString("id");
		api(new JSONObject().put("action", "addAddress").put("userid", userId).put("name", "赵六").put("phone", "13900000000")
				.put("area", "山东省 济南市 历下区").put("address", "泉城路1号"));
		// The row from getAddressList is passed as JSON text, and the screen must spread its
		// fields over the four inputs.
		open("1", list().getJSONObject(0).toString());
		assertEquals("赵六13900000000山东省 济南市 历下区泉城路1号", text(R.id.add_addr_name) + text(R.id.add_addr_phone)
				+ text(R.id.add_addr_choose_addr) + text(R.id.add_addr_addr));
		type(R.id.add_addr_addr, "泉城路9号");
		finish(null);
		// Still exactly one row, so saving in edit mode must update the row rather than add a
		// second.
		assertEquals(1, list().length());
		assertEquals("泉城路9号", list().getJSONObject(0).getString("address"));
	}

	@Test
	public void areaWheelsCascade() throws Exception {
		open("2", null);
		// 默认各取第一项；换市刷新区
		assertEquals("陕西省 咸阳市 杨陵区", chooseArea(true, -1, 2, 2));
		// 换省刷新市和区，即使市仍在第一项
		assertEquals("河南省 郑州市 中原区", chooseArea(true, -1, 2, -1, 1));
		assertEquals("山东省 青岛市 黄岛区", chooseArea(true, 2, 1, 2));
		// The cancelled choice 1, 1, 1 must leave the text from the previous confirm unchanged.
		assertEquals("山东省 青岛市 黄岛区", chooseArea(false, 1, 1, 1));
	}
}
