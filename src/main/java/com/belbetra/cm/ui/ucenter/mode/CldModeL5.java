/*
 * Sets a new password after verification. The Intent supplies the account string, a verification
 * code and the channel flag. The edit field is limited to 14 ASCII letters or digits, and Confirm
 * is enabled only while it is non-empty. Confirm passes the text to
 * CldUcenterUiUtils.checkRetrivePwd, whose callback shows progress and calls retrievePwdByMobile
 * or retrievePwdByEmail. The outcome arrives as a message in HMIOnMessageListener, which shows a
 * toast and, on success, returns to "L2". The left button and the back key both return to "L6".
 */
package com.belbetra.cm.ui.ucenter.mode;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFEditWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.ucenter.util.CldUcenterUiUtils;
import com.belbetra.cm.util.CldInputMethodHelper;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.nv.h.R;
import com.belbetra.ols.module.account.CldKAccountAPI;

import hmi.packages.HPWidgetEvent;

import java.util.regex.Pattern;

public class CldModeL5 extends BaseHFModeFragment {

	/**
	 * These ids bind layout widgets in initLayers and initControls, and the click listener
	 * switches on them.
	 */
	private final int LAY_ID_TITLEBAR = 1;
	private final int LBL_ID_TITLE = 2;
	private final int BTN_ID_RETURN = 3;
	private final int BTN_ID_VISIBLE = 4;
	private final int IMG_ID_VISIBLE = 5;
	private final int EDIT_ID_PASSWORD = 6;
	private final int BTN_ID_CONFIRM = 7;
	private final String SET_NEWPWD = "设置新密码";

	private String strMobile;
	private String strVercode;
	private String isEmail_Phone;
	private HFEditWidget edtWidgetPassword;
	private EditText eTextPWD;
	/**
	 * When true the password is shown as plain text; it is flipped by the visibility button.
	 */
	private boolean isPwdInVisible = false;
	/**
	 * Drawable ids handed to setStateDrawable for the two states of the visibility button.
	 */
	private final int VIS_RE_ID = 44710;
	private final int INVIS_RE_ID = 44700;

	@Override
	protected String getModeName() {
		return "L5.lay";
	}

	@Override
	protected boolean onInit() {
		// Widgets are set up before the extras are read; the extras are first used when Confirm is
		// pressed, and stay null if there is no Intent.
		initLayers();
		initControls();
		Intent intent = getIntent();
		if (intent != null) {
			strMobile = intent.getStringExtra("strMobile");
			strVercode = intent.getStringExtra("strVerCode");
			// Only the exact value "phone" selects the mobile path; any other value, including
			// null, takes the email path.
			isEmail_Phone = intent.getStringExtra("isphone");
		}

		return super.onInit();
	}

	@Override
	protected boolean initLayers() {
		bindLayer(LAY_ID_TITLEBAR, "layTitlebar", true);
		return false;
	}

	@Override
	protected boolean initControls() {
		setOnMessageListener(new HMIOnMessageListener());

		HMIOnCtrlClickListener listener = new HMIOnCtrlClickListener();

		bindControl(LBL_ID_TITLE, "lblTitle");
		HFLabelWidget lblTitle = (HFLabelWidget) findWidgetById(LBL_ID_TITLE);
		if (lblTitle != null) {
			lblTitle.setText(SET_NEWPWD);
		}
		// 返回按钮
		bindControl(BTN_ID_RETURN, "btnLeft", listener);
		bindControl(BTN_ID_VISIBLE, "btnInvisible", listener);
		bindControl(IMG_ID_VISIBLE, "imgInvisible", listener);
		// 设置新密码
		bindControl(EDIT_ID_PASSWORD, "edtImport", listener);
		bindControl(BTN_ID_CONFIRM, "btnConfirm", listener, true, false);

		edtWidgetPassword = (HFEditWidget) findWidgetById(EDIT_ID_PASSWORD);

		setImgRoundBackground("imgNewPassword");
		setRoundBackground("btnConfirm");
		// Without the edit widget the filter and text watcher are never installed; both branches
		// return false.
		if (edtWidgetPassword == null) {
			return false;
		} else {
			CldUcenterUiUtils.setEditWightClear(getContext(), EDIT_ID_PASSWORD);
			eTextPWD = (EditText) edtWidgetPassword.getObject();
			eTextPWD.setTransformationMethod(PasswordTransformationMethod.getInstance());
			// Caps input at 14 characters.
			InputFilter[] filters = { new InputFilter.LengthFilter(14) };
			eTextPWD.setFilters(filters);
			eTextPWD.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// Strips everything but ASCII letters and digits, so "ab#1" becomes "ab1". The
					// setText call fires this watcher again, but the second pass finds nothing to
					// change and stops. The cursor is then moved to the end.
					String editable = eTextPWD.getText().toString();
					String regEx = "[^a-zA-Z0-9]"; // 只允许数字,大小写字母
					Pattern p = Pattern.compile(regEx);
					String str = p.matcher(editable).replaceAll("").trim();
					if (!editable.equals(str)) {
						eTextPWD.setText(str);
						eTextPWD.setSelection(str.length());
					}
					// Keeps Confirm enabled only while the filtered text is non-empty.
					if (TextUtils.isEmpty(eTextPWD.getText().toString())) {
						getButton(BTN_ID_CONFIRM).setEnabled(false);
					} else {
						getButton(BTN_ID_CONFIRM).setEnabled(true);
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			});
		}
		return false;
	}

	private void setRoundBackground(String name) {
		// getObject yields the underlying Android view, so the platform background can be replaced
		// directly.
		Button btn = (Button) getButton(name).getObject();
		btn.setBackgroundDrawable(HFModesManager.getDrawable(43740));
	}

	private void setImgRoundBackground(String name) {
		// Clears the image before the rounded-corner styling is applied to the same view.
		getImage(name).setImageDrawable(null);
		CldModeUtils.setCornerListItem(0, (ImageView) getImage(name).getObject(), false);
	}

	protected class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {

		@Override
		public void onClick(HFBaseWidget sender) {
			switch (sender.getId()) {
			case BTN_ID_CONFIRM:
				HFEditWidget editPwd = (HFEditWidget) findWidgetById(EDIT_ID_PASSWORD);
				if (editPwd != null) {
					String strPwd = editPwd.getText().toString();
					// The callback's newPwd, not strPwd, is the value sent to the server.
					CldUcenterUiUtils.checkRetrivePwd(getContext(), strPwd, new CldUcenterUiUtils.ICldAfterCheckCallBack() {

						@Override
						public void onCallBack(String oldPwd, String newPwd) {
							// This progress indicator is cancelled by OnHandleMessage when any
							// message arrives.
							CldProgress.showProgress();
							if (CldInputMethodHelper.isSoftInputShow(getActivity())) {
								CldInputMethodHelper.hideSoftInput(getActivity());
							}
							if ("phone".equals(isEmail_Phone)) {
								// strMobile is passed as the account identifier on both paths.
								CldKAccountAPI.getInstance().retrievePwdByMobile(strMobile, newPwd, strVercode);
							} else {
								CldKAccountAPI.getInstance().retrievePwdByEmail(strMobile, newPwd, strVercode);
							}
						}
					});
				}
				break;
			case BTN_ID_RETURN:
				if (CldInputMethodHelper.isSoftInputShow(getActivity())) {
					CldInputMethodHelper.hideSoftInput(getActivity());
				}
				HFModesManager.returnToMode("L6");
				break;
			case BTN_ID_VISIBLE:
				// Each press flips the state and swaps both the button drawable and the
				// transformation method.
				isPwdInVisible = !isPwdInVisible;
				edtWidgetPassword = (HFEditWidget) findWidgetById(EDIT_ID_PASSWORD);
				if (edtWidgetPassword != null) {
					eTextPWD = (EditText) edtWidgetPassword.getObject();
					if (isPwdInVisible) {
						findWidgetById(BTN_ID_VISIBLE).setStateDrawable(2, VIS_RE_ID, 2,
								VIS_RE_ID, 2, VIS_RE_ID, 2, VIS_RE_ID);
						eTextPWD.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
					} else {
						findWidgetById(BTN_ID_VISIBLE).setStateDrawable(2, INVIS_RE_ID, 2,
								INVIS_RE_ID, 2, INVIS_RE_ID, 2, INVIS_RE_ID);
						eTextPWD.setTransformationMethod(PasswordTransformationMethod.getInstance());
					}

					// Requests a redraw so that the new transformation shows at once.
					eTextPWD.postInvalidate();
					// 切换后将EditText光标置于末尾
					CharSequence charSequence = eTextPWD.getText();
					if (charSequence instanceof Spannable) {
						Spannable spanText = (Spannable) charSequence;
						Selection.setSelection(spanText, charSequence.length());
					}
				}
				break;
			default:
				break;
			}
		}
	}

	protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {
		public void OnHandleMessage(Context thisCtx, Message msg) {
			// Progress is cancelled for every incoming message, whatever its id.
			if (CldProgress.isShowProgress()) {
				CldProgress.cancelProgress();
			}
			switch (msg.what) {
			case CldModeUtils.CLDMessageId.MSG_ID_L5_SET_PWD_SUCCESS:
				Toast.makeText(getContext(), R.string.kaccount_reset_pwd_success, Toast.LENGTH_SHORT).show();
				HFModesManager.returnToMode("L2");
				// Finishing after returnToMode also removes this mode, so it is not left open
				// behind "L2".
				finish();
				break;
			case CldModeUtils.CLDMessageId.MSG_ID_L5_SET_PWD_FAILED:
				// msg.obj is expected to be an Integer error code; if it is null, no toast is
				// shown.
				if (msg.obj != null) {
					int errCode = (Integer) msg.obj;
					switch (errCode) {
					case 907:
						Toast.makeText(getContext(), R.string.kaccount_vericode_has_invalid, Toast.LENGTH_SHORT).show();
						break;
					case 908:
						Toast.makeText(getContext(), R.string.kaccount_vericode_err, Toast.LENGTH_SHORT).show();
						break;
					case 909:
						Toast.makeText(getContext(), R.string.kaccount_vericode_has_used, Toast.LENGTH_SHORT).show();
						break;
					// These six codes share the network toast; any code not listed gets the
					// generic failure toast.
					case 10001:
					case 10002:
					case 10003:
					case 10004:
					case 10005:
					case 10100:
						Toast.makeText(getContext(), R.string.common_network_abnormal, Toast.LENGTH_SHORT).show();
						break;
					default:
						Toast.makeText(getContext(), R.string.kaccount_reset_pwd_failed, Toast.LENGTH_SHORT).show();
						break;
					}
				}
				break;
			default:
				break;
			}

		}
	}

	@Override
	protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument event) {
		// A back key event with type 1 and subtype 2 is consumed and leads to "L6"; every other
		// event goes to the superclass.
		if (event.eventType == 1) {
			HPWidgetEvent.HPWidgetKeyArgument keyEvent = event.getKeyEventArgs();
			if (keyEvent.keyCode == android.view.KeyEvent.KEYCODE_BACK) {
				if (event.eventSubtype == 2) {
					HFModesManager.returnToMode("L6");
					return true;
				}
			}
		}
		return super.onMessageProc(event);
	}

}
