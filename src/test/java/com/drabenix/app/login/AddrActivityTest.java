/*
 * Tests AddrActivity, the address list used both for managing addresses and for picking one for an
 * order. Rows are added through api for a fresh member before the screen opens, and rows waits
 * until the adapter count and the laid-out child count both match, so later getChildAt calls find
 * real row views. Row actions ask in an AlertDialog that clickAndConfirm accepts. When
 * GlobalDataHelper holds "only", leaving or tapping a row writes the chosen row's JSON to "return"
 * instead of managing the list.
 */
package com.drabenix.app.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.drabenix.JobTest;
import com.drabenix.cache.GlobalDataHelper;
import com.example.nongbangbang1.R;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class AddrActivityTest extends JobTest {
	private AddrActivity activity;
	private String userId;

	private void add(String name) throws Exception {
		api(new JSONObject().put("action", "addAddress").put("userid", userId).put("name", name)
				.put("phone", "13800000000").put("area", "陕西省 西安市 高新区").put("address", "科技路1号"));
	}

	private ListView open(int rows) throws Exception {
		activity = Robolectric.buildActivity(AddrActivity.class).setup().get();
		// The list must reach the requested row count before it is returned; open(0) waits for an
		// empty list.
		return rows((ListView) activity.findViewById(R.id.addr_listview), rows);
	}

	// waits until the list shows that many rows
	private ListView rows(final ListView list, final int rows) throws Exception {
		until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// A missing adapter counts as zero rows, so the check can run before the first
				// reply arrives.
				return (list.getAdapter() == null ? 0 : list.getAdapter().getCount()) == rows && list.getChildCount() == rows;
			}
		});
		return list;
	}

	private String name(ListView list, int row) {
		return ((JSONObject) list.getAdapter().getItem(row)).optString("name");
	}

	// the row's view of that id asks first; confirmed
	private void clickAndConfirm(ListView list, int row, int id) {
		// The view is looked up inside that row's own child view, since every row uses the same
		// ids.
		list.getChildAt(row).findViewById(id).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	// the default mark and the ticked image of a row agree
	private boolean isDefault(ListView list, int row) {
		View v = list.getChildAt(row);
		// The tick image of row n carries the id n + 2000, so row 0 uses 2000 and row 1 uses 2001.
		int image = shadowOf(((ImageView) v.findViewById(row + 2000)).getDrawable()).getCreatedFromResId();
		// Asserts that the default label is visible exactly when the image was created from
		// addr_checked, so the two marks can never disagree.
		assertEquals(image == R.drawable.addr_checked, v.findViewById(R.id.addr_item_is_default).getVisibility() == View.VISIBLE);
		return image == R.drawable.addr_checked;
	}

	private void assertOpensEdit(int id, String type) {
		activity.findViewById(id).performClick();
		assertEquals(AddAddressActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertEquals(type, GlobalDataHelper.getInstance().get("type"));
	}

	@Test
	public void listMarksTheDefaultSetsItAndDeletes() throws Exception {
		userId = member("13500000071").getString("id");
		add("张三");
		add("李四");
		ListView list = open(2);
		assertEquals("张三", name(list, 0));
		assertTrue(isDefault(list, 0));
		assertFalse(isDefault(list, 1));
		// Clicking id 2001 in row 1 and confirming sets the second address as default.
		clickAndConfirm(list, 1, 2001);
		untilToast("设置默认地址成功！");
		rows(list, 2);
		// After the reload the new default is listed first, so the former second row is now at
		// position 0.
		assertEquals("李四", name(list, 0));
		assertTrue(isDefault(list, 0));
		// In row 1 the view with id 1 starts the delete, as the following toast shows.
		clickAndConfirm(list, 1, 1);
		untilToast("地址删除成功！");
		rows(list, 1);
		assertEquals("李四", name(list, 0));
		assertOpensEdit(R.id.addr_add, "2");
		// Editing must set "type" to "1" and place the row's JSON under "data", which the next
		// line reads back.
		assertOpensEdit(R.id.addr_item_edit, "1");
		assertEquals("李四", new JSONObject(GlobalDataHelper.getInstance().get("data")).getString("name"));
	}

	@Test
	public void choosingForAnOrderReturnsTheRow() throws Exception {
		userId = member("13500000072").getString("id");
		// With "only" set, the screen becomes a picker for an order.
		GlobalDataHelper.getInstance().put("only", "1");
		open(0);
		untilToast("暂无地址数据！");
		activity.findViewById(R.id.addr_back).performClick();
		// With no rows, leaving is refused with a toast and the screen stays open.
		assertTrue(ShadowToast.showedToast("您还未选择地址！"));
		assertFalse(activity.isFinishing());
		add("张三");
		add("李四");
		// 返回带回第一条，点选带回那一条
		open(2);
		activity.findViewById(R.id.addr_back).performClick();
		assertTrue(activity.isFinishing());
		// Leaving the picker with rows returns the first row by default.
		assertEquals("张三", new JSONObject(GlobalDataHelper.getInstance().get("return")).getString("name"));
		// The picker must remove "only" once it returns a row, so the next plain visit manages the
		// list.
		assertNull(GlobalDataHelper.getInstance().get("only"));
		GlobalDataHelper.getInstance().put("only", "2");
		ListView list = open(2);
		// Tapping position 1 returns that row and closes the picker at once.
		list.performItemClick(list.getChildAt(1), 1, 1);
		assertTrue(activity.isFinishing());
		assertEquals("李四", new JSONObject(GlobalDataHelper.getInstance().get("return")).getString("name"));
	}
}
