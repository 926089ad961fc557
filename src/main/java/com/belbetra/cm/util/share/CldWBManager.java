/*
 * Wraps the Weibo SDK in a lazily created singleton: it builds the share API, obtains an OAuth2
 * token and posts text plus an image as a status. initAccessToken first tries the stored token and
 * otherwise starts SSO authorisation with the given Activity. The host Activity must pass its
 * onActivityResult arguments to authorizeCallBack, or the SsoHandler never reports back. A token
 * from successful authorisation is written to storage, and both upload overloads read it from
 * there rather than from the mAccessToken field. The two uploads differ in reporting: one shows
 * toasts, the other calls an UploadWeiboCallback.
 */
package com.belbetra.cm.util.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;

import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.device.CldPhoneNet;
import com.belbetra.log.CldLog;
import com.belbetra.nv.h.R;
import com.belbetra.thirdpartlogin.CldSinaSupport;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.StatusesAPI;
import com.sina.weibo.sdk.openapi.models.ErrorInfo;
import com.sina.weibo.sdk.openapi.models.Status;
import com.sina.weibo.sdk.openapi.models.StatusList;
import com.sina.weibo.sdk.utils.LogUtil;

public class CldWBManager {

    private String TAG = "CldWBManager---";
    private AuthInfo mAuthInfo;
    private Oauth2AccessToken mAccessToken;
    private SsoHandler mSsoHandler;
    private IWeiboShareAPI mWeiboShareAPI;
    /**
     * Created on first use by getInstance, without locking.
     */
    private static CldWBManager mManager = null;

    public static CldWBManager getInstance() {
        if (mManager == null) {
            mManager = new CldWBManager();
        }
        return mManager;
    }
    /**
     * 初始化分享对象
     */
    public void initWeiboShareAPI(){
        // Built once from the current context; later calls keep the first instance, and
        // getIWeiboShareAPI returns null until this has run.
        if(mWeiboShareAPI == null){
            CldLog.i(TAG+"initWeiboShareAPI");
            mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(HFModesManager.getCurrentContext(), CldSinaSupport.SinaConstants.APP_KEY);
        }
    }
    
    /**
     * 获取分享对象
     * @return
     */
    public IWeiboShareAPI getIWeiboShareAPI(){
        return mWeiboShareAPI;
    }

    /**
     * 初始化新浪微博Token
     * @param context 
     * @param callBack 
     */
    public void initAccessToken(final Context context,final WeiboAuthCallback callBack) {
        CldLog.i(TAG+"initAccessToken");
        // The cast requires an Activity, because the SsoHandler below needs one.
        final Activity activity = (Activity) context;
        mAccessToken = CldSinaSupport.SinaTokenKeeper.readAccessToken(context.getApplicationContext());
        // A stored, still valid token reports success at once, with no network access or
        // authorisation.
        if (mAccessToken != null && mAccessToken.isSessionValid()) {
            CldLog.i(TAG+"AccessToken isSessionValid");
            if(callBack != null){
                callBack.onSuccess();
            }
        } else {
            if(!CldPhoneNet.isNetConnected()){
                CldModeUtils.showToast(R.string.common_network_abnormal);
                if(callBack != null){
                    callBack.onFailed();
                }
                return;
            }
            // Authorisation is attempted only when online; the scope string lists the permissions
            // requested from the user.
            mAuthInfo = new AuthInfo(context, CldSinaSupport.SinaConstants.APP_KEY, CldSinaSupport.SinaConstants.REDIRECT_URL,
                    "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
            mSsoHandler = new SsoHandler(activity, mAuthInfo);
            // Each outcome of the listener ends in exactly one callback call plus a toast, except
            // a valid token, which is stored and reported silently.
            mSsoHandler.authorize(new WeiboAuthListener() {

                @Override
                public void onWeiboException(WeiboException arg0) {
                    CldLog.i(TAG+"onWeiboException");
                    if(callBack != null){
                        callBack.onFailed();
                    }
                    String message = "新浪微博授权失败";
                    CldModeUtils.showToast(message);
                }

                @Override
                public void onComplete(Bundle values) {
                    // This local shadows the field, so the field keeps whatever was read from
                    // storage earlier; later uploads read the newly written token from storage.
                    Oauth2AccessToken mAccessToken = Oauth2AccessToken
                            .parseAccessToken(values);
                    if (mAccessToken.isSessionValid()) {
                        CldLog.i(TAG+"onComplete---success");
                        CldSinaSupport.SinaTokenKeeper.writeAccessToken(context.getApplicationContext(), mAccessToken);
                        if(callBack != null){
                            callBack.onSuccess();
                        }
                    } else {
                        if(callBack != null){
                            callBack.onFailed();
                        }
                        // When the session is invalid, an authorisation code returned in the
                        // bundle is appended to the failure toast.
                        String code = values.getString("code");
                        String message = "新浪微博授权失败";
                        if (!TextUtils.isEmpty(code)) {
                            message = message + "\n"
                                    + "Obtained the code: " + code;
                        }
                        CldModeUtils.showToast(message);
                    }
                }

                @Override
                public void onCancel() {
                    CldLog.i(TAG+"onCancel");
                    if(callBack != null){
                        callBack.onFailed();
                    }
                    String message = "新浪微博授权取消";
                    CldModeUtils.showToast(message);
                }
            });
        }
    }
    /**
     * 分享微博
     * @param context
     * @param shareBean
     */
    public void sendQuickMessage2Weibo(final Context context,
            final CldShareBean shareBean) {
        if (shareBean != null) {
            // Only a null token stops the upload here, and then nothing is shown; session validity
            // is not checked, unlike in the callback overload.
            final Oauth2AccessToken accessToken = CldSinaSupport.SinaTokenKeeper.readAccessToken(context.getApplicationContext());
            if(accessToken != null){
                StatusesAPI mStatusesAPI = new StatusesAPI(context,
                        CldSinaSupport.SinaConstants.APP_KEY, accessToken);
                Bitmap bitmap = shareBean.getBmp();
                String text = TextUtils.isEmpty(shareBean.getText()) ? "" : shareBean.getText();
                mStatusesAPI.upload(text, bitmap, null, null,
                        new RequestListener() {

                            @Override
                            public void onWeiboException(
                                    WeiboException arg0) {
                                // Any SDK exception ends in the failure toast; the parsed error
                                // info is not used further.
                                ErrorInfo info = ErrorInfo.parse(arg0
                                        .getMessage());
                                CldModeUtils.showToast(R.string.share_failed);
                            }

                            @Override
                            public void onComplete(String response) {
                                if (!TextUtils.isEmpty(response)) {
                                    LogUtil.i(TAG, response);
                                    // A response starting with a created_at object means a single
                                    // status was created, which shows the success toast; a
                                    // statuses list shows nothing, and any other non-empty text
                                    // shows the failure toast.
                                    if (response.startsWith("{\"statuses\"")) {
                                        // 调用 StatusList#parse 解析字符串成微博列表对象
                                        StatusList statuses = StatusList
                                                .parse(response);
                                        if (statuses != null) {
                                            int total_number = statuses.total_number;
                                        }
                                    } else if (response
                                            .startsWith("{\"created_at\"")) {
                                        // 调用 Status#parse 解析字符串成微博对象
                                        Status mStatus = Status
                                                .parse(response);
                                        CldModeUtils.showToast(R.string.share_success);
                                    } else {
                                        CldModeUtils.showToast(R.string.share_failed);
                                    }
                                }

                            }
                        });
            }
        }

    }
    /**
     * 分享微博，结果通过回调返回
     * @param shareBean
     * @param mCallback
     */
    public void sendQuickMessage2Weibo(final CldShareBean shareBean,final UploadWeiboCallback mCallback) {
        // mCallback must be non-null; every early exit reports failure through it.
        if (shareBean == null) {
            mCallback.onUploadFailed();
            return;
        }
        // Uses the manager's context instead of the caller's, so no Activity is needed for
        // uploading.
        Context context = HFModesManager.getContext();

        Oauth2AccessToken mAccessToken = CldSinaSupport.SinaTokenKeeper.readAccessToken(context.getApplicationContext());
        // A missing or expired token fails at once, without contacting the server.
        if(mAccessToken == null || !mAccessToken.isSessionValid()){
            mCallback.onUploadFailed();
            return;
        }
        StatusesAPI mStatusesAPI = new StatusesAPI(context, CldSinaSupport.SinaConstants.APP_KEY, mAccessToken);
        Bitmap bitmap = shareBean.getBmp();
        String text = TextUtils.isEmpty(shareBean.getText()) ? "" : shareBean.getText();
        mStatusesAPI.upload(text, bitmap, null, null,
                new RequestListener() {

                    @Override
                    public void onWeiboException(WeiboException arg0) {
                        mCallback.onUploadFailed();
                    }

                    @Override
                    public void onComplete(String response) {
                        // Only a created_at response reports success; other non-empty text reports
                        // failure, while an empty response or a statuses list calls neither
                        // method.
                        if (!TextUtils.isEmpty(response)) {
                            LogUtil.i(TAG, response);
                            if (response.startsWith("{\"statuses\"")) {
                                // 调用 StatusList#parse 解析字符串成微博列表对象
                                StatusList statuses = StatusList.parse(response);
                                if (statuses != null) {
                                    int total_number = statuses.total_number;
                                }
                            } else if (response.startsWith("{\"created_at\"")) {
                                mCallback.onUploadSuccess();
                            } else {
                                mCallback.onUploadFailed();
                            }
                        }

                    }
                });

    }

    /**
     * initAccessToken reports each outcome it handles through one of these two methods.
     */
    public interface WeiboAuthCallback {
        public void onSuccess();
        public void onFailed();
    }
    
    public interface UploadWeiboCallback {
        public void onUploadSuccess();
        public void onUploadFailed();
    }

    /**
     * Does nothing until initAccessToken has started SSO, since mSsoHandler is only created there.
     */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data){
        if(mSsoHandler != null){
            CldLog.i(TAG + "SSO 授权回调");
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }
}
