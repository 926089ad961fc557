/*
 * Keeps the signed-in user's profile (alias, sex, email, resident area, avatar path) for the
 * user-centre screens, and turns account-service callbacks into UI mode messages. One shared
 * instance registers CldKAccountListener with CldKAccountAPI in init(). Its login, auto-login,
 * invalid-session and logout paths then run onLoginSuccess, onLoginFailed or onLoginOut, which
 * rebind the favourites directory, the kclan session, HPKintrAPI and messaging to the current
 * account. Profile setters mark slots in infoChange; updateUserInfor sends only when a slot is
 * marked, and a successful update callback clears them all. Per-account files under
 * cache/user/<kuid> hold the avatar, its source URL and the area name. The turn*Mode launchers
 * store a listener that the matching success callback calls once and then drops; without a
 * listener, the callback broadcasts a mode message instead.
 */
package com.belbetra.cm.util.ucenter;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.frame.CldNaviCtx;
import com.belbetra.cm.frame.CldProjectParam;
import com.belbetra.cm.ui.navi.util.CldKclanUtil;
import com.belbetra.cm.ui.navi.util.CldTmsCorpWarningUtil;
import com.belbetra.cm.ui.startup.util.CldCustomVerUtil;
import com.belbetra.cm.ui.ucenter.mode.CldModeL11;
import com.belbetra.cm.ui.ucenter.mode.CldModeL11_1;
import com.belbetra.cm.ui.ucenter.mode.CldModeL12;
import com.belbetra.cm.ui.ucenter.mode.CldModeL12_1;
import com.belbetra.cm.ui.ucenter.mode.CldModeL2;
import com.belbetra.cm.ui.ucenter.mode.CldModeL2_H;
import com.belbetra.cm.ui.ucenter.mode.CldModeY11;
import com.belbetra.cm.ui.ucenter.mode.CldModeY12;
import com.belbetra.cm.ui.ucenter.mode.CldModeY13;
import com.belbetra.cm.ui.ucenter.mode.CldModeY14;
import com.belbetra.cm.ui.ucenter.util.CldUcenterUiUtils;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.hy.util.CldDeliUtil;
import com.belbetra.kclan.env.CldKclanEnv;
import com.belbetra.kclan.env.CldSession;
import com.belbetra.log.CldLog;
import com.belbetra.net.CldFileDownloader;
import com.belbetra.net.ICldFileDownloadCallBack;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.favorites.CldCloudDestination;
import com.belbetra.nv.favorites.CldFavorites;
import com.belbetra.nv.favorites.CldFavoritesSync;
import com.belbetra.ols.env.decoup.CldKDecoupAPI;
import com.belbetra.ols.module.account.CldKAccountAPI;
import com.belbetra.ols.module.account.bean.CldLicenceInfo;
import com.belbetra.ols.module.account.bean.CldUpdateUserInfoParm;
import com.belbetra.ols.module.delivery.CldKDeliveryAPI;
import com.belbetra.ols.module.logo.CldKLogoAPI;
import com.belbetra.ols.module.message.CldKMessageAPI;
import com.belbetra.ols.tools.base.CldPubFuction;
import com.belbetra.ols.tools.model.ICldResultListener;
import com.belbetra.setting.CldSetting;
import com.belbetra.thirdpartlogin.CldSinaSupport;
import com.belbetra.thirdpartlogin.CldTencentSupport;
import com.belbetra.thirdpartlogin.CldThirdSupportBase;

import hmi.packages.HPKintrAPI;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

/**
 * K账户帮助类
 */
public class CldKAccountUtil {
    
    /**
     * The single shared instance, created on first use by getInstance; all profile fields and
     * listeners below are therefore shared by every caller.
     */
    private static CldKAccountUtil cldKAccountUtil = null;

    private String email = "";// 邮箱

    /**
     * The shown placeholder text doubles as the default; getUseralias puts it back whenever the
     * alias becomes empty.
     */
    private String useralias = "未设置"; // 昵称

    private String distName = "未设置"; // 常驻地

    /**
     * Only 1 or 2 are accepted by setSex; getSex reports 1 for anything else.
     */
    private int sex = 1; // 性别

    /**
     * Local image file whose bytes are uploaded by updateUserInfor when slot 2 of infoChange is
     * marked; it is not the cached avatar path from getUserPhotoPath.
     */
    private String photoPath = ""; // 头像路径

    /**
     * Dirty flags, one per editable field: index 0 alias, 1 sex, 2 photo, 3 area. A value of 1
     * means changed since the last successful update; the sum decides whether updateUserInfor
     * sends anything.
     */
    private int[] infoChange = new int[4];

    /**
     * Comma-separated message types passed to requestUnreadCount once delivery login auth
     * succeeds.
     */
    private String msgtype = "1,99";// 消息类型
    
    /**
     * Lets isShowBindMobile answer true at most once; it is cleared there and set back to true
     * only by a successful THIRDLOGIN result that has no loginListener waiting.
     */
    private boolean isShowMobie = true;

    // qr code login result type
    public static final int MSG_QR_TIMEOUT = 1;

    public static final int MSG_QR_LOGIN_SUCCEED = 2;

    public static final int MSG_QR_LOGIN_FAILURE = 3;
    
    public static final int MSG_QR_CODE_USED = 4;

    public static final int MSG_QR_NET_ERROR = 5;

    public static final int MSG_QR_RELOGINED = 6;

    /**
     * Posted when the QR login callback reports errCode 500; see the mapping in loginByQRCode.
     */
    public static final int MSG_QR_INVALID = 7;
    
    //登录、修改、绑定相关监听
    private ICldLoginModeListener loginListener = null;
    /**
     * Single-use listeners set by the turn*Mode methods or setters; the matching success callback
     * in CldKAccountListener invokes one and sets it back to null.
     */
    private ICldBindMobileListner bindMListener = null;
    private ICldReviseMobileListner reviseMListener = null;
    
    /**
     * Private, so getInstance is the only way to build the object; the message filter with these
     * type IDs is installed once, when the instance is first created.
     */
    private CldKAccountUtil() {
        CldKMessageAPI.getInstance().setTmsMsgFileter(new int[] {1001, 1004, 1006, 1008, 1010, 1011, 1012});
    }

    /**
     * Lazily creates the instance on first call and returns the same object afterwards.
     */
    public static CldKAccountUtil getInstance() {
        if (cldKAccountUtil == null) {
            cldKAccountUtil = new CldKAccountUtil();
        }
        return cldKAccountUtil;
    }

    /**
     * Must run before any login flow, because every account result reaches this class only through
     * the listener registered here. Third-party login support is initialised only when a project
     * parameter object exists.
     */
    public void init() {
        CldKAccountAPI.getInstance().setCldKAccountListener(new CldKAccountListener());
        //第三方相关初始化
        CldProjectParam pp = CldNaviCtx.getProjectParam();
        if (pp != null) {
            CldThirdSupportBase.init(pp.thirdSupParm);
        }
    }
    
    /**
     * Copies alias, sex and email from the account API's cached user detail. onLoginSuccess calls
     * this before requestUserInfo answers, so the values are whatever the cache held at that
     * moment.
     */
    public void initData() {
        useralias = CldKAccountAPI.getInstance().getUserInfoDetail().getUserAlias();
        sex = CldKAccountAPI.getInstance().getUserInfoDetail().getSex();
        email = CldKAccountAPI.getInstance().getUserInfoDetail().getEmail();
    }
    
    /**
     * Resets profile fields to defaults and wipes the stored login name, password, fast-login
     * mobile and both third-party authorisations. Unlike loginOut it leaves photoPath and distName
     * as they are and does not run onLoginOut.
     */
    public void uninit() {
        useralias = "未设置"; 
        sex = 1;
        email = "";
        CldKAccountAPI.getInstance().uninit();
        CldKAccountAPI.getInstance().cleanLoginName();
        CldKAccountAPI.getInstance().cleanPassword();
        CldKAccountAPI.getInstance().cleanFastLoginMobile();
        // 清除第三方登录 授权信息
        CldSinaSupport.getInstance().loginOut(HFModesManager.getContext());
        CldTencentSupport.getInstance().loginOut(HFModesManager.getContext());
    }
    
    /**
     * 设置本地登出注销 个人信息
     */
    public void loginOut() {        
        // Local fields are reset first, then the API is uninitialised and logged out. Only after
        // that does onLoginOut re-init HPKintrAPI and the session with whatever ids the API then
        // reports.
        useralias = "未设置";  
        sex = 1;
        email = "";      
        photoPath = ""; 
        distName = "";
        CldKAccountAPI.getInstance().uninit();
        CldKAccountAPI.getInstance().loginOut();
        onLoginOut();
    }
    
    /**
     * The login outcome arrives later via onAutoLoginResult. The web activity request runs in
     * parallel, and only errCode 0 posts MSG_ID_FINISH_REQUEST_ACT.
     */
    public void startAutoLogin() {
        CldKAccountAPI.getInstance().startAutoLogin();
        // 获取Web配置信息
        CldKLogoAPI.getInstance().requestWebActivity(new ICldResultListener() {
            
            @Override
            public void onGetResult(int errCode) {
                if (errCode == 0) {//获取信息成功后，处理活动任务
                    HFModesManager.sendMessage(null, CldModeUtils.CLDMessageId.MSG_ID_FINISH_REQUEST_ACT, null, null);
                }
            }
        });  
    }

    /**
     * 更新用户信息
     */
    public void updateUserInfor() {
        // Sends nothing unless some flag is set and the account is logged in. Example: after
        // setSex(2) and setDistName("A"), infoChange is {0,1,0,1}, the sum is 2, and the else
        // branch sends alias, sex and address without photo bytes.
        if (isInfoChanged() && CldKAccountAPI.getInstance().isLogined()) {
            // Photo bytes are read from photoPath and attached only when setUserPhtoPath marked
            // slot 2; otherwise the photo field of the request is left unset.
            if (infoChange[2] == 1) {
                CldUpdateUserInfoParm parm = new CldUpdateUserInfoParm();
                parm.useralias = useralias;
                parm.sex = sex;
                parm.photoData = getUserPhotoData();
                parm.address = distName;
                CldKAccountAPI.getInstance().updateUserInfo(parm);
            } else {
                CldUpdateUserInfoParm parm = new CldUpdateUserInfoParm();
                parm.useralias = useralias;
                parm.sex = sex;
                parm.address = distName;
                CldKAccountAPI.getInstance().updateUserInfo(parm);
            }
        }
    }

    /**
     * Sums the four flags and treats any nonzero total as a change; each flag is also logged under
     * tag L1.
     */
    private boolean isInfoChanged() {
        boolean isChanged = false;
        int result = 0;
        if (infoChange != null) {
            for (int i = 0; i < infoChange.length; i++) {
                result += infoChange[i];
                CldLog.d("L1", i + "," + infoChange[i]);
            }
            CldLog.d("L1", result + "");
            if (result != 0) {
                isChanged = true;
            }
        }
        return isChanged;
    }

    /**
     * Zeroes every flag. It is called only from onUpdateUserInfo with errCode 0, so after a failed
     * update the flags stay set for the next updateUserInfor call.
     */
    private void resetInfoChanged() {
        if (infoChange != null) {
            for (int i = 0; i < infoChange.length; i++) {
                    infoChange[i] = 0;
            }
        }
    }

    /**
     * 登录成功
     */
    private void onLoginSuccess() {
        // The ids are read before any other step so that HPKintrAPI.init and the push login below
        // use the account that just logged in.
        long kuid = CldKAccountAPI.getInstance().getKuid();
        long duid = CldKAccountAPI.getInstance().getDuid();
        // The session must be set before the favourites directory is switched and sync starts, so
        // those steps see the new account.
        setSessionToKclan();// 设置session

        CldFavoritesSync.getInstance().switchCollectDataDir();//切换用户收藏夹
        // 自动同步服务启动
        CldFavoritesSync.getInstance().autoSync(CldFavorites.SynchType.SYNCH_ALLADDR_AND_ROUTE);
        initData();//初始化用户信息
        // 请求个人信息
        CldKAccountAPI.getInstance().requestUserInfo(new CldKAccountAPI.ICldGetUserInfoListener() {
            
            @Override
            public void onGetUserInfoResult(int errCode) {
                if (errCode == 0) {
                    String webPhotoPath = CldKAccountAPI.getInstance().getUserInfoDetail().getPhotoPath();
                    downLoadUserPhoto(webPhotoPath, false);
                    setDistName(CldKAccountAPI.getInstance().getUserInfoDetail().getAddress());                    
                } else {
                    CldLog.d("L1", "no need update photo");
                }
            }
        });
        CldCloudDestination.getInstance().sync();
        // Re-initialises HPKintrAPI with the new ids; the result code is only logged.
        int result = HPKintrAPI.init(kuid, duid);
        CldLog.d("HPKintrAPI.init", "result:login success" + result + "duid:" + duid + "kuid:" + kuid);
        // Only for project type 2: old corp warning data is cleared, and the delivery API is
        // initialised with callbacks that become mode messages.
        if (CldNvBaseEnv.getProjectType() == 2) {
            // 清除企业预警数据
            CldTmsCorpWarningUtil.onLoginOut();// 清除
            CldKDeliveryAPI.getInstance().init(new CldKDeliveryAPI.ICldDeliInitListener() {
                @Override
                public void onDisplayEnterResult(boolean displayTaskEntry, boolean displayStoreEntry) {
                    HFModesManager.sendMessage(null, CldModeUtils.CLDMessageId.MSG_ID_DELI_DL_GET_DISPLAY_REFRESH, null, null);
                }

                @Override
                public void onUpdateUnreadTaskCount() {
                    HFModesManager.sendMessage(null, CldModeUtils.CLDMessageId.MSG_ID_DELI_DL_GET_UNREAD_TASK_COUNT_SECCESS, null, null);
                }

                @Override
                public void onUpdateUnfinishTaskCount() {
                    HFModesManager.sendMessage(null, CldModeUtils.CLDMessageId.MSG_ID_DELI_DL_GET_UN_DONE_COUNT, null, null);
                }

                // Message reception, the unread count request and the corp warning update start
                // only after delivery login auth returns 0.
                @Override
                public void onLoginAuth(int errCode) {
                    if (errCode == 0) {
                        CldKMessageUtil.getInstance().startRecMsg();//自动获取消息
                        CldKMessageAPI.getInstance().requestUnreadCount(msgtype,
                                new ICldResultListener() {

                                    @Override
                                    public void onGetResult(int errCode) {
                                        if (errCode == 0) {
                                            CldKMessageUtil.getInstance()
                                                    .sendRecNewUpdateMessage();
                                        }
                                    }
                                });
                        CldKclanUtil.tryToUpdateCorpWarning();
                    }
                }

            });
        }
        // 小米推送登录
        CldMiPushAPI.onLoginSuccess(kuid);
        
        // Message state is refreshed after the push login. The final broadcast is sent for every
        // successful login, both manual and automatic, since both paths call this method.
        CldKMessageUtil.getInstance().onLoginStatusChanged();
        
        HFModesManager.sendMessage(null, CldModeUtils.CLDMessageId.MSG_ID_L2_AUTO_LOGIN_SUCCESS, null, null);
    }

    /**
     * Used for both manual and automatic login failure. It re-inits HPKintrAPI with whatever ids
     * the API holds after the failure, returns favourites to local data, refreshes the session and
     * broadcasts MSG_ID_L2_AUTO_LOGIN_FAILED.
     */
    private void onLoginFailed() {
        int result = HPKintrAPI.init(CldKAccountAPI.getInstance().getKuid(), CldKAccountAPI
                .getInstance().getDuid());
        CldLog.d("HPKintrAPI.init", "result:login failed" + result + "duid:"
                + CldKAccountAPI.getInstance().getDuid() + "kuid:"
                + CldKAccountAPI.getInstance().getKuid());
        CldFavoritesSync.getInstance().switchCollectDataDir();// 切换回本地数据
        setSessionToKclan();// 设置session
        HFModesManager.sendMessage(null, CldModeUtils.CLDMessageId.MSG_ID_L2_AUTO_LOGIN_FAILED, null, null);
    }
    
    /**
     * 登出
     */
    private void onLoginOut() {
        // Shared by loginOut and onInValidSession. Cloud destinations are synced before the
        // favourites directory switches back to local data; the kclan session and message state
        // are then refreshed.
        int result = HPKintrAPI.init(CldKAccountAPI.getInstance().getKuid(), CldKAccountAPI
                .getInstance().getDuid());
        CldLog.d("HPKintrAPI.init", "result:login out" + result + "duid:"
                + CldKAccountAPI.getInstance().getDuid() + "kuid:"
                + CldKAccountAPI.getInstance().getKuid());
        //退出时，自动同步
        CldCloudDestination.getInstance().sync();
        CldFavoritesSync.getInstance().switchCollectDataDir();//切换回本地数据
        setSessionToKclan();
        CldKMessageUtil.getInstance().onLoginStatusChanged();
        // Only project type 2 clears delivery data on logout, mirroring the corp warning clearing
        // done at login.
        if (CldNvBaseEnv.getProjectType() == 2) {
            //清除预警数据
            CldDeliUtil.onLoginOut();
        }
    }

    /**
     * Builds the kclan session from the account API's current kuid, session string and duid. The
     * bound mobile is pushed only when logged in and non-empty; otherwise the number already held
     * by CldKclanEnv is not touched here.
     */
    protected void setSessionToKclan() {
        CldSession session = new CldSession();
        session.UserID = CldKAccountAPI.getInstance().getKuid();
        session.StrSession = CldKAccountAPI.getInstance().getSession();
        session.DeviceID = CldKAccountAPI.getInstance().getDuid();
        if (CldKAccountAPI.getInstance().isLogined()) {
            if (!TextUtils.isEmpty(CldKAccountAPI.getInstance().getBindMobile())) {
                CldKclanEnv.getInstanc().SetUserMobileNumber(
                        CldKAccountAPI.getInstance().getBindMobile());
            }
        }
        CldKclanEnv.getInstanc().setSession(session);
    }

    /**
     * Schedules MSG_QR_TIMEOUT after 15 000 ms before contacting the server. The result callback
     * removes that pending timeout, so the handler gets either the timeout or one mapped result.
     * With an empty guid no request is made, but the timeout still fires after 15 s. The handler
     * must be non-null.
     */
    public void loginByQRCode(final Handler handler, String guid) {
        // 设置超时定时器
        Message msg = handler.obtainMessage(CldKAccountUtil.MSG_QR_TIMEOUT);

        handler.sendMessageDelayed(msg, 15 * 1000);

        if (!TextUtils.isEmpty(guid)) {
            CldKAccountAPI.getInstance().loginByQRcode(guid,
                    new CldKAccountAPI.IQRLoginResultListener() {

                        @Override
                        public void onLoginByQRcodeResult(int errCode) {
                            handler.removeMessages(CldKAccountUtil.MSG_QR_TIMEOUT);
                            // Obtained from the same handler, so sendToTarget delivers to it.
                            // Example: errCode 801 gives MSG_QR_CODE_USED, 501 gives
                            // MSG_QR_RELOGINED, and an unlisted code such as 404 gives
                            // MSG_QR_LOGIN_FAILURE.
                            Message msg = handler.obtainMessage();
                            switch (errCode) {
                                case 0:
                                    msg.what = MSG_QR_LOGIN_SUCCEED;
                                    break;
                                case 500:
                                    msg.what = MSG_QR_INVALID;
                                    break;
                                case 801:
                                    msg.what = MSG_QR_CODE_USED;
                                    break;
                                case 501:
                                    msg.what = MSG_QR_RELOGINED;
                                    break;
                                case -2:
                                    msg.what = MSG_QR_NET_ERROR;
                                    break;
                                default:
                                    msg.what = MSG_QR_LOGIN_FAILURE;
                                    break;
                            }
                            msg.sendToTarget();
                        }
                    });
        } else {
            CldLog.e("QR code's guid is null");
        }
    }

    /**
     * A null or empty alias is replaced by the placeholder and stored back into the field.
     */
    public String getUseralias() {
        if (TextUtils.isEmpty(useralias)) {
            useralias = "未设置";
        }
        CldLog.d("L1", "GET" + useralias);
        return useralias;
    }

    /**
     * Marks slot 0 and also sends an alias-only update right away. The flag stays set until a
     * successful update callback clears all flags, so a later updateUserInfor sends the alias
     * again.
     */
    public void setUseralias(String useralias) {
        infoChange[0] = 1;
        CldLog.d("L1", "SET" + useralias);
        this.useralias = useralias;
        CldUpdateUserInfoParm parm = new CldUpdateUserInfoParm();
        parm.useralias = useralias;
        CldKAccountAPI.getInstance().updateUserInfo(parm);
    }

    /**
     * Any stored value other than 1 or 2 is reported as 1.
     */
    public int getSex() {
        int aSex = 1;
        if (sex == 1 || sex == 2) {
            aSex = sex;
        }
        return aSex;
    }

    /**
     * Values other than 1 or 2 are ignored, and the flag is not set.
     */
    public void setSex(int sex) {
        if (sex == 1 || sex == 2) {
            infoChange[1] = 1;
            this.sex = sex;
        }
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * Marks slot 2 so that the next updateUserInfor reads this file and uploads its bytes.
     */
    public void setUserPhtoPath(String photoPath) {
        infoChange[2] = 1;
        this.photoPath = photoPath;
    }

    /**
     * Returns null when photoPath is empty; otherwise returns whatever CldPubFuction.fileToByte
     * yields for that file.
     */
    private byte[] getUserPhotoData() {
        byte[] photoData = null;
        if (!TextUtils.isEmpty(photoPath)) {
            File file = new File(photoPath);
            photoData = CldPubFuction.fileToByte(file);
        } else {
            CldLog.e("ols", "photoPath null or empty");
        }
        return photoData;
    }

    public boolean isLogined() {
        return CldKAccountAPI.getInstance().isLogined();
    }

    public CldKDecoupAPI.CldLoginStatus getLoginStatus() {
        return CldKAccountAPI.getInstance().getLoginStatus();
    }

    /**
     * Reads from the API's cached user detail; no request is made.
     */
    public String getUserName() {
        return CldKAccountAPI.getInstance().getUserInfoDetail().getUserName();
    }
    
    public int getkBeans() {
        return CldKAccountAPI.getInstance().getUserInfoDetail().getkBeans();
    }

    /**
     * @param type  0用户头像，1用户照片
     * @return 用户头像文件保存路径
     */
    public String getUserPhotoPath(int type) {
        // Example: with base path "/data/app" and kuid 123, type 0 gives
        // "/data/app/cache/user/123/photo.jpg" and type 1 gives ".../uer_photo.jpg". The directory
        // is created even for other types, which return null. The kuid is read at call time, so
        // the path follows the current account.
        String filePath = CldNaviCtx.getAppParamFilePath();
        if (!filePath.endsWith("/")) {
            filePath = filePath + "/";
        }
        long kuid = CldKAccountAPI.getInstance().getKuid();
        filePath = filePath + "cache/user/" + kuid;
        File file = new File(filePath);
        if (!file.exists()) {
            file.mkdirs();
        }
        if (type == 0) {
            filePath = filePath + "/photo.jpg";
        } else if (1 == type) {
            filePath = filePath + "/uer_photo.jpg";
        } else {
            filePath = null;
        }
        return filePath;
    }
    
    /**
     * The first branch fires while the stored first-login setting is still true: logged in with no
     * bound mobile, it returns false and persists false, so it runs once per stored setting.
     * Otherwise true needs login, login type 2, special status 1, isShowMobie still set and no
     * bound mobile; then isShowMobie is cleared so the next call returns false.
     */
    public boolean isShowBindMobile() {
        boolean isShow = true;
        boolean isFirstLogin = CldSetting.getBoolean("cld_ucenter_is_first_login", true);
        //第一次登录时，判断是否绑定，如果没有绑定，则不再校验
        if(CldKAccountAPI.getInstance().isLogined() && isFirstLogin && TextUtils.isEmpty(CldKAccountAPI.getInstance().getBindMobile())) {
            isShow = false;
            CldSetting.put("cld_ucenter_is_first_login", false);
        } else {
            CldLog.d("ols", "isShowBindMobile:" + CldKAccountAPI.getInstance().isLogined() + "," + CldKAccountAPI.getInstance().getLoginType() + "," + CldKAccountAPI.getInstance().getSpecialLoginStatus());
            
            if(!CldKAccountAPI.getInstance().isLogined() || CldKAccountAPI.getInstance().getLoginType() != 2
                    || CldKAccountAPI.getInstance().getSpecialLoginStatus() != 1 || !isShowMobie
                    || !TextUtils.isEmpty(CldKAccountAPI.getInstance().getBindMobile())) {
                isShow = false;
            } else {
                isShowMobie = false;
            }
        }
        return isShow;
    }
    
    /**
     * Returns "" without touching the field when addr.txt is missing for the current kuid.
     * Otherwise the first line replaces distName and is returned; an empty file yields null, and a
     * read error returns the previous field value.
     */
    public String getDistName() {
        String addrName = distName;
        String filePath = CldNaviCtx.getAppParamFilePath();
        if (!filePath.endsWith("/")) {
            filePath = filePath + "/";
        }
        long kuid = CldKAccountAPI.getInstance().getKuid();
        filePath = filePath + "cache/user/" + kuid + "/addr.txt";
        File file = new File(filePath);
        if (!file.exists()) {
            addrName = "";
        } else {
            try {
                BufferedReader br = new BufferedReader(new FileReader(file));
                distName = br.readLine();
                br.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            addrName = distName;
        }
        return addrName;
    }

    /**
     * Null or empty input is ignored and the flag is not marked. Longer names are cut:
     * "ABCDEFGHIJKL" (12 chars) becomes "ABCDEFGHIJ...". Slot 3 is marked even if writing the file
     * fails.
     */
    public void setDistName(String distName) {
        if (!TextUtils.isEmpty(distName)) {
            if (distName.length() > 10) {
                distName = distName.substring(0, 10) + "...";
            }
            this.distName = distName;
            try {
                String filePath = CldNaviCtx.getAppParamFilePath();
                if (!filePath.endsWith("/")) {
                    filePath = filePath + "/";
                }
                long kuid = CldKAccountAPI.getInstance().getKuid();
                filePath = filePath + "cache/user/" + kuid + "/addr.txt";
                File file = new File(filePath);
                // cache/user/<kuid> may not be made yet (getUserPhotoPath makes it), as when the
                // user info answers a first login before the avatar is looked up
                if (!file.exists()) {
                    file.getParentFile().mkdirs();
                    file.createNewFile();
                }
                // FileWriter without append replaces the file, so addr.txt holds only the latest
                // name.
                BufferedWriter bw = new BufferedWriter(new FileWriter(file));
                bw.write(distName);
                bw.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            infoChange[3] = 1;
        }
    }
    
    /**
     * True only when the web URL is non-empty and no URL is stored, or the stored one differs; an
     * empty web URL never triggers a download.
     */
    private boolean isNeedUpdatePhoto(String webUrl) {
        boolean needUpdate = false;
        if (!TextUtils.isEmpty(webUrl)) {
            String locWebUrl = getUserPhotoUrl();
            if (TextUtils.isEmpty(locWebUrl)) {
                needUpdate = true;
            } else {
                if (!webUrl.equals(locWebUrl)) {
                    needUpdate = true;
                }
            }
        }
        return needUpdate;
    }
    /**
     * 第三方登录头像和昵称处理
     * @param photoPath
     * @param userName
     */
    public void thirdLoginUserInfo(String photoPath, String userName) {
        if(!TextUtils.isEmpty(userName)) {
            setUseralias(userName);
        }
        if(!TextUtils.isEmpty(photoPath)) {
            downLoadUserPhoto(photoPath, true);
        }
    }
    /**
     * Reads the first line of weburl.txt for the current kuid; a missing file gives "", an empty
     * file gives null.
     */
    private String getUserPhotoUrl() {
        String webPath = "";
        String filePath = CldNaviCtx.getAppParamFilePath();
        if (!filePath.endsWith("/")) {
            filePath = filePath + "/";
        }
        long kuid = CldKAccountAPI.getInstance().getKuid();
        filePath = filePath + "cache/user/" + kuid + "/weburl.txt";
        File file = new File(filePath);
        if (!file.exists()) {
            webPath = "";
        } else {
            try {
                BufferedReader br = new BufferedReader(new FileReader(file));
                webPath = br.readLine();
                br.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return webPath;
    }
    
    /**
     * Empty URLs are ignored. It expects cache/user/<kuid> to exist; getUserPhotoPath, which runs
     * before each download, creates it. An existing file is overwritten.
     */
    public static void saveUserPhotoUrl(String webUrl) {
        String webPath = webUrl;
        if (!TextUtils.isEmpty(webPath)) {
            try {
                String filePath = CldNaviCtx.getAppParamFilePath();
                if (!filePath.endsWith("/")) {
                    filePath = filePath + "/";
                }
                long kuid = CldKAccountAPI.getInstance().getKuid();
                filePath = filePath + "cache/user/" + kuid + "/weburl.txt";
                File file = new File(filePath);
                if (!file.exists()) {
                    file.createNewFile();
                }
                BufferedWriter bw = new BufferedWriter(new FileWriter(file));
                bw.write(webPath);
                bw.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 下载用户头像
     *
     * @param webPhotoPath
     */
    private void downLoadUserPhoto(final String webPhotoPath, final boolean isThirdLogin) {
        // Account logins download only when the URL changed; third-party logins always download.
        // The target is the type 0 avatar path of the current kuid.
        if (isThirdLogin || isNeedUpdatePhoto(webPhotoPath)) {
            String targetPath = getUserPhotoPath(0);
            CldLog.d("L1", "to download photo");
            CldLog.d("L1", "url:" + webPhotoPath);
            CldFileDownloader downLoader = new CldFileDownloader();
            downLoader.downloadFile(webPhotoPath, targetPath, false, new ICldFileDownloadCallBack() {
                @Override
                public void onSuccess(long size, long elapseMs) {
                    CldLog.d("L1", "download user photo success");
                    // 下载用户头像成功，保存头像地址
                    if (isThirdLogin && !TextUtils.isEmpty(getUserPhotoUrl())) {
                        saveUserPhotoUrl(getUserPhotoUrl());
                    } else {
                        saveUserPhotoUrl(webPhotoPath);
                    }
                    HFModesManager.sendMessage(null, CldModeUtils.CLDMessageId.MSG_ID_L1_DL_USERPHOTO_SUCCESS, null, null);
                }

                @Override
                public void onFailure(String reason) {
                    CldLog.d("L1", "download user photo failed");
                }

                @Override
                public void onConnecting(boolean connecting, String url) {

                }

                @Override
                public void updateProgress(long cur, long length, long rate) {

                }

                @Override
                public void onCancel() {

                }
            });
        }
    }

    /**
     * Inner, non-static class: it reads and clears the outer instance's listeners and profile
     * flags, and is registered once in init().
     */
    public class CldKAccountListener implements CldKAccountAPI.ICldKAccountListener {

        @Override
        public void onLoginResult(int errCode, CldKAccountAPI.CldLoginType type) {
            // On success onLoginSuccess runs first. If loginListener is set, it gets the result,
            // is dropped, and no type-specific message or isShowMobie reset happens. On failure
            // onLoginFailed runs and the type-specific failure message carries errCode;
            // loginListener is neither called nor cleared.
            if (errCode == 0) {
                onLoginSuccess();
                CldCustomVerUtil.getInstance().uploadHYData(1000);
                if (loginListener != null) {
                    if(CldProgress.isShowProgress()) {
                        CldProgress.cancelProgress();
                    }
                    loginListener.onLoginResult(errCode);
                    loginListener = null;
                } else {
                    switch (type) {
                        case LOGIN: // 用户名+密码登录
                            HFModesManager.sendMessage(null, CldModeUtils.CLDMessageId.MSG_ID_L2_ACCOUNT_LOGIN_SUCCESS, null, errCode);
                            break;
                        case FASTLOGIN: //手机快捷登录
                            HFModesManager.sendMessage(null, CldModeUtils.CLDMessageId.MSG_ID_L2_MOBILE_LOGIN_SUCCESS, null, null);
                            break;
                        case THIRDLOGIN: // 第三方登录
                            isShowMobie = true;
                            HFModesManager.sendMessage(null, CldModeUtils.CLDMessageId.MSG_ID_L2_THIRD_LOGIN_SUCCESS, null, null);
                            break;
                        default:
                            break;
                    }
                }
            } else {
                onLoginFailed();
                switch (type) {
                    case LOGIN: // 用户名+密码登录
                        HFModesManager.sendMessage(null, CldModeUtils.CLDMessageId.MSG_ID_L2_ACCOUNT_LOGIN_FAILED, errCode, null);
                        break;
                    case FASTLOGIN: //手机快捷登录
                        HFModesManager.sendMessage(null, CldModeUtils.CLDMessageId.MSG_ID_L2_MOBILE_LOGIN_FAILED, errCode, null);
                        break;
                    case THIRDLOGIN: // 第三方登录
                        HFModesManager.sendMessage(null, CldModeUtils.CLDMessageId.MSG_ID_L2_THIRD_LOGIN_FAILED, errCode, null);
                        break;
                    default:
                        break;
                }
            }
        }

        @Override
        public void onAutoLoginResult(int loginState, int errCode) {
            // State -1 uploads first and then falls through into state 0's local-data switch.
            // State 3 posts MSG_ID_AUTO_ERR_PWD to the UI handler after 2000 ms, then runs
            // onLoginFailed, which switches the directory again. Unlisted states are ignored.
            switch (loginState) {
                case -1:// 未登录的状态
                    CldCustomVerUtil.getInstance().uploadHYData(15000);
                    // 继续执行登出后的处理
                case 0:// 登出后的状态
                    CldFavoritesSync.getInstance().switchCollectDataDir();// 切换回本地数据
                    CldKMessageUtil.getInstance().onLoginStatusChanged();
                    break;
                case 2:// 登录成功
                    onLoginSuccess();
                    break;
                case 3:// 登录失败
                    CldFavoritesSync.getInstance().switchCollectDataDir();// 切换回本地数据
                    Message msg = new Message();
                    msg.what = CldUcenterUiUtils.MSG_ID_AUTO_ERR_PWD;
                    CldUcenterUiUtils.getmHandler().sendMessageDelayed(msg, 2000);
                    // 自动登录失败
                    onLoginFailed();
                    break;
            }
        }

        @Override
        public void onLoginOutResult(int errCode) {

        }

        @Override
        public void onRegister(int errCode) {}
        
        @Override
        public void onGetMobileVeriCode(int errCode, CldKAccountAPI.CldBussinessCode bussinessid) {            
            // Each business code maps to its own screen's messages; errCode rides along only on
            // failure. Codes not listed are dropped.
            switch (bussinessid) {
            case BIND_MOBILE:
                if (errCode == 0) {
                    HFModesManager.sendMessage(null, CldModeUtils.CLDMessageId.MSG_ID_L11_GET_VERICODE_SUCCESS, null, null);
                } else {
                    HFModesManager.sendMessage(null, CldModeUtils.CLDMessageId.MSG_ID_L11_GET_VERICODE_FAILED, errCode, null);
                }
                break;
            case MODIFY_MOBILE:
                if (errCode == 0) {
                    HFModesManager.sendMessage(null, CldModeUtils.CLDMessageId.MSG_ID_L12_GET_VERICODE_SUCCESS, null, null);
                } else {
                    HFModesManager.sendMessage(null, CldModeUtils.CLDMessageId.MSG_ID_L12_GET_VERICODE_FAILED, errCode, null);
                }
                break;
            case RESET_PWD:// 重置密码
                if (errCode == 0) {
                    HFModesManager.sendMessage(null, CldModeUtils.CLDMessageId.MSG_ID_L6_GET_VERICODE_SUCCESS, null, null);
                } else {
                    HFModesManager.sendMessage(null, CldModeUtils.CLDMessageId.MSG_ID_L6_GET_VERICODE_FAILED, errCode, null);
                }
                break;
            case FAST_LOGIN: // 快捷登录
                if (errCode == 0) {
                    HFModesManager.sendMessage(null, CldModeUtils.CLDMessageId.MSG_ID_L2_GET_VERICODE_SUCCESS, null, null);
                } else {
                    HFModesManager.sendMessage(null, CldModeUtils.CLDMessageId.MSG_ID_L2_GET_VERICODE_FAILED, errCode, null);
                }
                break;
            default:
                break;
            }
            
        }

        @Override
        public void onGetEmailVeriCode(int errCode, CldKAccountAPI.CldBussinessCode bussinessCode) {
            // RESET_PWD shares the L6 messages with the mobile verification path, so that screen
            // cannot tell which channel answered.
            switch (bussinessCode) {
            case BIND_EMAIL: // 绑定邮箱
                if (errCode == 0) {
                    HFModesManager.sendMessage(null, CldModeUtils.CLDMessageId.MSG_ID_C2M_GET_VERICODE_SUCCESS, null, null);
                } else {
                    HFModesManager.sendMessage(null, CldModeUtils.CLDMessageId.MSG_ID_C2M_GET_VERICODE_FAILED, errCode, null);
                }
                break;
            case MODIFY_EMAIL: // 更改邮箱
                if (errCode == 0) {
                    HFModesManager.sendMessage(null, CldModeUtils.CLDMessageId.MSG_ID_C2M_GET_M0DIFY_VERICODE_SUCCESS, null, null);
                } else {
                    HFModesManager.sendMessage(null, CldModeUtils.CLDMessageId.MSG_ID_C2M_GET_M0DIFY_VERICODE_FAILED, errCode, null);
                }
                break;
            case RESET_PWD: // 重置密码
                if (errCode == 0) {
                    HFModesManager.sendMessage(null, CldModeUtils.CLDMessageId.MSG_ID_L6_GET_VERICODE_SUCCESS, null, null);
                } else {
                    HFModesManager.sendMessage(null, CldModeUtils.CLDMessageId.MSG_ID_L6_GET_VERICODE_FAILED, errCode, null);
                }
                break;
            default:
                break;
            }
        }
        @Override
        public void onUpdateUserInfo(int errCode) {
            // Only a successful update clears the dirty flags; any failure leaves them for a
            // retry.
            if (errCode == 0) {
                resetInfoChanged();
            }
        }

        @Override
        public void onBindMobile(int errCode) { // 绑定手机
            // Progress is cancelled and the listener used only on success. On failure
            // bindMListener is kept and only the failure message is sent.
            if (errCode == 0) {
                if(CldProgress.isShowProgress()) {
                    CldProgress.cancelProgress();
                }
                if(bindMListener != null) {
                    bindMListener.onBindResult(errCode);
                    bindMListener = null;
                } else {
                    HFModesManager.sendMessage(null, CldModeUtils.CLDMessageId.MSG_ID_L11_BIND_MOBILE_SUCCESS, null, null);
                }
            } else {
                HFModesManager.sendMessage(null, CldModeUtils.CLDMessageId.MSG_ID_L11_BIND_MOBILE_FAILED, errCode, null);
            }
        }

        @Override
        public void onBindEmail(int errCode) { // 绑定邮箱
            // Email binding reuses bindMListener, so a listener set for mobile binding is also
            // consumed by this result.
            if (errCode == 0) {
                if(CldProgress.isShowProgress()) {
                    CldProgress.cancelProgress();
                }
                if (bindMListener != null) {
                    bindMListener.onBindResult(errCode);
                    bindMListener = null;
                } else {
                    HFModesManager.sendMessage(null, CldModeUtils.CLDMessageId.MSG_ID_BINGMAIL_SUCCESS, null, null);
                }
            } else {
                HFModesManager.sendMessage(null, CldModeUtils.CLDMessageId.MSG_ID_BINGMAIL_FAIL, errCode, null);
            }
        }

        @Override
        public void onUnbindMobile(int errCode) {}

        @Override
        public void onUnbindEmail(int errCode) {}

        @Override
        public void onUpdateMobile(int errCode) { // 修改手机号
            // The only callback that consumes reviseMListener, including listeners set by
            // turnReviseMailMode.
            if (errCode == 0) {
                if(CldProgress.isShowProgress()) {
                    CldProgress.cancelProgress();
                }
                if(reviseMListener != null) {
                    reviseMListener.onReviseResult(errCode);
                    reviseMListener = null;
                } else {
                    HFModesManager.sendMessage(null, CldModeUtils.CLDMessageId.MSG_ID_L12_REVISE_MOBILE_SUCCESS, null, null);
                }
            } else {
                HFModesManager.sendMessage(null, CldModeUtils.CLDMessageId.MSG_ID_L12_REVISE_MOBILE_FAILED, errCode, null);
            }
        }

        @Override
        public void onUpdateEmail(int errCode) { // 修改邮箱
            // Email update results go to bindMListener and the bind-mail messages, not to
            // reviseMListener.
            if (errCode == 0) {
                if(CldProgress.isShowProgress()) {
                    CldProgress.cancelProgress();
                }
                if(bindMListener != null) {
                    bindMListener.onBindResult(errCode);
                    bindMListener = null;
                } else {
                    HFModesManager.sendMessage(null, CldModeUtils.CLDMessageId.MSG_ID_BINGMAIL_SUCCESS, null, null);
                }
            } else {
                HFModesManager.sendMessage(null, CldModeUtils.CLDMessageId.MSG_ID_BINGMAIL_FAIL, errCode, null);
            }
        }
        @Override
        public void onRetrievePwdByEmail(int errCode) {
            // Email-based and mobile-based password retrieval post the same L5 messages.
            if (errCode == 0) {
                HFModesManager.sendMessage(null, CldModeUtils.CLDMessageId.MSG_ID_L5_SET_PWD_SUCCESS, null, null);
            } else {
                HFModesManager.sendMessage(null, CldModeUtils.CLDMessageId.MSG_ID_L5_SET_PWD_FAILED, errCode, null);
            }
        }

        @Override
        public void onCheckMobileVeriCode(int errCode, CldKAccountAPI.CldBussinessCode bussinessid) {
            // Only RESET_PWD is handled; the success message also carries errCode, which is 0
            // there.
            switch (bussinessid) {
            case RESET_PWD:
                if (errCode == 0) {
                    HFModesManager.sendMessage(null, CldModeUtils.CLDMessageId.MSG_ID_L6_CHECK_VERICODE_SUCCESS, errCode, null);
                } else {
                    HFModesManager.sendMessage(null, CldModeUtils.CLDMessageId.MSG_ID_L6_CHECK_VERICODE_FAILED, errCode, null);
                }
                break;
            default:
                break;
            }
        }
        
        @Override
        public void onCheckEmailVeriCode(int errCode, CldKAccountAPI.CldBussinessCode bussinessid) {
            switch(bussinessid) {
            case RESET_PWD:
                if (errCode == 0) {
                    HFModesManager.sendMessage(null, CldModeUtils.CLDMessageId.MSG_ID_L6_CHECK_VERICODE_SUCCESS, errCode, null);
                } else {
                    HFModesManager.sendMessage(null, CldModeUtils.CLDMessageId.MSG_ID_L6_CHECK_VERICODE_FAILED, errCode, null);
                }
                break;
                default:
                    break;
            }
        }

        @Override
        public void onRetrievePwdByMobile(int errCode) {
            if (errCode == 0) {
                HFModesManager.sendMessage(null, CldModeUtils.CLDMessageId.MSG_ID_L5_SET_PWD_SUCCESS, null, null);
            } else {
                HFModesManager.sendMessage(null, CldModeUtils.CLDMessageId.MSG_ID_L5_SET_PWD_FAILED, errCode, null);
            }
        }

        @Override
        public void onRevisePwd(int errCode) {
            // Plain result relay with no local state change.
            if (errCode == 0) {
                HFModesManager.sendMessage(null, CldModeUtils.CLDMessageId.MSG_ID_L51_REVISE_PWD_SUCCESS, null, null);
            } else {
                HFModesManager.sendMessage(null, CldModeUtils.CLDMessageId.MSG_ID_L51_REVISE_PWD_FAILED, errCode, null);
            }
        }

        @Override
        public void onRevisePwdByFastLogin(int errCode) { // 设置快捷登陆密码
            if (errCode == 0) {
                HFModesManager.sendMessage(null, CldModeUtils.CLDMessageId.MSG_ID_L52_REVISE_PWD_SUCCESS, null, null);
            } else {
                HFModesManager.sendMessage(null, CldModeUtils.CLDMessageId.MSG_ID_L52_REVISE_PWD_FAILED, errCode, null);
            }
        }

        @Override
        public void onRegBySms(int errCode) {
                
        }
        @Override
        public void onInValidSession(int bussinessCode) {
            // Notifies the UI handler, broadcasts the invalid-session message and informs push
            // before onLoginOut. The profile fields here are left as they were; only loginOut()
            // resets them.
            CldUcenterUiUtils.getmHandler().sendEmptyMessage(CldUcenterUiUtils.MSG_ID_INVAID_SESSION);
            HFModesManager.sendMessage(null, CldModeUtils.CLDMessageId.MSG_ID_SESSION_INVAILD, null, null);
            // 小米推送会话失效处理
            CldMiPushAPI.onInvalidSession();
            onLoginOut(); // session无效，取消登录状态
        }

        @Override
        public void onGetQRcodeResult(int errCode) {

        }

        @Override
        public void onGetQRLoginStatusResult(int errCode) {

        }

    }
    
    /**
     * Encoded as an int intent extra: fromAKeyCall is 1 and anything else is 0. value reverses
     * this, and any unknown number, such as 7, maps to fromUserCenter.
     */
    public enum CldFromMode {
        fromAKeyCall, // 从一键呼叫进入
        fromUserCenter; //从个人中心进入
        public static int valueof(CldFromMode fromMode) {
            switch (fromMode) {
            case fromAKeyCall:
                return 1;
            default:
                return 0;
            }
        }

        public static CldFromMode value(int value) {
            switch (value) {
            case 0:
                return fromUserCenter;
            case 1:
                return fromAKeyCall;
            default:
                return fromUserCenter;
            }
        }
    }
    
    //绑定手机回调接口
    public interface ICldBindMobileListner {
        /**
         * Called with the result of a successful bind or email update; onReturnResult is not
         * called from this class.
         */
        void onBindResult(int errCode);
        void onReturnResult();
    }
    
    public interface ICldLoginModeListener {
        /**
         * Called once with errCode 0 after a successful login, then dropped.
         */
        void onLoginResult(int errCode);
        void onReturnResult();
    }
    
    //修改手机号回调接口
    public interface ICldReviseMobileListner {
        void onReviseResult(int errCode);
    }
    
    /**
     * Still non-null after the launcher returns, until a successful login consumes it.
     */
    public ICldLoginModeListener getLoginListener() {
        return loginListener;
    }

    /**
     * 登录页面
     * 
     * @param listener
     */
    public void turnLoginMode(ICldLoginModeListener listener) {
        // A null listener keeps any previous one rather than clearing it. Portrait opens CldModeL2
        // through an intent tagged "L2"; landscape opens CldModeL2_H by class.
        if(listener != null) {
            loginListener = listener;
        }
        boolean isVertical = CldModeUtils.isPortraitScreen();
        if (isVertical) {
            Intent intent = new Intent();
            intent.setClass(HFModesManager.getContext(), CldModeL2.class);
            HFModesManager.createMode(intent, 0, "L2");
        } else {
            HFModesManager.createMode(CldModeL2_H.class);
        }
    }
    
    /**
     * The phone extra is attached only in portrait; the landscape screen is opened by class and
     * receives no phone.
     */
    public void turnLoginMode(ICldLoginModeListener listener, String phone) {
        if(listener != null) {
            loginListener = listener;
        }
        boolean isVertical = CldModeUtils.isPortraitScreen();
        if (isVertical) {
            Intent intent = new Intent();
            intent.putExtra("phone", phone);
            intent.setClass(HFModesManager.getContext(), CldModeL2.class);
            HFModesManager.createMode(intent, 0, "L2");
        } else {
            HFModesManager.createMode(CldModeL2_H.class);
        }
    }
    
    public ICldBindMobileListner getBindMListener() {
        return bindMListener;
    }

    /**
     * Unlike the turn*Mode methods, this setter can clear the listener by passing null.
     */
    public void setBindMListener(ICldBindMobileListner bindMListener) {
        this.bindMListener = bindMListener;
    }
    
    /**
     * 绑定手机号码页面
     * 
     * @param listener
     */
    public void turnBindMobileMode(ICldBindMobileListner listener) {
        // The listener is stored even when not logged in, but the screen opens only for a
        // logged-in account, so a stored listener can wait for a later bind result.
        if(listener != null) {
            bindMListener = listener;
        }
        if (CldKAccountAPI.getInstance().isLogined()) {
            HFModesManager.createMode(CldModeL11.class);
        }
    }
    
    /**
     * 绑定邮箱页面
     * 
     * @param listener
     */
    public void turnBindMailMode(ICldBindMobileListner listener) {
        // Opens the email-binding screen; its result is handled by onBindEmail or onUpdateEmail,
        // which share this listener.
        if(listener != null) {
            bindMListener = listener;
        }
        if (CldKAccountAPI.getInstance().isLogined()) {
            HFModesManager.createMode(CldModeL11_1.class);
        }
    }
    
    public ICldReviseMobileListner getReviseMListener() {
        return reviseMListener;
    }

    public void setReviseMListener(ICldReviseMobileListner reviseMListener) {
        this.reviseMListener = reviseMListener;
    }
    
    /**
     * 修改手机号码页面
     * @param fromMode fromAKeyCall 表示从一键呼叫进入，fromUserCenter 表示从个人中心进入
     * @param listener
     */
    public void turnReviseMobileMode(CldFromMode fromMode, ICldReviseMobileListner listener) {
        // The context comes from the current mode, so a mode must be active. fromMode travels as 1
        // or 0 via CldFromMode.valueof.
        if(listener != null) {
            reviseMListener = listener;
        }
        if (CldKAccountAPI.getInstance().isLogined()) {
            Intent intent = new Intent();
            intent.putExtra("fromMode", CldFromMode.valueof(fromMode));
            intent.setClass(HFModesManager.getCurrentMode().getContext(),
                    CldModeL12.class);
            HFModesManager.createMode(intent);
        }
    }
    
    /**
     * 修改邮箱页面
     * @param fromMode fromAKeyCall 表示从一键呼叫进入，fromUserCenter 表示从个人中心进入
     * @param listener
     */
    public void turnReviseMailMode(CldFromMode fromMode, ICldReviseMobileListner listener) {
        // Stores reviseMListener, which only onUpdateMobile consumes; email update results go to
        // bindMListener instead.
        if (listener != null) {
            reviseMListener = listener;
        }
        if (CldKAccountAPI.getInstance().isLogined()) {
            Intent intent = new Intent();
            intent.putExtra("fromMode", CldFromMode.valueof(fromMode));
            intent.setClass(HFModesManager.getCurrentMode().getContext(),
                    CldModeL12_1.class);
            HFModesManager.createMode(intent);
        }
    }
    
    /**
     * 星级认证页面
     * 
     */
    public void turnStarAuthMode(boolean isfrom) {
        // Does nothing when no licence info exists. Status 0 opens CldModeY11 and 1 opens
        // CldModeY14, storing the "messagebox" setting when isfrom is true. Statuses 2 and 3 open
        // Y13 or Y12, through CldKMessageUtil when isfrom is true; other statuses open nothing.
        CldLicenceInfo licenceInfo = CldKAccountAPI.getInstance().getUserInfoDetail().getLicenceInfo();
        if (licenceInfo != null) {
            switch (licenceInfo.status) {
            case 0:
                HFModesManager.createMode(CldModeY11.class);
                break;
            case 1:
                // 提交信息页面
                Intent intent = new Intent(HFModesManager.getContext(), CldModeY14.class);
                intent.putExtra("isJustSubmit", false);
                if (isfrom) {
                    CldSetting.put("messagebox", "messagebox");
                }
                HFModesManager.createMode(CldModeY14.class);
                break;
            case 2:
                if (isfrom) {
                    CldKMessageUtil.getInstance().turnY13(HFModesManager.getContext());
                } else {
                    HFModesManager.createMode(CldModeY13.class);
                    
                }
                break;
            case 3:
                if (isfrom) {
                    CldKMessageUtil.getInstance().turnY12(HFModesManager.getContext());
                } else {
                    HFModesManager.createMode(CldModeY12.class);
                }
            }
        }
    }
}
