/*
 * Drives an EditText's clear button and filters what the user types. The caller must register the
 * watcher on the EditText itself, because the constructor only wires the clear icon and the focus
 * listener. beforeTextChanged records where an edit starts. afterTextChanged then cuts input
 * beyond mMaxLength and asks the listener to validate the newly inserted span, deleting it if
 * rejected. It detaches itself around each deletion so that it does not re-enter.
 */
package com.belbetra.cm.util;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.belbetra.log.CldLog;

/**
* 主要用于输入框显示 清除按钮 以及输入内容判断。
* 
*/
public class CldTextWatcher implements TextWatcher {
	private String TAG = "CldTextWatcher";
	private Context mContext;
	private int mMaxLength = 0;
	private String mToastText = ""; // 长度超过最大长度给的toast提示文字
	
	private View mClearIcon;
	private EditText mEditText;
	private OnTextChangeListener mListener;
	
	public CldTextWatcher(Context context, EditText editText, View clearIcon, int maxLength, String toastText,
			OnTextChangeListener listener) {
		mContext = context;
		mEditText = editText;
		mClearIcon = clearIcon;
		mMaxLength = maxLength;
		mToastText = toastText;
		mListener = listener;
		initClearIcon();
	}
	
	public interface OnTextChangeListener {
		public boolean isInputValid(EditText et, String str);

		public void onTextChange(EditText et);
	}

	/**
	 * Does nothing without a clear icon. The focus listener it installs replaces any listener
	 * already set on the EditText. Clearing also resets the text size to 14.
	 */
	private void initClearIcon() {
		if (mClearIcon != null) {
			mClearIcon.setVisibility(View.INVISIBLE);
			mClearIcon.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mEditText.setText("");
					mEditText.setTextSize(14.0f);
				}
			});
			mEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					CldLog.i(TAG,"onFocusChange, hasFocus : " + hasFocus);
					if (hasFocus) {
						if (mEditText.getText().length() > 0) {
							CldLog.i(TAG,"onFocusChange, text length : " + mEditText.getText().length());
							mClearIcon.setVisibility(View.VISIBLE);
						} else {
							mClearIcon.setVisibility(View.INVISIBLE);
						}
					} else {
						mClearIcon.setVisibility(View.INVISIBLE);
					}
				}
			});
		}
	}
	
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		CldLog.i(TAG,"onTextChanged, s : " + s);
		// Visibility changes only while the field has focus; losing focus hides the icon through
		// the focus listener.
		if (mClearIcon != null && mEditText.isFocused()) {
			if (s.length() > 0) {
				mClearIcon.setVisibility(View.VISIBLE);
			} else {
				mClearIcon.setVisibility(View.INVISIBLE);
			}
		}
	}
	private int selectionStart;
	private int selectionEnd;// 光标
	private int preCount;

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		// start is the offset where the edit begins; afterTextChanged uses it as the start of the
		// inserted span.
		selectionStart = start;
		preCount = count;
	}

	@Override
	public void afterTextChanged(Editable s) {
		String text = s.toString();
		int currentCount = s.length();

		// 取得开始和结束位置，前面已经记录了开始输入时的位置
		selectionEnd = mEditText.getSelectionEnd();
		CldLog.i(TAG, "afterTextChanged, text : " + mEditText.getText() + ", length : " + s.length() 
				+ ", selectionStart : " + selectionStart + ", selectionEnd : " + selectionEnd);
		// 超出最大长度，先删除
		if (mMaxLength > 0 && currentCount > mMaxLength) {
			if (!TextUtils.isEmpty(mToastText)) {
				Toast.makeText(mContext, mToastText, Toast.LENGTH_SHORT).show();
			}
			// Example: max 10, 9 chars, cursor at the end, 4 chars pasted. Length becomes 13 with
			// selectionEnd 13, so start = 13 - 3 = 10 and chars 10..13 are deleted. Start is
			// clamped so no more than the overflow is cut.
			int start = selectionEnd - (currentCount - mMaxLength);
			if (start > mMaxLength) {
				start = mMaxLength;
			}
			CldLog.i(TAG, "before delete selectionStart : " + selectionStart 
					+ ", start :" + start + ", selectionEnd : " + selectionEnd);
			mEditText.removeTextChangedListener(this);
			s.delete(start, selectionEnd);
			mEditText.addTextChangedListener(this);
			CldLog.i(TAG, "after delete : " + mEditText.getText().toString() + ", length: " + s.length());
			selectionEnd = start;
		}
		if (mListener != null) {
			// 增加之前已经超过最大长度就不做无效检查了，节省资源。
			if (selectionStart < selectionEnd) {
				text = s.toString();
				String testStr = text.substring(selectionStart, selectionEnd);
				boolean bFlag = mListener.isInputValid(mEditText, testStr);
				if (!bFlag) {
					mEditText.removeTextChangedListener(this);
					s.delete(selectionStart, selectionEnd);
					mEditText.addTextChangedListener(this);
					text = text.substring(0, selectionStart) + text.substring(selectionEnd, text.length());
					selectionEnd = selectionStart;
				}
			}
			
		}
		// Puts the cursor at the end of the kept input; onTextChange then runs on every change,
		// deletions included.
		mEditText.setSelection(selectionEnd);
		if (mListener != null) {
			mListener.onTextChange(mEditText);
		}
	}
}
