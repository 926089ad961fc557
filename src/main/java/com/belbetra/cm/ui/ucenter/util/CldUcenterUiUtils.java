/*
 * Checks password input for three account flows (changing, retrieving and setting a password) and
 * offers a shared handler that turns message ids into toasts. Each check method tests its rules in
 * a fixed order, shows a toast for the first rule that fails and stops there. Only when every rule
 * passes does it hand the passwords to the caller's callback. The two rule helpers return an empty
 * string on success and a localized message on failure, so callers test for emptiness and then
 * call the helper again to get the text to show.
 */
package com.belbetra.cm.ui.ucenter.util;

import android.content.Context;
import android.graphics.drawable.RotateDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.widget.Toast;

import cnv.hf.widgets.HFEditWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.frame.CldNaviCtx;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.device.CldPhoneNet;
import com.belbetra.nv.h.R;
import com.belbetra.ols.module.account.CldKAccountAPI;
import com.belbetra.ols.tools.MD5Util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CldUcenterUiUtils {
	/**
	 * Message ids understood by mHandler; any other id falls into the default branch and shows
	 * nothing.
	 */
	public static final int MSG_ID_AUTO_ERR_PWD = 101;
	public static final int MSG_ID_INVAID_SESSION = 102;
	public static final int MSG_ID_BIND_MOBILE_SUCCESS = 103;
	public static final int MSG_ID_REVISE_MOBILE_SUCCESS = 104;
	public static final int MSG_ID_LAND_CLICK_MSG = 105;
	public static final int MSG_ID_NAVI_CLICK_MSG = 106;
	
	/**
	 * Created when the class loads; the no-argument Handler binds to the looper of the thread
	 * doing that loading, and every toast uses the application context so no activity is needed.
	 */
	public static Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_ID_AUTO_ERR_PWD:
				Toast.makeText(CldNaviCtx.getAppContext(), "密码错误",
						Toast.LENGTH_SHORT).show();
				break;
			case MSG_ID_INVAID_SESSION:
				Toast.makeText(CldNaviCtx.getAppContext(),
						"您的帐号已在其它终端上登录，您被迫下线。继续操作请重新登录", Toast.LENGTH_SHORT)
						.show();
				break;
			case MSG_ID_BIND_MOBILE_SUCCESS:
				Toast.makeText(CldNaviCtx.getAppContext(), "绑定成功", Toast.LENGTH_SHORT)
						.show();
				break;
			case MSG_ID_REVISE_MOBILE_SUCCESS:
				Toast.makeText(CldNaviCtx.getAppContext(), "修改成功", Toast.LENGTH_SHORT)
						.show();
				break;
			case MSG_ID_LAND_CLICK_MSG:
				Toast.makeText(CldNaviCtx.getAppContext(), "请在竖屏模式下进入消息中心查看", Toast.LENGTH_SHORT).show();
				break;
			case MSG_ID_NAVI_CLICK_MSG:
				Toast.makeText(CldNaviCtx.getAppContext(), "请在导航结束后进入消息中心查看", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	public static void init() {
	}

	/**
	 * Looks the widget up by id in the current mode and does nothing if it is not found; otherwise
	 * it gets a clear icon, a rotating loading icon and a text-change listener.
	 */
	public static void setEditWightClear(Context mContext, int id) {
		final HFEditWidget editWidget = (HFEditWidget) CldModeUtils
				.findWidgetById(HFModesManager.getCurrentMode(), id);
		if (editWidget != null) {
			editWidget.setClearDrawable(mContext.getResources().getDrawable(
					R.drawable.editdelete));
			editWidget
					.setLoadingDrawable((RotateDrawable) mContext.getResources()
							.getDrawable(R.drawable.progressload));

			editWidget
					.setOnTextChangedListener(new HFEditWidget.HFOnTextChangedInterface() {
						@Override

						public void onTextChanged(HFEditWidget edt,
								Editable contents) {
							editWidget.setLoadingFinished();// 文字发生变化的时候需要刷新视图
						}
					});
		}
	}

	/**
	 * Null-safe relay: calls the listener's onGetResult only when a listener was given.
	 */
	public static void returnL1(ICldTurnDistListener l) {
		if (l != null)
			l.onGetResult();
	}

	/**
	 * Empty checks come first so the later length and equals calls never see a null, and the
	 * network check comes before the stored-password comparison; a failing rule only shows its
	 * toast and never reaches the callback.
	 */
	public static void checkRevisePwd(Context mContext, String oldPwd,
			String newPwd, String newPwdConfirm,
			ICldAfterCheckCallBack callBack) {
		if (TextUtils.isEmpty(oldPwd)) {
			Toast.makeText(mContext, R.string.kaccount_revise_pwd_old_not_empty,
					Toast.LENGTH_SHORT).show();

		} else if (TextUtils.isEmpty(newPwd)) {
			Toast.makeText(mContext, R.string.kaccount_revise_pwd_new_not_empty,
					Toast.LENGTH_SHORT).show();

		} else if (TextUtils.isEmpty(newPwdConfirm)) {
			Toast.makeText(mContext, R.string.kaccount_revise_pwd_ensure_new,
					Toast.LENGTH_SHORT).show();

		} else if (!CldPhoneNet.isNetConnected()) {
			Toast.makeText(mContext, R.string.common_network_abnormal,
					Toast.LENGTH_SHORT).show();
		} else if (!MD5Util.MD5(oldPwd).equals(
				CldKAccountAPI.getInstance().getLoginPwd())) {
			// The typed old password is MD5-hashed and must equal the login password value held by
			// CldKAccountAPI, so that value has to be in the same hashed form.
			Toast.makeText(mContext,
					R.string.kaccount_revise_pwd_old_not_correct,
					Toast.LENGTH_SHORT).show();
		} else if ((newPwd.length() < 6 || newPwd.length() > 14)) {
			// Length must be 6 to 14 inclusive, so 5 characters fail and 14 pass.
			Toast.makeText(mContext, R.string.kaccount_set_pwd_length,
					Toast.LENGTH_SHORT).show();
		} else if (!TextUtils.isEmpty(isNewPwdContainsSpecail(mContext, newPwd))) {
			// The helper is called a second time here only to fetch the message text for the
			// toast.
			Toast.makeText(mContext, isNewPwdContainsSpecail(mContext, newPwd),
					Toast.LENGTH_SHORT).show();
		} else if (!TextUtils.isEmpty(isNewPwdInValid(mContext, newPwd))) {
			Toast.makeText(mContext, isNewPwdInValid(mContext, newPwd),
					Toast.LENGTH_SHORT).show();
		} else if (!newPwd.equals(newPwdConfirm)) {
			Toast.makeText(mContext,
					R.string.kaccount_revise_pwd_new_old_unsame,
					Toast.LENGTH_SHORT).show();
		} else if (oldPwd.equals(newPwd)) {
			// Runs only after the confirmation already matches, so it rejects a new password that
			// equals the old one.
			Toast.makeText(mContext, R.string.kaccount_revise_pwd_not_same,
					Toast.LENGTH_SHORT).show();
		} else {
			if (callBack != null) {
				// Passes both plain-text passwords on unchanged.
				callBack.onCallBack(oldPwd, newPwd);
			}
		}
	}

	/**
	 * Retrieve flow has no old password and no confirmation field, so only the new password is
	 * checked.
	 */
	public static void checkRetrivePwd(Context mContext, String newPwd,
			ICldAfterCheckCallBack callBack) {
		if (TextUtils.isEmpty(newPwd)) {
			Toast.makeText(mContext, R.string.kaccount_set_pwd_not_empty,
					Toast.LENGTH_SHORT).show();

		} else if (!CldPhoneNet.isNetConnected()) {
			Toast.makeText(mContext, R.string.common_network_abnormal,
					Toast.LENGTH_SHORT).show();
		} else if ((newPwd.length() < 6 || newPwd.length() > 14)) {
			Toast.makeText(mContext, R.string.kaccount_set_pwd_length,
					Toast.LENGTH_SHORT).show();
		} else if (!TextUtils.isEmpty(isNewPwdContainsSpecail(mContext, newPwd))) {
			Toast.makeText(mContext, isNewPwdContainsSpecail(mContext, newPwd),
					Toast.LENGTH_SHORT).show();
		} else if (!TextUtils.isEmpty(isNewPwdInValid(mContext, newPwd))) {
			Toast.makeText(mContext, isNewPwdInValid(mContext, newPwd),
					Toast.LENGTH_SHORT).show();
		} else {
			if (callBack != null) {
				// The old password is null because this flow never collects one.
				callBack.onCallBack(null, newPwd);
			}
		}
	}

	/**
	 * Same rules as the retrieve flow plus a non-empty confirmation that must equal the new
	 * password.
	 */
	public static void checkSetPwd(Context mContext, String newPwd,
			String newPwdConfirm, ICldAfterCheckCallBack callBack) {
		if (TextUtils.isEmpty(newPwd)) {
			Toast.makeText(mContext, R.string.kaccount_set_pwd_not_empty,
					Toast.LENGTH_SHORT).show();

		} else if (TextUtils.isEmpty(newPwdConfirm)) {
			Toast.makeText(mContext, R.string.kaccount_set_pwd_ensure_pwd,
					Toast.LENGTH_SHORT).show();

		} else if (!CldPhoneNet.isNetConnected()) {
			Toast.makeText(mContext, R.string.common_network_abnormal,
					Toast.LENGTH_SHORT).show();
		} else if ((newPwd.length() < 6 || newPwd.length() > 14)) {
			Toast.makeText(mContext, R.string.kaccount_set_pwd_length,
					Toast.LENGTH_SHORT).show();
		} else if (!TextUtils.isEmpty(isNewPwdContainsSpecail(mContext, newPwd))) {
			Toast.makeText(mContext, isNewPwdContainsSpecail(mContext, newPwd),
					Toast.LENGTH_SHORT).show();
		} else if (!TextUtils.isEmpty(isNewPwdInValid(mContext, newPwd))) {
			Toast.makeText(mContext, isNewPwdInValid(mContext, newPwd),
					Toast.LENGTH_SHORT).show();
		} else if (!newPwd.equals(newPwdConfirm)) {
			Toast.makeText(mContext, R.string.kaccount_set_pwd_unsame,
					Toast.LENGTH_SHORT).show();
		} else {
			if (callBack != null) {
				callBack.onCallBack(null, newPwd);
			}
		}
	}

	public interface ICldAfterCheckCallBack {
		public void onCallBack(String oldPwd, String newPwd);
	}

	public interface ICldTurnDistListener {
		public void onGetResult();
	}

	/**
	 * Returns "" for empty input so the caller's own empty check decides that case; otherwise it
	 * needs at least one ASCII letter and one ASCII digit, so "abcdef" returns the message and
	 * "abc123" returns "".
	 */
	public static String isNewPwdInValid(Context mContext, String strNewPwd) {
		if (TextUtils.isEmpty(strNewPwd)) {
			return "";
		}
		String regx = "[a-zA-Z]";
		Pattern pattern = Pattern.compile(regx);
		Matcher matcher = pattern.matcher(strNewPwd);
		boolean isValid = false;
		if (matcher.find()) {
			isValid = true;
		}
		regx = "[0-9]";
		pattern = Pattern.compile(regx);
		matcher = pattern.matcher(strNewPwd);
		if (!matcher.find()) {
			isValid = false;
		}
		if (isValid) {
			return "";
		} else {
			return mContext.getResources().getString(
					R.string.kaccount_set_pwd_lessonenum);
		}
	}

	public static String isNewPwdContainsSpecail(Context mContext,
			String strNewPwd) {
		if (TextUtils.isEmpty(strNewPwd)) {
			return "";
		}
		// The whole string must consist of ASCII letters, digits, underscore or CJK ideographs
		// U+4E00 to U+9FA5, so "ab_12" passes and "ab-12" returns the message.
		String regx = "^[a-zA-Z0-9_\u4E00-\u9FA5]+$";
		Pattern pattern = Pattern.compile(regx);
		Matcher matcher = pattern.matcher(strNewPwd);
		if (matcher.matches()) {
			return "";
		} else {
			return mContext.getResources().getString(
					R.string.kaccount_set_pwd_nospecial);
		}
	}

	/**
	 * Because the field is public and not final it can be set to null, in which case a new Handler
	 * is returned on every call and none of the message ids are handled.
	 */
	public static Handler getmHandler() {
		if (mHandler == null) {
			return new Handler();
		} else {
			return mHandler;
		}
	}
}
