/*
 * Tests editing the profile from Mine, the favourites list and the VIP card. The edit test walks
 * the whole picture path: Mine starts EditUserInfoActivity, which starts SelectPicActivity, which
 * starts the system picker. Each result is passed back one level with receiveResult, and the
 * picked bytes are finally read back from the uploaded URL. Favourites are added by calling FavApi
 * directly and then paged through FavListActivity. Stored profile data is checked through UserApi
 * and UserInfoUtils as well as on screen.
 */
package com.welnorex.frame;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welnorex.frame.activity.EditUserInfoActivity;
import com.welnorex.frame.activity.FavListActivity;
import com.welnorex.frame.activity.MainTabActivity;
import com.welnorex.frame.activity.SelectPicActivity;
import com.welnorex.frame.activity.ShopDetailActivity;
import com.welnorex.frame.activity.VipActivity;
import com.welnorex.frame.api.FavApi;
import com.welnorex.frame.api.UserApi;
import com.welnorex.frame.model.UserModel;
import com.welnorex.frame.utils.UserInfoUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

/** Edit the profile, the favourites list, the VIP card. */
public class ProfileFavVipTest extends AppTestBase {

	/**
	 * Native graphics mode makes Bitmap.compress write real PNG bytes and lets decoding read them
	 * back. The width check and the byte comparison depend on that.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void editedNicknameAndPictureReachBackendAndMine() throws Exception {
		login("13800004101");
		MainTabActivity main = mainTab(2);
		main.findViewById(R.id.userlogo).performClick();
		IntentForResult toEdit = shadowOf(main).getNextStartedActivityForResult();
		EditUserInfoActivity edit = open(EditUserInfoActivity.class, toEdit.intent);

		edit.findViewById(R.id.img_user_photo).performClick();
		IntentForResult toPick = shadowOf(edit).getNextStartedActivityForResult();
		SelectPicActivity pick = open(SelectPicActivity.class, toPick.intent);
		pick.findViewById(R.id.btn_pick_photo).performClick();
		IntentForResult album = shadowOf(pick).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, album.intent.getAction());
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// The picture is 60 by 40, so a width of 60 on screen later shows that the chosen image
		// was decoded.
		Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		byte[] picture = png.toByteArray();
		Uri uri = Uri.parse("content://media/external/images/media/7");
		// The content resolver answers the picked URI with these bytes.
		shadowOf(pick.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(picture));
		shadowOf(pick).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(uri));
		assertTrue(pick.isFinishing());
		Intent picked = shadowOf(pick).getResultIntent();
		shadowOf(edit).receiveResult(toPick.intent, shadowOf(pick).getResultCode(), picked);
		Bitmap shown = ((BitmapDrawable) ((ImageView) edit.findViewById(R.id.img_user_photo)).getDrawable()).getBitmap();
		assertEquals(60, shown.getWidth());

		EditText name = edit.findViewById(R.id.et_name);
		// The field drops the space and the exclamation mark and keeps at most 13 characters. 新名字
		// plus 16 letters is 19 characters, cut down to 新名字abcdefghij.
		name.setText("新 名字!abcdefghijklmnop");
		assertEquals("新名字abcdefghij", name.getText().toString());
		edit.findViewById(R.id.btn_right).performClick();
		waitFor(edit::isFinishing);
		assertEquals("修改成功", lastToast());

		shadowOf(main).receiveResult(toEdit.intent, shadowOf(edit).getResultCode(), null);
		TextView username = main.findViewById(R.id.tv_username);
		// The test waits for the default name 用户4101 to be replaced after the result is forwarded.
		waitFor(() -> !username.getText().toString().equals("用户4101"));
		assertEquals("新名字abcdefghij", username.getText().toString());
		UserModel user = UserInfoUtils.getUserInfo();
		// The avatar view is tagged with the image URL it shows, which must be the stored
		// head_icon.
		assertEquals(user.head_icon, main.findViewById(R.id.userlogo).getTag());
		// Fetching head_icon returns exactly the picked bytes, so the stored picture is the PNG as
		// it was picked.
		try (InputStream in = new URL(user.head_icon).openStream()) {
			assertArrayEquals(picture, in.readAllBytes());
		}
	}

	@Test
	public void shortNicknameRefusedAndCancelledPickKeepsPicture() {
		UserModel user = login("13800004102");
		EditUserInfoActivity edit = Robolectric.buildActivity(EditUserInfoActivity.class).setup().get();
		edit.findViewById(R.id.img_user_photo).performClick();
		IntentForResult toPick = shadowOf(edit).getNextStartedActivityForResult();
		SelectPicActivity pick = open(SelectPicActivity.class, toPick.intent);
		// Cancel finishes the picker with RESULT_CANCELED and no data intent.
		pick.findViewById(R.id.btn_cancel).performClick();
		assertTrue(pick.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(pick).getResultCode());
		assertNull(shadowOf(pick).getResultIntent());
		shadowOf(edit).receiveResult(toPick.intent, Activity.RESULT_CANCELED, null);

		EditText name = edit.findViewById(R.id.et_name);
		for (String refused : new String[] { "a", "!@# " }) {
			name.setText(refused);
			// Clearing the toasts first makes lastToast report this click's toast and not one left
			// from the previous pass.
			ShadowToast.reset();
			edit.findViewById(R.id.btn_right).performClick();
			// Both a single letter and a text of only symbols and a space are refused, while a
			// single 中 is accepted below.
			assertEquals("名称长度不对哦", lastToast());
			assertFalse(edit.isFinishing());
		}
		name.setText("中");
		edit.findViewById(R.id.btn_right).performClick();
		waitFor(edit::isFinishing);
		UserApi info = new UserApi();
		info.act = "info";
		info.uid = user.uid;
		// The backend's user info holds the new nickname and the same head_icon as at login, so
		// the cancelled pick changed no picture.
		String stored = call(info);
		assertTrue(stored, stored.contains("\"nikename\":\"中\""));
		assertTrue(stored, stored.contains("\"head_icon\":\"" + user.head_icon + "\""));
	}

	@Test
	public void favouritedShopsListPageAndOpen() throws Exception {
		UserModel user = login("13800004201");
		// Shops 1 to 11 are favourited as type 1, one more than a page of 10.
		for (int shop = 1; shop <= 11; shop++) {
			FavApi add = new FavApi();
			add.act = "add";
			add.uid = user.uid;
			add.type = 1;
			add.val = shop;
			call(add);
		}
		MainTabActivity main = mainTab(2);
		// This newly logged-in user has no VIP row.
		assertEquals(View.GONE, main.findViewById(R.id.rl_vip).getVisibility());
		main.findViewById(R.id.rl_fav).performClick();
		FavListActivity fav = open(FavListActivity.class, shadowOf(main).getNextStartedActivity());
		ListView list = fav.findViewById(R.id.lv_search_result);
		// a header and a footer row around each page of 10
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 10 + 2);
		// Position 11 is the footer after ten shops. The same view is clicked twice: first it
		// loads the eleventh shop, then it finds nothing more.
		View footer = list.getAdapter().getView(11, null, list);
		footer.performClick();
		waitFor(() -> list.getAdapter().getCount() == 11 + 2);
		footer.performClick();
		waitForToast("没有更多数据了");
		assertEquals(11 + 2, list.getAdapter().getCount());

		TextView first = list.getAdapter().getView(1, null, list).findViewById(R.id.tv_shopname);
		// The first row is the last shop favourited, shop 11, so the list shows the newest first.
		assertEquals("粥铺小厨", first.getText().toString());
		list.performItemClick(null, 1, 1);
		Intent shop = next(fav, ShopDetailActivity.class);
		assertEquals(11, shop.getIntExtra("shopid", 0));

		// a refresh the server answers without rows empties the list
		refreshWithoutRows(fav, "fav.php", "get_list");
		assertNull(row(list, "粥铺小厨"));
	}

	@Test
	public void vipUserSeesCardNumber() {
		// The backend treats 13900000000 as a VIP user, so Mine shows the VIP row.
		UserModel user = login("13900000000");
		MainTabActivity main = mainTab(2);
		View rl_vip = main.findViewById(R.id.rl_vip);
		assertEquals(View.VISIBLE, rl_vip.getVisibility());
		rl_vip.performClick();
		VipActivity vip = open(VipActivity.class, shadowOf(main).getNextStartedActivity());
		TextView card = vip.findViewById(R.id.tv_cardnum);
		waitFor(() -> card.getText().length() > 0);
		assertEquals("卡号：" + user.cardnum, card.getText().toString());
		assertTrue(vip.findViewById(R.id.iv_qcode).getTag().toString().contains("qcode"));
	}
}
