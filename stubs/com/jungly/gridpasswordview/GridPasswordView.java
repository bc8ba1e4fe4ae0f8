// Small working replacement for GridPasswordView: a six-digit numeric password field.
package com.jungly.gridpasswordview;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;

/**
 * Unlike the library's view, which draws a grid of separate boxes, this stub is one plain EditText
 * limited to six digits.
 */
public class GridPasswordView extends EditText {
	private static final int MAX = 6;

	public interface OnPasswordChangedListener {
		void onChanged(String psw);

		void onMaxLength(String psw);
	}

	private OnPasswordChangedListener listener;

	public GridPasswordView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
		setFilters(new InputFilter[] { DigitsKeyListener.getInstance("0123456789"),
				new InputFilter.LengthFilter(MAX) });
		setGravity(Gravity.CENTER);
		setSingleLine(true);
		addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void afterTextChanged(Editable s) {
				if (listener == null) {
					return;
				}
				String psw = s.toString();
				listener.onChanged(psw);
				if (psw.length() == MAX) {
					listener.onMaxLength(psw);
				}
			}
		});
	}

	public void setOnPasswordChangedListener(OnPasswordChangedListener listener) {
		this.listener = listener;
	}

	public void clearPassword() {
		setText("");
	}
}
