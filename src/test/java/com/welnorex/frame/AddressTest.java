/*
 * Drives the address list and form activities under Robolectric against the local BackendServer.
 * Each test checks both what the screens show and what the server then stores, read back through
 * get_list. The long test adds, edits and deletes on one user, in that order. The others feed an
 * empty list answer or invalid form input. Activities are built one at a time, so started intents
 * are opened and results are handed back by hand.
 */
package com.welnorex.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.welnorex.frame.activity.AddAdressActivity;
import com.welnorex.frame.activity.AddressListActivity;
import com.welnorex.frame.activity.MainTabActivity;
import com.welnorex.frame.api.AddressApi;
import com.welnorex.frame.model.AddressListModel;
import com.welnorex.frame.model.BaseModel;
import com.welnorex.frame.model.UserModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.util.List;

/** The address list, add with locate, edit, delete, and the input rules. */
public class AddressTest extends AppTestBase {

	/**
	 * Asks the server for this user's addresses and gives null when the answer carries no result,
	 * as happens after the last delete.
	 */
	private static List<AddressListModel> stored(UserModel u) {
		AddressApi api = new AddressApi();
		api.act = "get_list";
		api.uid = u.uid;
		return result(call(api), new TypeToken<BaseModel<List<AddressListModel>>>() {
		});
	}

	private static void set(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/** Fills the form, saves it and hands its result back to the list. */
	private static void save(AddressListActivity list, IntentForResult started, AddAdressActivity form) {
		// Separately built activities do not pass results on their own, so once the form finishes,
		// its result code and intent are given to the list by hand.
		form.findViewById(R.id.btn_submit).performClick();
		waitFor(form::isFinishing);
		shadowOf(list).receiveResult(started.intent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
	}

	@Test
	public void addLocateEditAndDeleteFromMine() {
		UserModel u = login("13800003101");
		// Tab 2 holds the address entry. The list loads in the background, so the test waits for
		// the empty panel.
		MainTabActivity main = mainTab(2);
		main.findViewById(R.id.rl_address).performClick();
		AddressListActivity list = open(AddressListActivity.class, shadowOf(main).getNextStartedActivity());
		View empty = list.findViewById(R.id.rl_address_empty);
		waitFor(() -> empty.getVisibility() == View.VISIBLE);

		list.findViewById(R.id.btn_add_address_bottom).performClick();
		IntentForResult add = shadowOf(list).getNextStartedActivityForResult();
		AddAdressActivity form = open(AddAdressActivity.class, add.intent);
		set(form, R.id.et_name, "张三");
		form.findViewById(R.id.rb_woman).performClick();
		set(form, R.id.et_mobile, "13912345678");
		// Locating fills the address from the location properties that AppTestBase sets.
		form.findViewById(R.id.im_locate).performClick();
		TextView address = form.findViewById(R.id.et_address);
		waitFor(() -> address.getText().toString().equals("杭州市西湖区"));
		((CheckBox) form.findViewById(R.id.cb_isdefault)).setChecked(true);
		save(list, add, form);

		ListView lv = list.findViewById(R.id.lv_address_list);
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 1);
		assertEquals(View.GONE, empty.getVisibility());
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals("联系人：张三(13912345678)", ((TextView) row.findViewById(R.id.tv_conisgnee)).getText().toString());
		assertEquals(View.VISIBLE, row.findViewById(R.id.tv_default_tag).getVisibility());
		AddressListModel a = stored(u).get(0);
		assertEquals("杭州市西湖区", a.address);
		// The woman button is stored as sex 2, and the checked default box as 1.
		assertEquals(2, a.sex.intValue());
		assertEquals(1, a.address_default.intValue());
		// Coordinates come back as strings; the tolerance absorbs parsing.
		assertEquals(LAT, Double.parseDouble(a.latitude), 1e-9);
		assertEquals(LNG, Double.parseDouble(a.longitude), 1e-9);

		// a tap opens it for editing with its values
		lv.performItemClick(null, 0, 0);
		IntentForResult edit = shadowOf(list).getNextStartedActivityForResult();
		// The edit intent carries the stored id as addressId, read as 0 if missing.
		assertEquals(a.id.intValue(), edit.intent.getIntExtra("addressId", 0));
		form = open(AddAdressActivity.class, edit.intent);
		TextView name = form.findViewById(R.id.et_name);
		// The form loads the address before filling its fields, hence the wait.
		waitFor(() -> name.getText().toString().equals("张三"));
		assertTrue(((RadioButton) form.findViewById(R.id.rb_woman)).isChecked());
		assertTrue(((CheckBox) form.findViewById(R.id.cb_isdefault)).isChecked());
		assertEquals("13912345678", ((TextView) form.findViewById(R.id.et_mobile)).getText().toString());
		set(form, R.id.et_address, "文三路9号");
		save(list, edit, form);
		// The list must reload after the edit result before its first item shows the new address.
		waitFor(() -> ((AddressListModel) lv.getAdapter().getItem(0)).address.equals("文三路9号"));
		assertEquals("文三路9号", stored(u).get(0).address);

		// a long press and confirm deletes it; the last delete shows the empty panel
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, 0);
		// Confirming in the dialog sends the delete.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_ok).performClick();
		waitFor(() -> empty.getVisibility() == View.VISIBLE);
		assertEquals(null, stored(u));
	}

	@Test
	public void blankListAnswerShowsTheEmptyPanel() throws Exception {
		login("13800003103");
		// A 200 answer with an empty body for get_list must still end with the empty panel
		// showing.
		answer("address.php", "get_list", 200, "");
		AddressListActivity list = Robolectric.buildActivity(AddressListActivity.class).setup().get();
		waitFor(() -> list.findViewById(R.id.rl_address_empty).getVisibility() == View.VISIBLE);
	}

	@Test
	public void badPhoneAndOneLetterNameAreRefused() {
		UserModel u = login("13800003102");
		AddAdressActivity form = Robolectric.buildActivity(AddAdressActivity.class).setup().get();
		set(form, R.id.et_name, "a");
		set(form, R.id.et_mobile, "13912345678");
		set(form, R.id.et_address, "文三路1号");
		form.findViewById(R.id.btn_submit).performClick();
		assertEquals("名称长度不对哦", lastToast());

		// the name loses what the filter refuses and is cut at 16 units
		set(form, R.id.et_name, "张 三!abcdefghijklmn");
		EditText name = form.findViewById(R.id.et_name);
		// The space and the ! are dropped. The result, 张三 plus twelve letters, implies that 张 and
		// 三 each count as two units: 4 + 12 = 16.
		assertEquals("张三abcdefghijkl", name.getText().toString());
		// deleting the first unit leaves the cursor at the start
		name.setSelection(1);
		name.getText().delete(0, 1);
		assertEquals("三abcdefghijkl", name.getText().toString());
		// Deleting the one unit before the cursor moves the cursor from 1 to 0.
		assertEquals(0, name.getSelectionStart());
		set(form, R.id.et_mobile, "1391234567");
		form.findViewById(R.id.btn_submit).performClick();
		// A ten-digit number is refused with a toast, and the form stays open with nothing stored.
		assertEquals("请检查手机号码", lastToast());
		assertTrue(!form.isFinishing());
		assertEquals(null, stored(u));
	}
}
