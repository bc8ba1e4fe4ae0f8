/*
 * Builds a no-title confirm dialog with a title and OK and cancel buttons. Neither button
 * dismisses the dialog; each passes it to its listener with the standard positive or negative
 * button constant.
 */
package com.welnorex.frame.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.welnorex.frame.R;

/**
 * 确认对话框：标题加“取消”“确定”两个按钮
 */
public class WarningDialogBlue extends Dialog {

	public WarningDialogBlue(Context context) {
		super(context);
	}

	public static class Builder {
		private Context context;
		private String title;
		private DialogInterface.OnClickListener positiveListener;
		private DialogInterface.OnClickListener negativeListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setPositiveButton(DialogInterface.OnClickListener listener) {
			this.positiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(DialogInterface.OnClickListener listener) {
			this.negativeListener = listener;
			return this;
		}

		/**
		 * The click handlers read the builder's listener fields at click time, so a listener set
		 * after create is still used. Both listeners must be set before their button is tapped.
		 */
		public WarningDialogBlue create() {
			final WarningDialogBlue dialog = new WarningDialogBlue(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			View layout = LayoutInflater.from(context).inflate(
					R.layout.dialog_warning_blue, null);
			((TextView) layout.findViewById(R.id.tv_dialog_title)).setText(title);
			layout.findViewById(R.id.btn_dialog_ok).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
						}
					});
			layout.findViewById(R.id.btn_dialog_cancel).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
						}
					});
			dialog.setContentView(layout);
			return dialog;
		}
	}
}
