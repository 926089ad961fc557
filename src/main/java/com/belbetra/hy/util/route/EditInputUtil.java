/*
 * Controls numeric entry of truck height, width and weight in EditText fields: it caps integer and
 * decimal digits while typing, pads values to two decimals when a field loses focus, and saves the
 * three values once all are filled and non-zero. There are two paths. The static
 * setTextChangedListener attaches its own focus and text listeners to a single field. The instance
 * path, setTruckParamInputTextConfine, registers each field by group index and tag;
 * MyFocusChangeListener then copies each formatted value into the truckParam strings that
 * saveParams parses. The static fields MAX_Cont, textInput, oldnumber and getFocusFromOut are
 * shared by every field and both paths, and all three fields must be registered before focus or
 * text events reach isTextInputCorrect.
 */
package com.belbetra.hy.util.route;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModeWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.ui.navi.mode.CldModeA;
import com.belbetra.cm.util.CldInputMethodHelper;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.feedback.CldFeedbackUtils;
import com.belbetra.cm.util.truck.CldTruckLibUtil;
import com.belbetra.hy.ui.truck.mode.CldModeY1_S;
import com.belbetra.log.CldLog;
import com.belbetra.nv.h.R;
import com.belbetra.setting.CldSetting;
import com.belbetra.utils.CldNumber;

public class EditInputUtil {
	private final String TAG = "EditInputUtil";
	private Activity context;
	/**
	 * Created lazily on the first getInstance call and reused after that.
	 */
	private static EditInputUtil editInputUtil;
	private EditText editText = null;
	/* 是否输入了有效的卡车参数 */
	private boolean isCorrectTruckParam = false;

	private EditText width;
	private EditText height;
	private EditText weight;
	private Button btnComplete;

	private String truckParamHeight;
	private String truckParamWidth;
	private String truckParamWeight;

	/**
	 * Parsed from the truckParam strings in saveParams and passed to saveTruckParam.
	 */
	private float mCur_Height_Twin;
	private float mCur_Width_Twin;
	private float mCur_Weight_Twin;
	/**
	 * Entries are padded on focus loss, so an entry of "0", "00" or "0.0" ends up as this string
	 * and is rejected by saveParams.
	 */
	private String zero = "0.00";

	public EditInputUtil() {
	}

	public static EditInputUtil getInstance() {
		if (editInputUtil == null) {
			editInputUtil = new EditInputUtil();
		}
		return editInputUtil;
	}

	/**
	 * Text before the latest edit, set in beforeTextChanged; it is restored when the integer part
	 * grows too long.
	 */
	private static String oldnumber = "";
	/**
	 * Maximum integer digits. The static listener sets 1 for height and width and 2 for weight;
	 * MyFocusChangeListener sets 2, 2 and 3.
	 */
	public static int MAX_Cont = 2;
	/**
	 * Maximum decimal digits; the truncation to index + 3 matches this value of 2.
	 */
	public static int PONTINT_LENGTH = 2;
	public static String textInput = "";
	/**
	 * Set before focus is moved in code (complete button, layer tap); MyFocusChangeListener shows
	 * the keyboard only while it is true and then resets it.
	 */
	public static boolean getFocusFromOut;

	public static void setTextChangedListener(final EditText mEditText) {
		mEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Captured on both gain and loss, before the limit for this field is chosen.
				textInput = mEditText.getText().toString().trim();
				switch (mEditText.getId()) {
				case R.id.realheight_edittext:
					MAX_Cont = 1;
					break;
				case R.id.realwidth_edittext:
					MAX_Cont = 1;
					break;
				case R.id.realweight_editetext:
					MAX_Cont = 2;
					break;
				default:
					break;
				}
				if (hasFocus) {
					// 此处为得到焦点时的处理内容
					mEditText.postDelayed(new Runnable() {
						@Override
						public void run() {
							mEditText.setSelection(textInput.length());
						}
					}, 100);
				} else {
					// 此处为失去焦点时的处理内容
					mEditText.clearFocus();
					float textInputExp = CldNumber.parseFloat(textInput);
					// Text that is empty or parses to zero sends message 2253 before the value is
					// formatted.
					if (textInputExp == 0 || TextUtils.isEmpty(textInput)) {
						HFModesManager.sendMessage(null, 2253, null, null);
					}
					editTextFocusChange(mEditText, textInput);
				}
			}
		});
		mEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				oldnumber = s.toString();
			}

			@Override
			public void afterTextChanged(Editable s) {
				textInput = s.toString();
				int index = textInput.indexOf(".");
				switch (mEditText.getId()) {
				case R.id.realweight_editetext:
					MAX_Cont = 2;
					break;
				default:
					break;
				}
				mEditText.setTextColor(android.graphics.Color.BLACK);
				textInput = s.toString();
				if (textInput.contains(".")) { // 判断是否包含”.“
					// Too many decimals are cut: "12.345" has index 2 and 6 - 1 - 2 = 3 > 2, so it
					// becomes "12.34"; setText runs this watcher again, and the new text passes.
					if (textInput.length() - 1 - index > PONTINT_LENGTH) {
						textInput = (String) textInput.subSequence(0, index + 3); // 取值到index+3
						mEditText.setText(textInput);
					}
					// An integer part longer than MAX_Cont with a point present reverts to the
					// previous text, e.g. weight "123.4" (index 3 > 2).
					if (index > MAX_Cont) {
						if (!TextUtils.isEmpty(oldnumber)) {
							mEditText.setText(oldnumber);
						}
					}
				} else {
					// Without a point, only the first MAX_Cont digits are kept, e.g. height "12"
					// becomes "1".
					if (textInput.length() > MAX_Cont) {
						textInput = (String) textInput.subSequence(0, MAX_Cont);
						mEditText.setText(textInput);
					}
				}
				mEditText.setSelection(textInput.length());
			}
		});
	}

	public static String isInteger(String str) {
		// Strips all leading zeros and adds ".00" when there is no point: "007" gives "7.00", "0"
		// gives ".00", and "0.5" gives ".5".
		String newstr = str.replaceFirst("^0*", "");
		if (newstr.indexOf(".") == -1) {
			newstr = newstr + ".00";
		}
		return newstr;
	}

	/** 关于输入的卡车参数 */
	public void setTruckParamInputTextConfine(final Activity context, Button btnComplete, final EditText mEditText, int groupIndex, HFLayerWidget layer, HFModeWidget mode_s) {
		// Context and button are overwritten on each call; the call for each field reuses the same
		// instance.
		this.context = context;
		this.btnComplete = btnComplete;
		CldLog.i(TAG, "-context-" + context.getClass());
		// Group 0 is height, 1 is width and 2 is weight; the tag is how MyFocusChangeListener
		// identifies the field. Other indexes store no field and set no tag.
		switch (groupIndex) {
		case 0:
			height = mEditText;
			height.setTag("height");
			break;
		case 1:
			width = mEditText;
			width.setTag("width");
			break;
		case 2:
			weight = mEditText;
			weight.setTag("weight");
			break;
		default:
			break;
		}
		mEditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		mEditText.setOnFocusChangeListener(new MyFocusChangeListener());

		// Moving focus to the button makes the focused field lose focus, so MyFocusChangeListener
		// pads and records its value before saveParams reads the strings.
		if (btnComplete != null) {
			btnComplete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					CldInputMethodHelper.hideSoftInput(context);
					getFocusFromOut = true;
					btnComplete.requestFocus();
					btnComplete.setFocusable(true);
					btnComplete.requestFocusFromTouch();
					/* 记住点击了确认 */
					CldLog.i("EditInputUtil", "-he-" + truckParamHeight + "-wid-" + truckParamWidth + "-we-" + truckParamWeight);
					CldSetting.put("IS_CLICK_COMPLETE", true);
					saveParams(true, false);
				}
			});
		}

		// Tapping the layer focuses its field and sets the flag so that the keyboard is shown.
		layer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				getFocusFromOut = true;
				mEditText.requestFocus();
				mEditText.setFocusable(true);
				mEditText.requestFocusFromTouch();
			}
		});
	}

	public boolean isCorrectTruckParam() {
		return isCorrectTruckParam;
	}

	/**
	 * 失去焦点时的处理
	 * 
	 * @param editText
	 */
	static void editTextFocusChange(EditText editText, String text) {
		/* 当输入框失去焦点时是否隐藏了键盘 */
		int truckParamStringCount = 0;
		CldInputMethodHelper.hideSoftInput();
		String file_editText = text;
		// Counts the '0' characters; text with a point whose other characters are all zeros, such
		// as "0.00" or "00.", shows the toast.
		truckParamStringCount = CldModeUtils.getNumInString(file_editText, "0");
		if (file_editText.contains(".") && truckParamStringCount == file_editText.length() - 1) {
			CldModeUtils.showToast("请输入具体参数");
		}
		String string = "";
		if (file_editText.length() > 0) {
			string = file_editText.substring(0, 1);
		}
		// At most one leading zero is dropped: "05.5" becomes "5.5" and "05" becomes "5", but
		// "0.5" and "0" stay as they are, and "005" becomes "05".
		if (file_editText.contains(".")) {
			if (file_editText.indexOf(".") > 1) {
				if (string.equals("0")) {
					string = file_editText.substring(1);
					file_editText = string;
					editText.setText(file_editText);
				}
			}
		} else {
			if (string.equals("0")) {
				if (file_editText.equals("0")) {
					editText.setText(file_editText);
				} else {
					string = file_editText.substring(1);
					file_editText = string;
					editText.setText(file_editText);
				}
			}
		}
		if (file_editText.contains(".")) {
			// Length and index are taken before any "0" prefix, so ".5" gives 2 - 0 = 2 and ends
			// as "0.50"; "3." becomes "3.00" and "3.5" becomes "3.50".
			int length = file_editText.length();
			int index = file_editText.indexOf(".");
			if (file_editText.startsWith(".")) {
				file_editText = 0 + file_editText;
				editText.setText(file_editText);
			}
			if (length - index == 1) {
				file_editText = file_editText + "00";
				editText.setText(file_editText);
			} else if (length - index == 2) {
				file_editText = file_editText + "0";
				editText.setText(file_editText);
			}
		} else {
			// A whole number gets ".00" ("12" becomes "12.00"); empty text is left empty.
			if (!file_editText.equals("")) {
				editText.setText(file_editText + ".00");
			}
		}
	}

	/*
	 * 校验输入的文字是否符合小数点的要求; 例如4位整数 2位小数是0000.00 oldString:上次输入的String值. textInput:下次输入的String值.
	 * maxStartOfPoint:可输入的最大整数位数. maxEndOfpoint:可输入的最大小数位数.
	 */
	public static String getFormatString(String oldString, String textInput, int maxStartOfPoint, int maxEndOfpoint) {
		String textString = textInput;

		// Empty input or a non-positive decimal limit returns textInput unchanged.
		if (TextUtils.isEmpty(oldString) || TextUtils.isEmpty(textInput) || maxEndOfpoint <= 0) {
			return textString;
		}

		String temp = textInput.replace(".", "");
		int num = textInput.length() - temp.length();

		// 判断是否需要输入正确的新添部分
		if (num > 1 || textInput.length() != oldString.length() + 1) {
			return oldString;
		}

		int numOfStartPoint = textInput.length();
		int numOfEndPoint = 0;
		if (num == 1) {
			numOfStartPoint = textInput.indexOf(".");
			numOfEndPoint = textInput.length() - numOfStartPoint - 1;
		}

		// An empty result means the integer part fits. For example, old "12" and new "12." with
		// limit 2 give index 2 ≤ 2 and return "", while new "123" gives 3 > 2 and returns "12".
		textString = oldString;
		if (numOfStartPoint <= maxStartOfPoint) {
			textString = "";
		}
		return textString;
	}

	/**
	 * 卡车参数表接口
	 */
	public void saveParams(boolean mSaveParams, boolean isY1) {
		if (isTextInputCorrect()) {// 如果长宽高重量已经有了数据输入
			// The strings must already be set, which happens only after a non-empty field has
			// changed focus.
			if (!truckParamHeight.equals(zero) && !truckParamWidth.equals(zero) && !truckParamWeight.equals(zero)) {//如果长宽高重量都不为0
				// With mSaveParams false, the strings and floats are cleared first, so the parse
				// below reads empty strings rather than the entered values.
				if (!mSaveParams) {
					truckParamHeight = truckParamWidth = truckParamWeight = "";
					mCur_Height_Twin = mCur_Weight_Twin = mCur_Width_Twin = 0;
				}
				mCur_Height_Twin = CldNumber.parseFloat(truckParamHeight);
				mCur_Width_Twin = CldNumber.parseFloat(truckParamWidth);
				mCur_Weight_Twin = CldNumber.parseFloat(truckParamWeight);
				CldTruckLibUtil.saveTruckParam(mCur_Height_Twin, mCur_Width_Twin, mCur_Weight_Twin);
				/* 跳转主界面 */
				HFModesManager.createMode(CldModeA.class);
				/** 输入参数结束后只涉及到Y1 */
				if (context.getClass().equals(CldModeY1_S.class)) {
					context.finish();
				}
			} else {
				CldModeUtils.showToast("请输入具体参数");
			}
		}
	}

	private boolean isTextInputCorrect() {
		// Dereferences all three fields, so all three must have been registered by
		// setTruckParamInputTextConfine.
		if (height.getText().toString().length() > 0 && width.getText().toString().length() > 0 && weight.getText().toString().length() > 0) {
			return true;
		}
		return false;
	}

	/**
	 * Runs on both gain and loss of focus: it selects the field by tag, sets its integer limit,
	 * attaches listeners, formats on loss and records the field's current text.
	 */
	private class MyFocusChangeListener implements View.OnFocusChangeListener {
		@Override
		public void onFocusChange(final View v, boolean hasFocus) {
			if (hasFocus) {
				if (getFocusFromOut) {
					CldFeedbackUtils.adjustSoftInputMode(context);
					InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.showSoftInput(v, 0);
					getFocusFromOut = false;
				}
			}
			CldLog.v("==MyFocusChangeListener==" + v.getTag());
			if (v.getTag().equals("height")) {
				editText = height;
				MAX_Cont = 2;
			} else if (v.getTag().equals("width")) {
				editText = width;
				MAX_Cont = 2;
			} else if (v.getTag().equals("weight")) {
				editText = weight;
				MAX_Cont = 3;
			}
			if (editText != null) {
				editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
						boolean handled = false;
						// The IME_NULL action, such as the Enter key, hides the keyboard and is
						// reported as handled.
						if (actionId == EditorInfo.IME_NULL) {
							CldInputMethodHelper.hideSoftInput(context);
							handled = true;
						}
						return handled;
					}
				});
				editText.addTextChangedListener(new TextWatcher() {
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						CldLog.v("==onTextChanged:" + s.toString() + "start=" + start + "----before=" + before + "*****count=" + count);
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int arg3) {
						CldLog.v("==beforeTextChanged:" + s.toString() + "start=" + start + "----count=" + count);
					}

					@Override
					public void afterTextChanged(Editable arg0) {
						CldLog.v("==onTextChanged:arg0=" + arg0.toString() + "-editText-" + editText);
						editText.setTextColor(Color.BLACK);
						if (editText.getTag().equals("weight")) {
							MAX_Cont = 3;
						}
						textInput = arg0.toString();
						int i = textInput.indexOf(".");
						if (textInput.contains(".")) {
							if (textInput.length() - 1 - i > PONTINT_LENGTH) {
								textInput = (String) textInput.subSequence(0, i + 3);
								editText.setText(textInput);
							}
							// An overlong integer part keeps only its last digit: for weight
							// "1234.5" (i = 4 > 3), the text becomes "34.5" and then "4.5".
							if (i > MAX_Cont) {
								textInput = (String) textInput.subSequence(i - 2, textInput.length());
								textInput = (String) textInput.subSequence(1, textInput.length());
								editText.setText(textInput);
							}
						} else {
							if (textInput.length() > MAX_Cont) {
								textInput = (String) textInput.subSequence(0, MAX_Cont);
								editText.setText(textInput);
							}
						}
						editText.setSelection(textInput.length());

						// Enables the button once all three fields hold text; this watcher never
						// disables it.
						if (isTextInputCorrect() && btnComplete != null) {
							btnComplete.setEnabled(true);
						}
					}
				});
				// Formats using the shared textInput, which holds the text last seen by any
				// watcher.
				if (!hasFocus) {
					// 此处为失去焦点时的处理内容
					editTextFocusChange(editText, textInput);
				}
				// Runs after formatting, so the recorded value is padded; an empty field leaves
				// its earlier string in place.
				if (editText.getText().toString().length() > 0 && editText.getTag().equals("weight")) {
					truckParamWeight = editText.getText().toString().trim();
				} else if (editText.getText().toString().length() > 0 && editText.getTag().equals("height")) {
					truckParamHeight = editText.getText().toString().trim();
				} else if (editText.getText().toString().length() > 0 && editText.getTag().equals("width")) {
					truckParamWidth = editText.getText().toString().trim();
				}

			}
		}
	}

	/**
	 * 使输入框获取焦点并显示软键盘
	 * 
	 * @param view
	 */
	public static void showSoftInput(View view) {
		// Ignores null and any view that is not an EditText; the input service comes from the
		// HFModesManager context.
		if (view != null && view instanceof EditText) {
			EditText et = (EditText)view;
			et.setFocusable(true);
			et.setFocusableInTouchMode(true);
			et.requestFocus();
			InputMethodManager imm = (InputMethodManager) HFModesManager.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(et, 0);
		}
	}
}
