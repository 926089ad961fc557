/*
 * Shows a web page in a WebView and links it to the app through two JavaScript bridges, so the
 * page can ask for sign-in or phone binding, show toasts and set a back step. onCreate reads the
 * intent extras (URL, title, entry source, login-return flag), builds the view through
 * getContentView, loads the URL and shows a cancellable loading dialog, which ChromeClient closes
 * once loading passes 40 percent. Back navigation uses the shared static list
 * CldPopularizeUtil.loadHistoryUrls rather than the WebView's own history: ViewClient appends each
 * same-origin URL it loads, and dealClickBack pops entries from it. The sign-in and binding flows
 * finish this screen and, on success or cancel, open a new one through returnM12 with the
 * login-return flag set, so the history list is kept across instances.
 */
package com.belbetra.cm.ui.popularize;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.misc.statistics.CldNvStatistics;
import com.belbetra.cm.ui.base.BaseActivity;
import com.belbetra.cm.ui.popularize.util.CldPopularizeUtil;
import com.belbetra.cm.ui.scan.util.BaseUIHandler;
import com.belbetra.cm.ui.ucenter.mode.CldModeL11;
import com.belbetra.cm.ui.ucenter.mode.CldModeL2;
import com.belbetra.cm.ui.webbrowser.CldJavaScriptInterface;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.control.CldPromptDialog;
import com.belbetra.cm.util.ucenter.CldKAccountUtil;
import com.belbetra.log.CldLog;
import com.belbetra.nv.h.R;
import com.belbetra.nv.util.CldNaviUtil;
import com.belbetra.ols.module.account.CldKAccountAPI;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class CldModeM12 extends BaseActivity {

    private static final String TAG = CldModeM12.class.getSimpleName();
    
    private WebView webView;
    private UIHandler mHandler;
    /**
     * Message codes that UIHandler switches on: MSG_SHOW_TOAST shows obj.toString(),
     * MSG_SET_BACK_STEP expects an Integer in obj, and the other two drive the progress bar and
     * the loading dialog.
     */
    public static final int MSG_UPDATA_PROGRESS = 1001;
    public static final int MSG_CANCEL_PROGRESS_DIALOG = 1002;
    public static final int MSG_SHOW_TOAST = 1003;
    public static final int MSG_SET_BACK_STEP = 1004;
    /**
     * Static, so it outlives any one instance: onCreate replaces it only when the intent carries
     * ARG_ENTER_SOURCE, otherwise the previous value (1 at first) is kept; ChromeClient shows page
     * titles only when it is 5.
     */
    private static int source = 1;

    /**
     * Number of history steps set through MSG_SET_BACK_STEP; goBack passes it to goBackOrForward
     * once and then clears it, and null or 0 means a plain one-step back.
     */
    private Integer goStep;

    private ProgressBar progressBar;
    public static final String ARG_URL = "Argument_url";
    public static final String ARG_TITLE = "Argument_title";
    public static final String ARG_ENTER_SOURCE = "Argument_enter_source";
    private String url;
    private TextView titleTv;
    /**
     * Set on back key-down so that onKeyUp acts only on a back press whose key-down reached this
     * activity.
     */
    private boolean isGoBack = false; 
    public static final String IS_LOGIN_RETURN = "is_login_return";
    /**
     * True when this instance was created by returnM12 after sign-in or binding, in which case
     * onCreate keeps the shared history list instead of resetting it.
     */
    private static boolean isLoginAccount = false;

    /**
     * query the return param to judge whether the mode is returned;
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_popularize);
        
        // The hardware-acceleration window flag is only set from API 11 onward.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }
        
        // getExtras() is dereferenced directly, so the starting intent must carry extras; a
        // missing flag reads as true, which keeps the existing history.
        isLoginAccount = getIntent().getExtras().getBoolean(IS_LOGIN_RETURN, true);
        RelativeLayout banner = (RelativeLayout) findViewById(R.id.banner);
        ImageView back = (ImageView) findViewById(R.id.action_back);
        titleTv = (TextView) findViewById(R.id.action_tv_title);

        // The banner height and the back icon's size come from scaling a 100-unit design size, and
        // the icon gets 26-unit padding on every side, so it fills the banner's height as a square
        // touch target.
        int len = CldModeUtils.getScaleY(100);
        ViewGroup.LayoutParams params = banner.getLayoutParams();
        params.height = len;
        banner.setLayoutParams(params);

        params = back.getLayoutParams();
        params.width = CldModeUtils.getScaleX(100);
        params.height = len;
        back.setLayoutParams(params);
        int px = CldModeUtils.getScaleX(26);
        int py = CldModeUtils.getScaleY(26);
        back.setPadding(px, py, px, py);
        int newSource = getIntent().getIntExtra(ARG_ENTER_SOURCE, source);
        source = newSource;
        // The handler must exist before getContentView, because both JavaScript bridges receive
        // mHandler when they are built there.
        mHandler = new UIHandler(this);
        getContentView();

        // The back icon first tries to step back through the shared history and leaves the screen
        // only when there is nothing left to pop.
        back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(!dealClickBack()){
                    dealBack();
                }
            }
        });

        String title = getIntent().getStringExtra(ARG_TITLE);
        if (!TextUtils.isEmpty(title)) {
            titleTv.setText(title);
        }

        // A fresh entry resets the shared history to this single URL; a return from sign-in leaves
        // the list as it was, so back still walks pages seen by the earlier instance.
        url = getIntent().getStringExtra(ARG_URL);
        if(!isLoginAccount){
            CldPopularizeUtil.loadHistoryUrls.clear();
            CldPopularizeUtil.loadHistoryUrls.add(url);
        }
        // These run after getContentView, so for this screen they override its database setting
        // and cache mode with no database and no cache.
        WebSettings webSettings = webView.getSettings();
        webSettings.setDatabaseEnabled(false);
        webSettings.setAppCacheEnabled(false);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.loadUrl(url);
        CldLog.d(TAG, " url = " + url);
        // Cancelling the loading dialog closes the screen; otherwise the dialog is closed by
        // MSG_CANCEL_PROGRESS_DIALOG, which ChromeClient posts.
        CldProgress.showProgress(this, R.string.loading, new CldProgress.CldProgressListener() {
            @Override
            public void onCancel() {
                finish();
            }
        });
        CldNvStatistics.sessionAction("M12");
    }

    private void dealBack() {

        // Used when the history has nothing left to pop, so the shared goBack flag is set before
        // the screen finishes.
        CldPopularizeUtil.goBack = true;
        finish();
    }
    
    /**
     * return the m12 mode; 
     */
    private void returnM12() {
        
        // Opens a new instance at the current url and shown title, with IS_LOGIN_RETURN true; url
        // is updated by ViewClient on each same-origin link, so the new screen reopens the last
        // page reached through a link.
        Intent intent = new Intent(HFModesManager.getCurrentContext(), CldModeM12.class);
        intent.putExtra(ARG_URL, url);
        intent.putExtra(ARG_TITLE, titleTv.getText());
        intent.putExtra(IS_LOGIN_RETURN, true);
        HFModesManager.createMode(intent);
    }

    /**
     * 初始化WebView
     */
    @SuppressLint("SetJavaScriptEnabled") private void getContentView() {

        progressBar = (ProgressBar) findViewById(R.id.web_progress);
        webView = (WebView) findViewById(R.id.webView);
        webView.setDownloadListener(new MyDownLoadListener());

        // The page reaches this bridge under the name cmwebbrowsetojs; its listeners run the
        // sign-in and phone-binding flows.
        CldJavaScriptInterface cmwebbrowsetojs = new CldJavaScriptInterface(this, mHandler);
        cmwebbrowsetojs.setOnloginListener(new CldJavaScriptInterface.OnLoginListener() {
            @Override
            public void doLogin(JSONObject json) {
                // The screen finishes right after sign-in starts; success and cancel both mark
                // CldModeL2 to return and recreate this screen, while a failed sign-in leaves
                // nothing to come back to.
                CldPopularizeUtil.prepareLogin(new CldPopularizeUtil.OnGoLoginListener() {

                    @Override
                    public void afterLogined() {
                        CldModeL2.setReturnMode(true);
                        returnM12();
                    }

                    @Override
                    public void afterLoginFailed() {
                    }

                    @Override
                    public void cancelLogin() {
                        CldModeL2.setReturnMode(true);
                        returnM12();
                    }

                });

                finish();
            }
        });
        
        //绑定手机号方法
        cmwebbrowsetojs.setOnBindMobileListener(new CldJavaScriptInterface.OnBindMobileListener() {

            @Override
            public void doBindMobile(JSONObject json) {
                
                // Three paths: an already bound number only shows a toast and the screen stays; a
                // signed-in account goes straight to binding; otherwise sign-in runs first and
                // binding follows only if the account still has no number.
                final String bindMobile = CldKAccountAPI.getInstance().getBindMobile();
                
                if(!TextUtils.isEmpty(bindMobile)) {
                    //如果当前已经绑定过手机号了，则提示用户
                    mHandler.obtainMessage(MSG_SHOW_TOAST, "已绑定手机号").sendToTarget();
                } else {
                    //如果未登录，则先走登陆的逻辑
                    if (CldKAccountUtil.getInstance().isLogined()) {
                        CldPopularizeUtil.prepareBindMobile(new CldPopularizeUtil.OnBindMobileListener() {

                            @Override
                            public void onBindSucceed() {
                                CldModeL11.setReturnMode(true); 
                                returnM12();
                            }

                            @Override
                            public void onBindFailed() {
                    
                            }

                            @Override
                            public void onBindCancel() {
                                CldModeL11.setReturnMode(true); 
                                returnM12();
                            }
                            

                        });
                    } else {
                        CldPopularizeUtil.prepareLogin(new CldPopularizeUtil.OnGoLoginListener() {

                            @Override
                            public void afterLogined() {
                                if(!TextUtils.isEmpty(CldKAccountAPI.getInstance().getBindMobile())) {
                                    //如果已经绑定手机号
                                    CldModeL2.setReturnMode(true);
                                    returnM12();
                                } else {
                                    // The switch to the binding mode is posted to the UI thread;
                                    // it leaves the current mode with returnMode and then opens
                                    // binding with a listener that recreates this screen.
                                    runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {
                                            CldKAccountUtil.ICldBindMobileListner listener = new CldKAccountUtil.ICldBindMobileListner() {

                                                @Override
                                                public void onBindResult(int errCode) {
                                                    // Only errCode 0 counts as a successful binding; any
                                                    // other code leaves the user where they are.
                                                    if(errCode == 0) {
                                                        CldModeL11.setReturnMode(true); 
                                                        returnM12();
                                                    }
                                                }

                                                @Override
                                                public void onReturnResult() {
                                                    CldModeL11.setReturnMode(true); 
                                                    returnM12();
                                                }
                
                                            };
                                            HFModesManager.returnMode();
                                            CldKAccountUtil.getInstance().turnBindMobileMode(listener);
                                        }
                                        
                                    });
                                }
                            }

                            @Override
                            public void afterLoginFailed() {
                    
                            }

                            @Override
                            public void cancelLogin() {
                                CldModeL11.setReturnMode(true); 
                                returnM12();
                            }
                        });
                    }
                    // Reached on both not-yet-bound paths, so the screen closes before the sign-in
                    // or binding mode takes over.
                    finish();
                }
            }
            
        });
        cmwebbrowsetojs.setUseLock(false);
        webView.addJavascriptInterface(cmwebbrowsetojs, "cmwebbrowsetojs");
        // The second bridge, cmactivityjs, receives the entry source, which is why onCreate
        // assigns source before calling getContentView.
        webView.addJavascriptInterface(new CldActivityJSInterface(source, mHandler), "cmactivityjs");
        webView.setWebChromeClient(new ChromeClient(this));
        webView.setWebViewClient(new ViewClient(this));

        // Returning true consumes the long press, so the WebView's own long-press handling never
        // runs.
        webView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override public boolean onLongClick(View v) {
                return true;
            }
        });
        webView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override public boolean onLongClick(View v) {
                return true;
            }
        });
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Before KitKat, images are held back until onPageFinished turns image loading on, so text
        // shows first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webSettings.setLoadsImagesAutomatically(true);
        } else {
            webSettings.setLoadsImagesAutomatically(false);
        }
        webSettings.setDatabaseEnabled(true);
        // Test builds always go to the network; other builds use cached copies when they exist.
        if (CldNaviUtil.isTestVerson()) {
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        } else {
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setTextSize(WebSettings.TextSize.NORMAL);
    }

    /**
     * Downloads are passed to whichever app handles ACTION_VIEW for the URL, and the URL is
     * removed from the shared history because it never became a page in this view.
     */
    private class MyDownLoadListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition,
                String mimetype, long contentLength) {
            CldPopularizeUtil.loadHistoryUrls.remove(url);
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }

    /**
     * Handles the message codes on the handler's thread and ignores messages when get() returns no
     * activity.
     */
    static class UIHandler extends BaseUIHandler<CldModeM12> {

        protected UIHandler(CldModeM12 activity) {
            super(activity);
        }

        @Override public void handleMessage(Message msg) {
            super.handleMessage(msg);
            CldModeM12 activity = get();
            if (activity == null) {
                CldLog.i(TAG, "instance is null ");
            } else {
                switch (msg.what) {
                // Shows obj.toString() as a short toast, the same as MSG_SHOW_TOAST.
                case 1000:
                    Toast.makeText(activity, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    break;
                case MSG_SHOW_TOAST:
                    String message = msg.obj.toString();
                    Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                    break;
                case MSG_SET_BACK_STEP:
                    // obj must be an Integer or null, or the cast fails.
                    activity.goStep = (Integer) msg.obj;
                    break;
                // Secondary progress holds the real load percentage, and the primary bar cycles
                // from 0 to one below it in steps of 1; with secondary 30 and primary 29,
                // (29+1)%30 gives 0. The message reposts itself every 40 ms until it is removed.
                case MSG_UPDATA_PROGRESS:
                    int progress = activity.progressBar.getProgress();
                    int pro = activity.progressBar.getSecondaryProgress();
                    if (pro > 0) {
                        progress = (progress + 1) % pro;
                        activity.progressBar.setProgress(progress);
                    }
                    Message sendMsg = obtainMessage(MSG_UPDATA_PROGRESS);
                    sendMessageDelayed(sendMsg, 40);
                    break;
                case MSG_CANCEL_PROGRESS_DIALOG:
                    CldProgress.cancelProgress();
                    break;
                default:
                    break;
                }
            }
        }
    }

    /**
     * Holds the activity through a WeakReference, so callbacks after it is collected do nothing.
     */
    static class ChromeClient extends WebChromeClient {

        private WeakReference<CldModeM12> instance;

        public ChromeClient(CldModeM12 instance) {
            this.instance = new WeakReference<CldModeM12>(instance);
        };

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            CldModeM12 instance = this.instance.get();
            if (instance != null) {
                // Once loading passes 40 percent, the loading dialog is closed; any queued close
                // is removed first, so only one is pending.
                if (newProgress > 40 && CldProgress.isShowProgress()) {
                    instance.mHandler.removeMessages(MSG_CANCEL_PROGRESS_DIALOG);
                    instance.mHandler.obtainMessage(MSG_CANCEL_PROGRESS_DIALOG).sendToTarget();
                }

                // The visibility check starts the 40 ms animation loop only on the first report
                // below 100; reaching 100 hides the bar and removes the loop's pending message.
                if (newProgress < 100) {
                    if (instance.progressBar.getVisibility() != View.VISIBLE) {
                        instance.progressBar.setVisibility(View.VISIBLE);
                        instance.mHandler.obtainMessage(MSG_UPDATA_PROGRESS).sendToTarget();
                    }
                    instance.progressBar.setSecondaryProgress(newProgress);
                } else {
                    instance.progressBar.setVisibility(View.GONE);
                    instance.mHandler.removeMessages(MSG_UPDATA_PROGRESS);
                }
                super.onProgressChanged(view, newProgress);
            }

        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // Only entry source 5 replaces the banner title with the page's own title.
            if (source == 5) {
                CldModeM12 instance = this.instance.get();
                if (instance != null) {
                    instance.titleTv.setText(title);
                }
            }

        }

        /**
         * The alert text is read as JSON with title, content and btn keys, and an empty or missing
         * button falls back to R.string.sure. Returning true leaves the JsResult to the dialog;
         * text that is not JSON returns false, so the WebView handles the alert itself.
         */
        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            CldModeM12 instance = this.instance.get();
            if (instance == null) {
                return false;
            } else {
                CldLog.i(TAG, "url = " + url);
                try {
                    JSONObject jsonObject = new JSONObject(message);
                    String title = getJsonString(jsonObject, "title");
                    String content = getJsonString(jsonObject, "content");
                    String button = getJsonString(jsonObject, "btn");
                    if (TextUtils.isEmpty(button)) {
                        button = instance.getString(R.string.sure);
                    }
                    CldPromptDialog.createPromptDialog(instance, title, content, button, null, new CldPromptDialog.PromptDialogListener() {

                        @Override public void onSure() {
                            result.confirm();
                        }

                        @Override
                        public void onCancel() {
                            result.cancel();
                        }

                    });
                    return true;
                } catch (JSONException e) {
                    e.printStackTrace();
                    return false;
                }
            }

        }

        /**
         * Like onJsAlert but with two buttons: left_btn defaults to R.string.cancel and right_btn
         * to R.string.sure, and createPromptDialog takes the right (confirm) label before the
         * left.
         */
        @Override
        public boolean onJsConfirm(WebView view, String url, String message,
                final JsResult result) {
            CldModeM12 instance = this.instance.get();
            if (instance == null) {
                return false;
            } else {
                CldLog.i(TAG, "url = " + url);
                try {
                    JSONObject jsonObject = new JSONObject(message);
                    String title = getJsonString(jsonObject, "title");
                    String content = getJsonString(jsonObject, "content");
                    String leftButton = getJsonString(jsonObject, "left_btn");
                    String rightButton = getJsonString(jsonObject, "right_btn");
                    if (TextUtils.isEmpty(leftButton)) {
                        leftButton = instance.getString(R.string.cancel);
                    }
                    if (TextUtils.isEmpty(rightButton)) {
                        rightButton = instance.getString(R.string.sure);
                    }
                    CldPromptDialog.createPromptDialog(instance, title, content, rightButton, leftButton, new CldPromptDialog.PromptDialogListener() {

                        @Override public void onSure() {
                            result.confirm();
                        }

                        @Override
                        public void onCancel() {
                            result.cancel();
                        }

                    });
                    return true;
                } catch (JSONException e) {
                    e.printStackTrace();
                    return false;
                }
            }

        }

        @Override
        public void onConsoleMessage(String message, int lineNumber, String sourceID) {
            Log.i(TAG, message + " (at line :" + lineNumber + " source = " + sourceID + ")");
        }

        /**
         * Gives null instead of throwing when the key is missing or JSON null, so callers' isEmpty
         * checks pick the defaults.
         */
        private String getJsonString(JSONObject jsonObj, String name) {
            String ret = null;
            try {
                ret = jsonObj.getString(name);
            } catch (JSONException e) {
                CldLog.w(TAG, jsonObj.toString() + " get property " + name + " failed");
            }
            return ret;
        }
    }

    /**
     * Keeps every page load inside this WebView unless it leaves the starting origin.
     */
    static class ViewClient extends WebViewClient {

        private WeakReference<CldModeM12> modeM12;

        public ViewClient(CldModeM12 instance) {
            this.modeM12 = new WeakReference<CldModeM12>(instance);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            CldLog.v("url----" + url);
            // URLs with the navione: scheme are consumed without being loaded.
            if (!url.startsWith("navione:")) {
                CldModeM12 instance = modeM12.get();
                if (instance != null) {
                    // A page of another site than the one opened goes to the browser, out of reach of
                    // this page's bridges.
                    Uri to = Uri.parse(url);
                    Uri from = Uri.parse(instance.getIntent().getStringExtra(ARG_URL));
                    if (!TextUtils.equals(to.getScheme(), from.getScheme()) || !TextUtils.equals(to.getHost(), from.getHost())
                            || to.getPort() != from.getPort()) {
                        instance.startActivity(new Intent(Intent.ACTION_VIEW, to));
                        return true;
                    }
                    // Same-origin links update url, so returnM12 reopens the latest page reached
                    // this way.
                    instance.url = url;
                }
                // If the activity is gone, the URL is still loaded and recorded, without the
                // origin check.
                view.loadUrl(url);
                CldPopularizeUtil.loadHistoryUrls.add(url);
            }
            return true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
        
        @Override
        public void onPageFinished(WebView view, String url) {
            
            // Turns image loading on after each page on the older versions that started with it
            // off.
            if(!view.getSettings().getLoadsImagesAutomatically())
            {
              view.getSettings().setLoadsImagesAutomatically(true);
            }

            super.onPageFinished(view, url);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key-down is consumed and only remembered; the action happens on key-up.
        boolean ret = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            isGoBack = true;
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean ret = true;
        // A back key-up counts only when its key-down was recorded, and it takes the same path as
        // the back icon.
        if (isGoBack && keyCode == KeyEvent.KEYCODE_BACK) {
            isGoBack = false;
            if(!dealClickBack()){
                dealBack();
            }
        } else {
            ret = super.onKeyUp(keyCode, event);
        }
        return ret;
    }

    /**
     * Returns false when the list is null or holds at most one URL, so the caller leaves. An
     * allocate.html page is skipped: with [A, allocate.html, B], two entries are removed and A is
     * loaded; with [A, allocate.html], it returns false. Otherwise [A, B] drops B and loads A.
     * loadUrl here does not add to the list, because only shouldOverrideUrlLoading appends.
     */
    private boolean dealClickBack(){
        if(CldPopularizeUtil.loadHistoryUrls == null){
            return false;
        }
        int size = CldPopularizeUtil.loadHistoryUrls.size();
        if(size <= 1){
            return false;
        }
        if(CldPopularizeUtil.loadHistoryUrls.get(CldPopularizeUtil.loadHistoryUrls.size()-2).contains("allocate.html")){
            if(CldPopularizeUtil.loadHistoryUrls.size() == 2){
                return false;
            }
            //连续删除2个
            CldPopularizeUtil.loadHistoryUrls.remove(CldPopularizeUtil.loadHistoryUrls.size() - 1);
            CldPopularizeUtil.loadHistoryUrls.remove(CldPopularizeUtil.loadHistoryUrls.size() - 1);
            webView.loadUrl(CldPopularizeUtil.loadHistoryUrls.get(CldPopularizeUtil.loadHistoryUrls.size() - 1));
        }else{
            CldPopularizeUtil.loadHistoryUrls.remove(CldPopularizeUtil.loadHistoryUrls.size() - 1);
            webView.loadUrl(CldPopularizeUtil.loadHistoryUrls.get(CldPopularizeUtil.loadHistoryUrls.size() - 1));
        }
        return true;
    }
    
    
    /**
     * Uses the WebView's own history: a pending non-zero goStep is applied once, otherwise it goes
     * back one page when possible, and it returns whether it moved.
     */
    private boolean goBack() {
        boolean ret = false;
        CldLog.i(TAG, "goStep = " + goStep + " , canGoBack = " + webView.canGoBack());
        if (goStep != null && goStep != 0) {
            webView.goBackOrForward(goStep);
            ret = true;
            goStep = null;
        } else {
            if (webView.canGoBack()) {
                webView.goBack();
                ret = true;
            }
        }
        return ret;
    }

    @Override
    protected void onDestroy() {
        CldLog.d(TAG, "onDestroy");
        // The 40 ms progress loop is stopped before the WebView is destroyed, so it stops updating
        // the bar.
        mHandler.removeMessages(MSG_UPDATA_PROGRESS);
        if (webView != null) {
            CldLog.d(TAG, "onDestroy clear webView");
            webView.clearView();
            webView.destroy();
            webView = null;
        }
        mHandler = null;
        super.onDestroy();
    }
}
