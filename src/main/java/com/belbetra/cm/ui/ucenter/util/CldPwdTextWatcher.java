/*
 * On each text change, removes every character that is not an ASCII letter or digit from the field
 * and moves the cursor to the end.
 */
package com.belbetra.cm.ui.ucenter.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Keeps a password field to the characters a password may hold: ASCII letters and digits.
 */
public class CldPwdTextWatcher implements TextWatcher {
	private final EditText editText;

	public CldPwdTextWatcher(EditText editText) {
		this.editText = editText;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		String text = editText.getText().toString();
		String kept = text.replaceAll("[^a-zA-Z0-9]", "");
		// Writes back only when something was removed. setText fires this watcher again, and that
		// second pass finds nothing to strip, so the loop ends; "ab#1" becomes "ab1".
		if (!text.equals(kept)) {
			editText.setText(kept);
			editText.setSelection(kept.length());
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
}
