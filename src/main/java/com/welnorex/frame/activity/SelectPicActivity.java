/*
 * Small chooser screen that opens the system picture picker. When a picture comes back, its
 * content is copied into a new file in the app cache directory. The copy's absolute path is
 * returned to the caller as the "photo_path" extra with RESULT_OK. Cancelling, a failed pick or a
 * copy error finishes without setting a result.
 */
package com.welnorex.frame.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.welnorex.frame.R;
import com.welnorex.frame.utils.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Picks a picture from the album and returns a local copy's path as "photo_path".
 */
public class SelectPicActivity extends Activity {

	private static final int SELECT_PIC = 1;

	@ViewInject(R.id.btn_pick_photo)
	private Button btn_pick_photo;
	@ViewInject(R.id.btn_cancel)
	private Button btn_cancel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_pic_activity);
		ViewUtils.inject(this);
	}

	@OnClick({ R.id.btn_pick_photo, R.id.btn_cancel })
	private void onclick(View view) {
		switch (view.getId()) {
		// ACTION_PICK on the external images URI asks a gallery app for one image.
		case R.id.btn_pick_photo:
			startActivityForResult(new Intent(Intent.ACTION_PICK).setDataAndType(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*"), SELECT_PIC);
			break;
		default:
			// Any other button, here btn_cancel, closes the screen with no result.
			finish();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The picker's reply is used only when this request succeeded and carried a content Uri.
		if (requestCode == SELECT_PIC && resultCode == RESULT_OK && data != null
				&& data.getData() != null) {
			// The current time in milliseconds gives each copy a different file name.
			File file = new File(getCacheDir(), "photo_" + System.currentTimeMillis() + ".jpg");
			try {
				InputStream in = getContentResolver().openInputStream(data.getData());
				OutputStream out = new FileOutputStream(file);
				// Copies in 8192-byte chunks until read returns -1 at the end of the stream. Both
				// streams are closed in finally, even if a write fails.
				try {
					byte[] buf = new byte[8192];
					int n;
					while ((n = in.read(buf)) != -1) {
						out.write(buf, 0, n);
					}
				} finally {
					in.close();
					out.close();
				}
				Intent intent = new Intent();
				intent.putExtra("photo_path", file.getAbsolutePath());
				// Set only after the copy has finished; an exception skips it, and the caller gets
				// no result.
				setResult(RESULT_OK, intent);
			} catch (Exception e) {
				LogUtil.ErrorLog(e);
			}
		}
		// Finishes in every case, so this screen never stays open after the picker returns.
		finish();
	}
}
