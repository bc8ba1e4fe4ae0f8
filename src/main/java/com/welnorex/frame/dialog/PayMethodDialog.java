/*
 * Builds a no-title dialog with up to two payment buttons and a cancel button. Labels come from
 * the merchant's trade-mode list. Each listener is fixed into its button when create runs.
 */
package com.welnorex.frame.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.welnorex.frame.R;

import java.util.List;

/**
 * 支付方式对话框：按商家的交易模式列出一到两个方式，"1"为网上支付，其他为货到付款
 */
public class PayMethodDialog extends Dialog {

	public PayMethodDialog(Context context) {
		super(context);
	}

	/**
	 * Set the list and listeners first, then call create. bind copies each listener into its
	 * button's click handler at that moment, so changes made after create are not seen.
	 */
	public static class Builder {
		private Context context;
		private List<String> list;
		private DialogInterface.OnClickListener method1ClickListener;
		private DialogInterface.OnClickListener method2ClickListener;
		private DialogInterface.OnClickListener cancleClickListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setList(List<String> list) {
			this.list = list;
			return this;
		}

		public Builder setmethod1ClickListener(DialogInterface.OnClickListener listener) {
			this.method1ClickListener = listener;
			return this;
		}

		public Builder setmethod2ClickListener(DialogInterface.OnClickListener listener) {
			this.method2ClickListener = listener;
			return this;
		}

		public Builder setcancleClickListener(DialogInterface.OnClickListener listener) {
			this.cancleClickListener = listener;
			return this;
		}

		/**
		 * The dialog is not dismissed on any click; each listener receives the dialog and must
		 * close it itself.
		 */
		public PayMethodDialog create() {
			final PayMethodDialog dialog = new PayMethodDialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			View layout = LayoutInflater.from(context).inflate(
					R.layout.dialog_pay_method, null);
			bind(dialog, (Button) layout.findViewById(R.id.btn_method1), 0,
					method1ClickListener);
			bind(dialog, (Button) layout.findViewById(R.id.btn_method2), 1,
					method2ClickListener);
			// Cancel is bound with index -1, so it is always shown and its label comes from the
			// layout.
			bind(dialog, (Button) layout.findViewById(R.id.btn_method_cancel), -1,
					cancleClickListener);
			dialog.setContentView(layout);
			return dialog;
		}

		/**
		 * index -1 is the cancel button; a mode index past the list hides its button
		 */
		private void bind(final PayMethodDialog dialog, Button button,
				final int index, final DialogInterface.OnClickListener listener) {
			// Mode buttons stay hidden without a list or past its end. With ["1","2"] both show,
			// as "网上支付" and "货到付款"; with ["2"] only the first shows, as "货到付款".
			if (index >= 0) {
				if (list == null || index >= list.size()) {
					button.setVisibility(View.GONE);
					return;
				}
				button.setText("1".equals(list.get(index)) ? "网上支付" : "货到付款");
			}
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// which is the mode's list index, 0 or 1, or -1 for cancel, so a listener can
					// read list.get(which) for mode buttons.
					listener.onClick(dialog, index);
				}
			});
		}
	}
}
