// Stand-in for the ols account SDK: accounts (stubs/data/ols/accounts.txt plus registrations), passwords, SMS/e-mail codes, sessions, user info, scan login codes of the web login.
package com.belbetra.ols.module.account;

import android.text.TextUtils;

import com.belbetra.ols.env.base.CldOlsData;
import com.belbetra.ols.env.decoup.CldKDecoupAPI.CldLoginStatus;
import com.belbetra.ols.env.device.CldDalDevice;
import com.belbetra.ols.module.account.bean.CldLicenceInfo;
import com.belbetra.ols.module.account.bean.CldUpdateUserInfoParm;
import com.belbetra.ols.module.account.bean.CldUserInfo;
import com.belbetra.ols.tools.MD5Util;
import com.belbetra.ols.tools.model.ICldResultListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class CldKAccountAPI {
	public static final int ERR_PARAM = 10100, ERR_NO_USER = 102, ERR_PWD = 104, ERR_OLD_PWD = 101,
			ERR_THIRD = 105, ERR_BOUND = 201, ERR_NEW_BOUND = 203, ERR_QR = 500, ERR_SESSION = 501,
			ERR_CODE_REPEAT = 903, ERR_CODE_MANY = 906, ERR_CODE_EXPIRED = 907, ERR_CODE_WRONG = 908,
			ERR_CODE_USED = 909, ERR_QR_USED = 801;
	private static final long CODE_INTERVAL = 60000L, CODE_LIFE = 600000L;
	private static final int CODE_PER_DAY = 5;
	private static final CldKAccountAPI instance = new CldKAccountAPI();

	public enum CldLoginType {
		LOGIN, FASTLOGIN, THIRDLOGIN
	}

	public enum CldThirdLoginType {
		SINALOGIN, QQLOGIN, WEIXLOGIN
	}

	public enum CldBussinessCode {
		FAST_LOGIN, BIND_MOBILE, MODIFY_MOBILE, RESET_PWD, BIND_EMAIL, MODIFY_EMAIL
	}

	public interface ICldKAccountListener {
		void onLoginResult(int errCode, CldLoginType type);

		void onAutoLoginResult(int loginState, int errCode);

		void onLoginOutResult(int errCode);

		void onRegister(int errCode);

		void onGetMobileVeriCode(int errCode, CldBussinessCode bussinessCode);

		void onGetEmailVeriCode(int errCode, CldBussinessCode bussinessCode);

		void onUpdateUserInfo(int errCode);

		void onBindMobile(int errCode);

		void onBindEmail(int errCode);

		void onUnbindMobile(int errCode);

		void onUnbindEmail(int errCode);

		void onUpdateMobile(int errCode);

		void onUpdateEmail(int errCode);

		void onRetrievePwdByEmail(int errCode);

		void onCheckMobileVeriCode(int errCode, CldBussinessCode bussinessCode);

		void onCheckEmailVeriCode(int errCode, CldBussinessCode bussinessCode);

		void onRetrievePwdByMobile(int errCode);

		void onRevisePwd(int errCode);

		void onRevisePwdByFastLogin(int errCode);

		void onRegBySms(int errCode);

		void onInValidSession(int bussinessCode);

		void onGetQRcodeResult(int errCode);

		void onGetQRLoginStatusResult(int errCode);
	}

	public interface ICldIsRegListener {
		void onResult(int errCode, boolean isReg, long kuid, String loginName);
	}

	public interface ICldGetUserInfoListener {
		void onGetUserInfoResult(int errCode);
	}

	public interface ICldGetUIListener {
		void onGetUserInfo(int errCode, CldUserInfo userInfo);
	}

	public interface IQRLoginResultListener {
		void onLoginByQRcodeResult(int errCode);
	}

	private static class Account {
		long kuid;
		String loginName, mobile, email, pwd, alias, address, photoPath = "";
		int sex, kBeans;
		byte[] photo;
		CldLicenceInfo licence = new CldLicenceInfo();
	}

	private static class VeriCode {
		String code;
		long time;
		boolean used;
		int day, count;
	}

	private final List<Account> accounts = new ArrayList<Account>();
	private final Map<String, VeriCode> codes = new HashMap<String, VeriCode>();
	private final Map<String, Long> sessions = new HashMap<String, Long>();
	/** Login codes the web login handed out: code -> kuid whose app signed its web session in, 0 while waiting. */
	private final Map<String, Long> qrCodes = new HashMap<String, Long>();
	private ICldKAccountListener listener;
	private Account user;
	private String session = "";
	private int loginType;
	private String loginName = "", loginPwd = "", fastMobile = "";

	private CldKAccountAPI() {
		for (String[] r : CldOlsData.table("accounts.txt")) {
			Account a = new Account();
			a.kuid = Long.parseLong(r[0]);
			a.loginName = r[1];
			a.mobile = r[2];
			a.email = r[3];
			a.pwd = r[4];
			a.alias = r[5];
			a.sex = Integer.parseInt(r[6]);
			a.address = r[7];
			a.kBeans = Integer.parseInt(r[8]);
			a.licence.status = Integer.parseInt(r[9]);
			a.licence.licenceName = r[10];
			a.licence.licenceNum = r[11];
			a.licence.vehicleNum = r[12];
			a.licence.vehicleType = r[13];
			accounts.add(a);
		}
	}

	public static CldKAccountAPI getInstance() {
		return instance;
	}

	public void setCldKAccountListener(ICldKAccountListener listener) {
		this.listener = listener;
	}

	private interface Notify {
		void run(ICldKAccountListener l);
	}

	private void notify(final Notify n) {
		final ICldKAccountListener l = listener;
		if (l != null) {
			CldOlsData.post(new Runnable() {
				@Override
				public void run() {
					n.run(l);
				}
			});
		}
	}

	private static void answer(final ICldResultListener l, final int errCode) {
		if (l != null) {
			CldOlsData.post(new Runnable() {
				@Override
				public void run() {
					l.onGetResult(errCode);
				}
			});
		}
	}

	private Account find(String name) {
		if (!TextUtils.isEmpty(name)) {
			for (Account a : accounts) {
				if (name.equals(a.loginName) || name.equals(a.mobile) || name.equals(a.email)
						|| name.equals(String.valueOf(a.kuid))) {
					return a;
				}
			}
		}
		return null;
	}

	private Account findById(long kuid) {
		for (Account a : accounts) {
			if (a.kuid == kuid) {
				return a;
			}
		}
		return null;
	}

	/** Gives out a fresh code for target and business and sends it to the target. */
	private synchronized int issueCode(String target, CldBussinessCode b) {
		if (TextUtils.isEmpty(target) || b == null) {
			return ERR_PARAM;
		}
		Account owner = find(target);
		if ((b == CldBussinessCode.BIND_MOBILE || b == CldBussinessCode.BIND_EMAIL) && owner != null) {
			return ERR_BOUND;
		}
		if ((b == CldBussinessCode.MODIFY_MOBILE || b == CldBussinessCode.MODIFY_EMAIL) && owner != null) {
			return ERR_NEW_BOUND;
		}
		if (b == CldBussinessCode.RESET_PWD && owner == null) {
			return ERR_NO_USER;
		}
		long now = System.currentTimeMillis();
		int day = (int) (now / 86400000L);
		String key = target + "|" + b;
		VeriCode v = codes.get(key);
		if (v != null && !v.used && now - v.time < CODE_INTERVAL) {
			return ERR_CODE_REPEAT;
		}
		int count = v != null && v.day == day ? v.count : 0;
		if (count >= CODE_PER_DAY) {
			return ERR_CODE_MANY;
		}
		v = new VeriCode();
		v.code = String.format("%06d", CldOlsData.random(1000000));
		v.time = now;
		v.day = day;
		v.count = count + 1;
		codes.put(key, v);
		CldOlsData.send(target, v.code);
		return 0;
	}

	private synchronized int checkCode(String target, CldBussinessCode b, String code, boolean consume) {
		VeriCode v = codes.get(target + "|" + b);
		if (v == null || TextUtils.isEmpty(code) || !v.code.equals(code)) {
			return ERR_CODE_WRONG;
		}
		if (v.used) {
			return ERR_CODE_USED;
		}
		if (System.currentTimeMillis() - v.time > CODE_LIFE) {
			return ERR_CODE_EXPIRED;
		}
		v.used = consume;
		return 0;
	}

	private synchronized void startSession(Account a, int type) {
		if (!TextUtils.isEmpty(session)) {
			sessions.remove(session);
		}
		user = a;
		loginType = type;
		session = UUID.randomUUID().toString().replace("-", "");
		sessions.put(session, a.kuid);
	}

	private synchronized void endSession() {
		sessions.remove(session);
		session = "";
		user = null;
		loginType = 0;
	}

	private synchronized int doLogin(String name, String md5Pwd) {
		Account a = find(name);
		if (a == null || TextUtils.isEmpty(md5Pwd)) {
			return a == null ? ERR_NO_USER : ERR_PWD;
		}
		if (!md5Pwd.equalsIgnoreCase(a.pwd)) {
			return ERR_PWD;
		}
		startSession(a, 1);
		loginName = name;
		loginPwd = md5Pwd;
		return 0;
	}

	public void login(String name, String pwd) {
		final int err = doLogin(name, TextUtils.isEmpty(pwd) ? "" : MD5Util.MD5(pwd));
		notify(new Notify() {
			public void run(ICldKAccountListener l) {
				l.onLoginResult(err, CldLoginType.LOGIN);
			}
		});
	}

	public void fastLogin(String mobile, String veriCode) {
		int err;
		synchronized (this) {
			err = checkCode(mobile, CldBussinessCode.FAST_LOGIN, veriCode, true);
			if (err == 0) {
				Account a = find(mobile);
				if (a == null) {
					a = new Account();
					a.kuid = accounts.isEmpty() ? 1 : accounts.get(accounts.size() - 1).kuid + 1;
					a.loginName = a.mobile = mobile;
					a.email = a.pwd = a.address = "";
					a.alias = mobile;
					a.sex = 1;
					accounts.add(a);
				}
				startSession(a, 2);
				fastMobile = mobile;
			}
		}
		final int e = err;
		notify(new Notify() {
			public void run(ICldKAccountListener l) {
				l.onLoginResult(e, CldLoginType.FASTLOGIN);
			}
		});
	}

	/** The third-party token can't be verified without the third party, so it is refused. */
	public void thirdLogin(String token, CldThirdLoginType type) {
		notify(new Notify() {
			public void run(ICldKAccountListener l) {
				l.onLoginResult(ERR_THIRD, CldLoginType.THIRDLOGIN);
			}
		});
	}

	/** The web login's page asks for a login code to show as a QR picture; it is kept until an app signs it in. */
	public synchronized String issueQRcode() {
		String guid = UUID.randomUUID().toString().replace("-", "");
		qrCodes.put(guid, 0L);
		return guid;
	}

	/** The web session of a login code: the kuid signed in for it, 0 while waiting, -1 for a code never issued. */
	public synchronized long getQRLoginKuid(String guid) {
		Long kuid = qrCodes.get(guid);
		return kuid == null ? -1 : kuid;
	}

	/** Signs the web session of an issued login code in for the app's account, once; unknown codes are invalid. */
	public void loginByQRcode(String guid, final IQRLoginResultListener l) {
		final int err;
		synchronized (this) {
			Long kuid = qrCodes.get(guid);
			err = user == null ? ERR_SESSION : kuid == null ? ERR_QR : kuid != 0 ? ERR_QR_USED : 0;
			if (err == 0) {
				qrCodes.put(guid, user.kuid);
			}
		}
		CldOlsData.post(new Runnable() {
			public void run() {
				l.onLoginByQRcodeResult(err);
			}
		});
	}

	public void startAutoLogin() {
		final boolean has = !TextUtils.isEmpty(getLoginName()) && !TextUtils.isEmpty(getLoginPwd());
		final int err = has ? doLogin(getLoginName(), getLoginPwd()) : 0;
		notify(new Notify() {
			public void run(ICldKAccountListener l) {
				l.onAutoLoginResult(!has ? -1 : err == 0 ? 2 : 3, err);
			}
		});
	}

	public void loginOut() {
		endSession();
		notify(new Notify() {
			public void run(ICldKAccountListener l) {
				l.onLoginOutResult(0);
			}
		});
	}

	public void uninit() {
		endSession();
	}

	public synchronized void cleanLoginName() {
		loginName = "";
	}

	public synchronized void cleanPassword() {
		loginPwd = "";
	}

	public synchronized void cleanFastLoginMobile() {
		fastMobile = "";
	}

	public void sessionInvalid(final int errCode, int from) {
		synchronized (this) {
			if (TextUtils.isEmpty(session)) {
				return;
			}
			endSession();
		}
		notify(new Notify() {
			public void run(ICldKAccountListener l) {
				l.onInValidSession(errCode);
			}
		});
	}

	public synchronized boolean isLogined() {
		return user != null;
	}

	public synchronized CldLoginStatus getLoginStatus() {
		return user != null ? CldLoginStatus.LOGIN_DONE : CldLoginStatus.LOGIN_NONE;
	}

	public synchronized long getKuid() {
		return user == null ? 0 : user.kuid;
	}

	public long getDuid() {
		return CldDalDevice.getInstance().getDuid();
	}

	public synchronized String getSession() {
		return session;
	}

	public synchronized String getLoginName() {
		return loginName;
	}

	public synchronized String getLoginPwd() {
		return loginPwd;
	}

	public synchronized String getFastLoginMobile() {
		return fastMobile;
	}

	/** 1 name and password, 2 SMS quick login, 0 not logged in. */
	public synchronized int getLoginType() {
		return loginType;
	}

	/** 1 when the account has no password of its own yet (made by a quick login). */
	public synchronized int getSpecialLoginStatus() {
		return user != null && TextUtils.isEmpty(user.pwd) ? 1 : 0;
	}

	public synchronized String getBindMobile() {
		return user == null ? "" : user.mobile;
	}

	public synchronized String getBindEmail() {
		return user == null ? "" : user.email;
	}

	public synchronized String getUserName() {
		return user == null ? "" : user.loginName;
	}

	public synchronized boolean isNeedAutoLogin() {
		return user == null && !TextUtils.isEmpty(loginName) && !TextUtils.isEmpty(loginPwd);
	}

	private static CldUserInfo info(Account a) {
		return new CldUserInfo(a.loginName, a.alias, a.email, a.address, a.sex, a.kBeans, a.licence, a.photoPath);
	}

	public synchronized CldUserInfo getUserInfoDetail() {
		return user == null ? new CldUserInfo() : info(user);
	}

	public void requestUserInfo(final ICldGetUserInfoListener l) {
		final int err = isLogined() ? 0 : ERR_SESSION;
		CldOlsData.post(new Runnable() {
			public void run() {
				l.onGetUserInfoResult(err);
			}
		});
	}

	public void getUserInfoByKuid(long kuid, final ICldGetUIListener l) {
		final CldUserInfo ui;
		synchronized (this) {
			Account a = findById(kuid);
			ui = a == null ? null : info(a);
		}
		CldOlsData.post(new Runnable() {
			public void run() {
				l.onGetUserInfo(ui == null ? ERR_NO_USER : 0, ui);
			}
		});
	}

	public void isRegisterUser(String name, final ICldIsRegListener l) {
		final Account a;
		synchronized (this) {
			a = find(name);
		}
		final int err = TextUtils.isEmpty(name) ? ERR_PARAM : 0;
		CldOlsData.post(new Runnable() {
			public void run() {
				l.onResult(err, a != null, a == null ? 0 : a.kuid, a == null ? "" : a.loginName);
			}
		});
	}

	public void updateUserInfo(CldUpdateUserInfoParm parm) {
		int err = ERR_SESSION;
		synchronized (this) {
			if (user != null && parm != null) {
				if (parm.useralias != null) {
					user.alias = parm.useralias;
				}
				if (parm.sex != 0) {
					user.sex = parm.sex;
				}
				if (parm.address != null) {
					user.address = parm.address;
				}
				if (parm.photoData != null) {
					user.photo = parm.photoData;
					user.photoPath = "http://" + com.belbetra.ols.env.base.CldOlsEnv.getInstance().getSvrAddress()
							+ "/photo/" + user.kuid;
				}
				err = 0;
			}
		}
		final int e = err;
		notify(new Notify() {
			public void run(ICldKAccountListener l) {
				l.onUpdateUserInfo(e);
			}
		});
	}

	/** The user's photo as uploaded, for the service's photo address. */
	public synchronized byte[] getPhoto(long kuid) {
		Account a = findById(kuid);
		return a == null ? null : a.photo;
	}

	public void uploadStarAuth(byte[] driveLicence, byte[] vehicleLicence, ICldResultListener l) {
		int err = ERR_SESSION;
		synchronized (this) {
			if (user != null) {
				err = driveLicence == null || driveLicence.length == 0 || vehicleLicence == null
						|| vehicleLicence.length == 0 ? ERR_PARAM : 0;
				if (err == 0) {
					user.licence.status = 1;
					user.licence.reason = "";
				}
			}
		}
		answer(l, err);
	}

	public void getMobileVeriCode(String mobile, final CldBussinessCode b) {
		final int err = issueCode(mobile, b);
		notify(new Notify() {
			public void run(ICldKAccountListener l) {
				l.onGetMobileVeriCode(err, b);
			}
		});
	}

	public void getEmailVeriCode(String email, final CldBussinessCode b) {
		final int err = issueCode(email, b);
		notify(new Notify() {
			public void run(ICldKAccountListener l) {
				l.onGetEmailVeriCode(err, b);
			}
		});
	}

	public void checkMobileVeriCode(String mobile, String code, final CldBussinessCode b) {
		final int err = checkCode(mobile, b, code, false);
		notify(new Notify() {
			public void run(ICldKAccountListener l) {
				l.onCheckMobileVeriCode(err, b);
			}
		});
	}

	public void checkEmailVeriCode(String email, String code, final CldBussinessCode b) {
		final int err = checkCode(email, b, code, false);
		notify(new Notify() {
			public void run(ICldKAccountListener l) {
				l.onCheckEmailVeriCode(err, b);
			}
		});
	}

	public void getVerCodeToReviseMobile(String newMobile, String oldMobile) {
		final int err = !isLogined() ? ERR_SESSION
				: !TextUtils.equals(oldMobile, getBindMobile()) ? ERR_PARAM
						: issueCode(newMobile, CldBussinessCode.MODIFY_MOBILE);
		notify(new Notify() {
			public void run(ICldKAccountListener l) {
				l.onGetMobileVeriCode(err, CldBussinessCode.MODIFY_MOBILE);
			}
		});
	}

	/** Sets the user's mobile or e-mail after checking the code sent to it. */
	private synchronized int change(String target, CldBussinessCode b, String code, boolean mobile) {
		if (user == null) {
			return ERR_SESSION;
		}
		Account owner = find(target);
		if (owner != null && owner != user) {
			return b == CldBussinessCode.BIND_MOBILE || b == CldBussinessCode.BIND_EMAIL ? ERR_BOUND : ERR_NEW_BOUND;
		}
		int err = checkCode(target, b, code, true);
		if (err == 0) {
			if (mobile) {
				user.mobile = target;
			} else {
				user.email = target;
			}
		}
		return err;
	}

	public void bindMobile(String mobile, String code) {
		final int err = change(mobile, CldBussinessCode.BIND_MOBILE, code, true);
		notify(new Notify() {
			public void run(ICldKAccountListener l) {
				l.onBindMobile(err);
			}
		});
	}

	public void bindEmail(String email, String code) {
		final int err = change(email, CldBussinessCode.BIND_EMAIL, code, false);
		notify(new Notify() {
			public void run(ICldKAccountListener l) {
				l.onBindEmail(err);
			}
		});
	}

	public void reviseMobile(String newMobile, String oldMobile, String code) {
		final int err = !TextUtils.equals(oldMobile, getBindMobile()) ? ERR_PARAM
				: change(newMobile, CldBussinessCode.MODIFY_MOBILE, code, true);
		notify(new Notify() {
			public void run(ICldKAccountListener l) {
				l.onUpdateMobile(err);
			}
		});
	}

	public void reviseEmail(String newEmail, String oldEmail, String code) {
		final int err = !TextUtils.equals(oldEmail, getBindEmail()) ? ERR_PARAM
				: change(newEmail, CldBussinessCode.MODIFY_EMAIL, code, false);
		notify(new Notify() {
			public void run(ICldKAccountListener l) {
				l.onUpdateEmail(err);
			}
		});
	}

	private synchronized int resetPwd(String target, String newPwd, String code) {
		Account a = find(target);
		if (a == null) {
			return ERR_NO_USER;
		}
		if (TextUtils.isEmpty(newPwd)) {
			return ERR_PARAM;
		}
		int err = checkCode(target, CldBussinessCode.RESET_PWD, code, true);
		if (err == 0) {
			a.pwd = MD5Util.MD5(newPwd);
		}
		return err;
	}

	public void retrievePwdByMobile(String mobile, String newPwd, String code) {
		final int err = resetPwd(mobile, newPwd, code);
		notify(new Notify() {
			public void run(ICldKAccountListener l) {
				l.onRetrievePwdByMobile(err);
			}
		});
	}

	public void retrievePwdByEmail(String email, String newPwd, String code) {
		final int err = resetPwd(email, newPwd, code);
		notify(new Notify() {
			public void run(ICldKAccountListener l) {
				l.onRetrievePwdByEmail(err);
			}
		});
	}

	private synchronized int setPwd(String oldPwd, String newPwd, boolean checkOld) {
		if (user == null) {
			return ERR_SESSION;
		}
		if (TextUtils.isEmpty(newPwd)) {
			return ERR_PARAM;
		}
		if (checkOld && (TextUtils.isEmpty(oldPwd) || !MD5Util.MD5(oldPwd).equalsIgnoreCase(user.pwd))) {
			return ERR_OLD_PWD;
		}
		user.pwd = MD5Util.MD5(newPwd);
		if (loginType == 1) {
			loginPwd = user.pwd;
		}
		return 0;
	}

	public void revisePwd(String oldPwd, String newPwd) {
		final int err = setPwd(oldPwd, newPwd, true);
		notify(new Notify() {
			public void run(ICldKAccountListener l) {
				l.onRevisePwd(err);
			}
		});
	}

	public void revisePwdByFastPwd(String newPwd) {
		final int err = setPwd(null, newPwd, false);
		notify(new Notify() {
			public void run(ICldKAccountListener l) {
				l.onRevisePwdByFastLogin(err);
			}
		});
	}
}
