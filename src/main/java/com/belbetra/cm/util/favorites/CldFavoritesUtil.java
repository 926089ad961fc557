/*
 * Connects favorite-place and favorite-route actions in the UI to the favorites managers and sync
 * services. sync stores the requested sync type and auto flag in static fields, checks for a mode,
 * network and login, then starts a manual or automatic sync. syncPromty reads those same fields
 * later to decide which result messages to show, so sync has to run before its result is reported.
 * Point favorites are checked, added, deleted and renamed inside AsyncTask background work, and
 * widget updates and listener callbacks happen in onPostExecute. refreshFavoritePointView stores
 * the collection button and icon in static fields that moveImageList and changeBtnIcon reuse, and
 * move carries the last text-centering offset from one call to the next.
 */
package com.belbetra.cm.util.favorites;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.Toast;

import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFDynamicDrawable;
import cnv.hf.widgets.HFImageListWidget;
import cnv.hf.widgets.HFModesManager;
import cnv.hf.widgets.HFWidgetBound;

import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.ToastDialog;
import com.belbetra.cm.util.control.CldEditDialog;
import com.belbetra.cm.util.control.CldEditDialog.EditDialogListener;
import com.belbetra.cm.util.control.CldMenuDialog;
import com.belbetra.cm.util.control.CldMenuDialog.CldListItemClickListener;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.control.CldPromptDialog;
import com.belbetra.cm.util.control.CldPromptDialog.PromptDialogListener;
import com.belbetra.cm.util.ucenter.CldKAccountUtil;
import com.belbetra.log.CldLog;
import com.belbetra.mapapi.favorites.FavoriteManager;
import com.belbetra.mapapi.favorites.FavoritePoiInfo;
import com.belbetra.mapapi.favorites.FavoriteRouteInfo;
import com.belbetra.mapapi.favorites.FavoriteRouteManager;
import com.belbetra.mapapi.model.LatLng;
import com.belbetra.nv.favorites.CldFavorites;
import com.belbetra.nv.favorites.CldFavorites.SynchType;
import com.belbetra.nv.favorites.CldFavoritesSync;
import com.belbetra.nv.favorites.CldOffenUsedSync;
import com.belbetra.nv.favorites.SyncError;
import com.belbetra.nv.h.R;
import com.belbetra.nv.util.CldNaviUtil;

import hmi.packages.HPDefine;
import hmi.packages.HPDefine.HPWPoint;

/**
 * <pre>
 * 功能说明：同步工具类
 * 注释: 用于同步收藏的地址与路线
 * </pre>
 */
public class CldFavoritesUtil {
    /**
     * Only one sync progress dialog is held at a time: manualSync replaces any dialog still
     * showing, and syncFavoritesFinish dismisses it.
     */
    private static ProgressDialog mProgress = null;
    /**
     * Written by sync and re-read from the account in syncPromty's failure and overflow cases,
     * where it gates the address-and-route prompts.
     */
    private static boolean islogin = false;
    /**
     * Type of the most recent sync call; syncPromty compares each result against this value, so
     * results are matched to the latest requested type.
     */
    private static CldFavorites.SynchType msynchType;
    /**
     * Last horizontal offset applied by changeBtnIcon, in pixels. A nonzero value lets the next
     * opposite change undo the shift by negation instead of measuring again.
     */
    private static int move = 0;
    /**
     * Auto flag of the latest sync call. syncPromty sets it to true after one manual failure or
     * overflow prompt, so the same manual request shows no second prompt until sync is called
     * again.
     */
    private static boolean isauto = false;
    /**
     * Set by refreshFavoritePointView from a name lookup in the current mode; it stays null when
     * that mode has no such widget.
     */
    private static HFButtonWidget btnCollection;
    private static HFImageListWidget imgCollection;

    /**
     * 手动同步
     * 
     * @param mSynchType
     * @param modeName
     */
    public static void manualSync(CldFavorites.SynchType mSynchType, String modeName, final Context mCtx) {
        // Dropping the old dialog before creating a new one keeps a single reference, so repeated
        // requests do not leave an earlier spinner showing without a handle.
        if (mProgress != null && mProgress.isShowing()) {
            mProgress.dismiss();
            mProgress = null;
        }
        mProgress = new ProgressDialog(mCtx);
        mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgress.setMessage("正在同步");
        // Cancelable only hides the spinner; nothing here stops the sync request started below.
        mProgress.setCancelable(true);
        mProgress.show();
        // The sync starts after the dialog is visible, and syncFavoritesFinish is where that
        // dialog is dismissed.
        CldFavoritesSync.getInstance().manualSync(mSynchType);
    }

    /**
     * 同步结束通知
     * 
     * @param mSyncError
     */
    public static void syncFavoritesFinish(final SyncError mSyncError, final Context mCtx) {
        // The dismiss runs on the calling thread before the toast is posted, and it runs even when
        // mCtx is null.
        if (mProgress != null && mProgress.isShowing()) {
            mProgress.dismiss();
            mProgress = null;
        }

        // The cast requires mCtx to be an Activity. A null context skips the messages entirely.
        if (mCtx != null) {
            ((Activity) mCtx).runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // Each SyncError value maps to at most one short toast; SYNC_OVERFLOW and any
                    // unlisted value show nothing.
                    switch (mSyncError) {
                    case SYNC_SUCCESS:
                        Toast.makeText(mCtx, "同步成功", Toast.LENGTH_SHORT).show();
                        break;
                    case SYNC_NET_EXCEPTION:
                        Toast.makeText(mCtx, "网络异常", Toast.LENGTH_SHORT).show();
                        break;
                    case SYNC_NO_LOGIN:
                        Toast.makeText(mCtx, "未登录", Toast.LENGTH_SHORT).show();
                        break;
                    case SYNC_LOGINING:
                        Toast.makeText(mCtx, "正在登录", Toast.LENGTH_SHORT).show();
                        break;
                    case SYNC_OTHER_RESULT:
                        Toast.makeText(mCtx, "同步失败", Toast.LENGTH_SHORT).show();
                        break;
                    case SYNC_OVERFLOW: // 数量超出限制 不进行提示
                        break;
                    default:
                        break;
                    }
                }
            });
        }

    }

    /**
     * 同步
     * 
     * @param isAuto
     *            是否自动同步
     */
    public static void sync(boolean isAuto, SynchType mSynchType,
            CldKAccountUtil.ICldLoginModeListener mICldLoginModeListener) {

        // Both values are stored before any check, so syncPromty can still read them when this
        // call returns early without starting a sync.
        msynchType = mSynchType;
        isauto = isAuto;
        // Without a current mode there is no context for messages, so the only action is
        // cancelling the progress indicator.
        if (HFModesManager.getCurrentMode() == null) {
            CldProgress.cancelProgress();
        } else if (!CldNaviUtil.isNetConnected()) {
            // An automatic sync fails silently when offline; only a manual one cancels progress
            // and shows the network message.
            if (!isAuto) {
                CldProgress.cancelProgress();
                CldModeUtils.showToast(HFModesManager.getCurrentMode().getContext()
                        .getString(R.string.common_network_abnormal));
            }
        } else if (!CldKAccountUtil.getInstance().isLogined()) {
            islogin = false;
            // A manual request with no login opens the login mode using the caller's listener, and
            // an automatic request does nothing. In both cases no sync starts.
            if (!isAuto) {
                CldProgress.cancelProgress();
                CldKAccountUtil.getInstance().turnLoginMode(mICldLoginModeListener);
            }
        } else {
            islogin = true;
            if (!isAuto) {
                // Frequently-used places go through their own sync service, which takes no type.
                // Every other type is passed on to the favorites sync service unchanged.
                if (mSynchType == SynchType.SYNCH_OFFTENUSED) {
                    CldOffenUsedSync.getInstance().manualSync();
                } else {
                    CldFavoritesSync.getInstance().manualSync(mSynchType);
                }
            } else {
                if (mSynchType == SynchType.SYNCH_OFFTENUSED) {
                    CldOffenUsedSync.getInstance().autoSync();
                } else {
                    CldFavoritesSync.getInstance().autoSync(mSynchType);
                }
            }
        }
    }

    /**
     * Handles the result of a sync started through sync(), and reads the msynchType and isauto
     * values stored there.
     */
    public static void syncPromty(SyncError mSyncError) {
        // With no context the method does nothing, and the progress indicator is left as it is.
        if (HFModesManager.getContext() != null) {
            CldProgress.cancelProgress();
            Context mCtx = HFModesManager.getContext();
            switch (mSyncError) {
            case SYNC_SUCCESS:
                // A success toast appears only for the address-and-route and frequently-used
                // types. Every success still broadcasts the favorite update message so open views
                // can reload.
                if (msynchType == SynchType.SYNCH_ADDRESS_AND_ROUTE) {
                    ToastDialog.showToast(mCtx, "同步成功");
                }
                if (msynchType == SynchType.SYNCH_OFFTENUSED) {
                    ToastDialog.showToast(mCtx, "同步成功");
                }
                HFModesManager.sendMessage(null, CldModeUtils.CLDMessageId.MSG_ID_UPDATE_FAVORITE, null, null);

                break;
            case SYNC_NET_EXCEPTION:
                ToastDialog.showToast(mCtx, "网络异常");
                break;
            case SYNC_NO_LOGIN:
                ToastDialog.showToast(mCtx, "未登录");
                break;
            case SYNC_LOGINING:
                ToastDialog.showToast(mCtx, "正在登录");
                break;
            case SYNC_OTHER_RESULT:
                // Login is checked again here because it may have changed since sync ran.
                islogin = CldKAccountUtil.getInstance().isLogined();
                // For address-and-route, the failure toast appears only for a logged-in manual
                // request, and setting isauto stops any repeat. For example, a manual sync
                // followed by two SYNC_OTHER_RESULT results shows one toast. Frequently-used
                // failures show a toast every time.
                if (msynchType == SynchType.SYNCH_ADDRESS_AND_ROUTE && islogin && !isauto) {
                    isauto = true;
                    Toast.makeText(mCtx, "同步失败", Toast.LENGTH_SHORT).show();
                }
                if (msynchType == SynchType.SYNCH_OFFTENUSED) {
                    Toast.makeText(mCtx, "同步失败", Toast.LENGTH_SHORT).show();
                }
                break;
            case SYNC_OVERFLOW: // 数量超出限制
                islogin = CldKAccountUtil.getInstance().isLogined();
                // The limit dialog follows the same once-per-manual-request rule. An overflow for
                // any other type shows nothing.
                if (msynchType == SynchType.SYNCH_ADDRESS_AND_ROUTE && islogin && !isauto) {
                    isauto = true;
                    ShowTips();
                }
                break;
            default:
                break;
            }
        }
    }

    /**
     * 改变收藏状态
     */
    public static void changeFavoriteRoute(FavoriteRouteInfo routeInfo) {
        // Toggles the saved state: a route that is not saved is added, and a saved route is
        // deleted.
        if (!FavoriteRouteManager.getInstance().isExsitRoute(routeInfo)) {
            int result = FavoriteRouteManager.getInstance().addRoute(routeInfo);
            // 0 is success and -2 means the route limit was reached. Any other code shows no
            // message.
            if (result == 0) {
                ToastDialog.showToast(HFModesManager.getContext(), "收藏路线成功");
            } else if (result == -2) {
                ToastDialog.showToast(HFModesManager.getContext(), "已达最多路线数");
            }

        } else {
            // The delete result is not checked, so the cancel-success toast is always shown.
            FavoriteRouteManager.getInstance().delete(routeInfo);
            ToastDialog.showToast(HFModesManager.getContext(),
                    CldNaviUtil.getString(R.string.collection_cancel_success));
        }
    }

    /**
     * 收藏并重命名
     */
    public static void renameRoute(final FavoriteRouteInfo info) {
        // The edit dialog opens prefilled with the route's current name. Nothing is saved until
        // the user confirms.
        CldEditDialog.createEditDialog(HFModesManager.getContext(), "重命名", "保存", "取消", info.routeName, null, 14,
                new EditDialogListener() {

                    @Override
                    public void onSure(String input, int mresult) {
                        // The name is checked for uniqueness before anything changes. On a
                        // duplicate the info is left as it was and the user is asked to pick
                        // another name.
                        if (!FavoriteRouteManager.getInstance().isExist(input)) {
                            // info is changed in place, so the caller's object keeps the new name
                            // even when addRoute then fails.
                            info.routeName = input;
                            int result = FavoriteRouteManager.getInstance().addRoute(info);
                            if (result == 0) {
                                ToastDialog.showToast(HFModesManager.getContext(), "收藏路线成功");
                            } else if (result == -2) {
                                ToastDialog.showToast(HFModesManager.getContext(), "已达最多路线数");
                            }
                        } else {
                            ToastDialog.showToast(HFModesManager.getContext(), "请重新命名");
                        }
                    }

                    @Override
                    public void onCancel() {
                    }

                });
    }

    /**
     * 刷新UI
     */
    public static void refreshFavoriteRouteView(FavoriteRouteInfo routeInfo) {
        // The widgets are looked up by name in the current mode on every call. These locals shadow
        // the static fields of the same name and leave them unchanged.
        HFButtonWidget btnCollection = (HFButtonWidget) CldModeUtils.findWidgetByName(HFModesManager.getCurrentMode(),
                "btnCollection");
        HFImageListWidget imgCollection = (HFImageListWidget) CldModeUtils.findWidgetByName(
                HFModesManager.getCurrentMode(), "imgCollection");

        refreshFavoriteRouteView(btnCollection, imgCollection, routeInfo);

    }

    /**
     * 刷新UI
     * 
     * @param btnCollection
     *            " 收藏"文字"已收藏"的按钮
     * @param imgCollection
     *            收藏的图标列表
     * @param routeInfo
     *            路线对象
     */
    public static void refreshFavoriteRouteView(HFButtonWidget btnCollection, HFImageListWidget imgCollection,
            FavoriteRouteInfo routeInfo) {
        // Two fixed drawables are built for the saved and unsaved states, both tied to
        // imgCollection.
        HFDynamicDrawable collect_true = new HFDynamicDrawable(imgCollection, 43070,
                false, null);
        HFDynamicDrawable collect_false = new HFDynamicDrawable(imgCollection, 43060,
                false, null);

        if (FavoriteRouteManager.getInstance().isExsitRoute(routeInfo)) {
            // The same drawable is passed for all four states, so the icon does not change on
            // press or focus. The button's selected flag mirrors whether the route is saved.
            imgCollection.resetStateListDrawable(collect_true, collect_true, collect_true, collect_true);
            btnCollection.setText(CldNaviUtil.getString(R.string.collection_already));
            btnCollection.setSelected(true);
        } else {
            imgCollection.resetStateListDrawable(collect_false, collect_false, collect_false, collect_false);
            btnCollection.setText(CldNaviUtil.getString(R.string.coolection_text_show_no));
            btnCollection.setSelected(false);
        }
    }

    /**
     * Callbacks fired from onPostExecute by changeFavoritePoint and reNamePoiName, which means
     * they run on the UI thread.
     */
    public interface IPoiFavoriteListener {

        public void OnFavoriteSucess();// 收藏成功留给外部的接口

        public void OnCancelFavoriteSucesss();// 取消收藏成功留给外部的接口

        /**
         * Receives the new display name after a rename-and-save succeeds.
         */
        public void OnFavoriteRename(String mesg);

        public void OnFavoriteFail();// 收藏失败留给外部的接口

        /**
         * Neither method in this class calls this.
         */
        public void OnCancel();// 取消收藏留给外部的接口

    }

    /**
     * 刷新UI
     */
    public static void refreshFavoritePointView(String name, String originalName, int Poix, int Poiy) {
        // These assignments update the static fields, which moveImageList and changeBtnIcon read
        // later.
        btnCollection = (HFButtonWidget) CldModeUtils.findWidgetByName(HFModesManager.getCurrentMode(),
                "btnCollection");
        imgCollection = (HFImageListWidget) CldModeUtils.findWidgetByName(HFModesManager.getCurrentMode(),
                "imgCollection");
        HPDefine.HPWPoint point = new HPDefine.HPWPoint();
        point.x = Poix;
        point.y = Poiy;
        FavoritePoiInfo info = new FavoritePoiInfo();
        info.displayName = name;
        info.name = originalName;
        // y is passed first and x second. Every FavoritePoiInfo built in this class uses the same
        // order, so lookups and saves agree.
        info.location = new LatLng(Poiy, Poix);
        // The lookup runs as background work, and the widgets are touched only in onPostExecute.
        AsyncTask<FavoritePoiInfo, Integer, Boolean> task = new AsyncTask<FavoritePoiInfo, Integer, Boolean>() {

            @Override
            protected Boolean doInBackground(FavoritePoiInfo... params) {
                // A missing parameter is treated as not saved.
                if (params != null && params.length >= 1) {
                    return FavoriteManager.getInstance().isExist(params[0]);
                } else {
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                Context context = HFModesManager.getContext();
                // The current label is read before anything changes, so the icon shifts only when
                // the text actually switches between the two labels.
                String curText = btnCollection != null ? btnCollection.getText().toString() : "";
                HFDynamicDrawable collect_true = new HFDynamicDrawable(imgCollection,
                        43070, false, null);
                HFDynamicDrawable collect_false = new HFDynamicDrawable(imgCollection,
                        43060, false, null);
                if (result) {
                    // changeBtnIcon runs only on a switch from the unsaved label to the saved one,
                    // so repeated refreshes in the same state do not shift the icon again.
                    if (curText.equals("收藏")) {
                        String lastText = "收藏";
                        String text = "已收藏";
                        changeBtnIcon(btnCollection, lastText, text);
                    }
                    if (imgCollection != null) {
                        imgCollection.resetStateListDrawable(collect_true, collect_true, collect_true, collect_true);
                    }

                    if (context != null && btnCollection != null) {
                        btnCollection.setText(HFModesManager.getContext().getString(R.string.collection_already),
                                false);
                    }
                    if (btnCollection != null) {
                        btnCollection.setSelected(true);
                    }
                } else {
                    // Mirror case: the icon shifts back only when the button currently shows the
                    // saved label.
                    if (curText.equals("已收藏")) {
                        btnCollection.setSelected(false);
                        String lastText = "已收藏";
                        String text = "收藏";
                        changeBtnIcon(btnCollection, lastText, text);
                    }
                    if (imgCollection != null) {
                        imgCollection
                                .resetStateListDrawable(collect_false, collect_false, collect_false, collect_false);
                    }
                    if (context != null && btnCollection != null) {
                        btnCollection.setText(CldNaviUtil.getString(R.string.coolection_text_show_no), false);
                    }
                }
            }
        };
        task.execute(info);
    }

    /**
     * 改变收藏状态
     */
    public static void changeFavoritePoint(final HPWPoint mHPWPoint, final String name, final String originalName,
            final String adress, final IPoiFavoriteListener mIPoiFavoriteListener) {
        // A null point or an empty name does nothing, and no listener callback fires.
        if (mHPWPoint != null && !TextUtils.isEmpty(name)) {
            FavoritePoiInfo info = new FavoritePoiInfo();
            info.displayName = name;
            info.name = originalName;
            info.address = adress;
            info.location = new LatLng(mHPWPoint.y, mHPWPoint.x);
            AsyncTask<FavoritePoiInfo, Integer, Integer> task = new AsyncTask<FavoritePoiInfo, Integer, Integer>() {

                @Override
                protected Integer doInBackground(FavoritePoiInfo... params) {
                    if (params != null && params.length >= 1) {
                        int result = 0;
                        // An exact match is checked first, so a place that is already saved is
                        // toggled off. Only after that is the name checked for clashes.
                        if (!FavoriteManager.getInstance().isExist(params[0])) {
                            boolean isExsitSamename = FavoriteManager.getInstance().isExist(params[0].displayName);
                            if (isExsitSamename) {// 重命名

                                result = 2;
                            } else {// 不重名，保存
                                result = 0;
                            }
                        } else {// 收藏过，取消收藏
                            result = 1;
                        }
                        if (result == 0) {
                            // An add status of 1 counts as success; any other value is a failure.
                            int status = FavoriteManager.getInstance().add(params[0]);
                            if (status == 1) {// 收藏成功
                                return 3;

                            } else {// 收藏失败
                                return 4;
                            }

                        } else if (result == 1) {
                            // The deletion is keyed on the display name, not on the full info.
                            boolean status = FavoriteManager.getInstance().deleteFavPois(params[0].displayName);
                            if (status) {
                                return 5;
                            } else {
                                return 6;
                            }
                        } else {
                            return result;
                        }
                    } else {
                        return 0;
                    }

                }

                @Override
                protected void onPostExecute(Integer status) {
                    super.onPostExecute(status);
                    // Each code shows its toast and then fires the matching callback. Code 6 has
                    // no callback, and code 0 does nothing.
                    if (status == 3) { // 收藏成功
                        ToastDialog.showToast(HFModesManager.getContext(),
                                CldNaviUtil.getString(R.string.collection_success));
                        if (mIPoiFavoriteListener != null) {
                            mIPoiFavoriteListener.OnFavoriteSucess();
                        }
                        CldLog.i("收藏-----success");
                    } else if (status == 4) { // 收藏失败
                        ToastDialog.showToast(HFModesManager.getContext(),
                                CldNaviUtil.getString(R.string.collection_nosave));
                        if (mIPoiFavoriteListener != null) {
                            mIPoiFavoriteListener.OnFavoriteFail();
                        }
                        CldLog.i("收藏-----fail");

                    } else if (status == 5) { // 取消收藏成功
                        ToastDialog.showToast(HFModesManager.getContext(),
                                CldNaviUtil.getString(R.string.collection_cancel_success));
                        CldLog.i("Cancel_Favorites------success");
                        if (mIPoiFavoriteListener != null) {
                            mIPoiFavoriteListener.OnCancelFavoriteSucesss();
                        }
                    } else if (status == 6) { // 取消收藏失败
                        ToastDialog.showToast(HFModesManager.getContext(),
                                CldNaviUtil.getString(R.string.collection_cancel_fail));
                    } else if (status == 2) {// 收藏但是收藏重名

                        // On a name clash a menu is offered. Only item 0 leads to the rename flow,
                        // and only when a listener was supplied.
                        CldMenuDialog.createMenuDialog(HFModesManager.getContext(), null, "该名称已存在,请重新命名",
                                HFModesManager.getContext().getResources().getStringArray(R.array.rename_collected),
                                new CldListItemClickListener() {

                                    @Override
                                    public void onDialogItemClick(int position) {
                                        if (position == 0) {
                                            if (mIPoiFavoriteListener != null) {
                                                reNamePoiName(name, adress, mHPWPoint, mIPoiFavoriteListener);
                                                CldLog.i("rename-----");
                                            }
                                        }
                                    }

                                    @Override
                                    public void onBack() {
                                    }
                                }, true, true);

                    }
                };
            };
            task.execute(info);
        }
    }

    /**
     * Opens an edit dialog prefilled with poiname. The save and its result handling run in
     * background work after the user confirms.
     */
    static void reNamePoiName(final String poiname, final String address, final HPWPoint mHPWPoint,
            final IPoiFavoriteListener mIPoiFavoriteListener) {
        CldEditDialog.createEditDialog(HFModesManager.getContext(), "重命名", "保存", "取消", poiname, null, 14,
                new EditDialogListener() {

                    @Override
                    public void onSure(final String input, int mresult) {
                        // The typed text becomes the display name, and the display name from
                        // before the rename is stored as name.
                        FavoritePoiInfo info = new FavoritePoiInfo();
                        info.displayName = input;
                        info.name = poiname;
                        info.address = address;
                        info.location = new LatLng(mHPWPoint.y, mHPWPoint.x);
                        AsyncTask<FavoritePoiInfo, Integer, Integer> task = new AsyncTask<FavoritePoiInfo, Integer, Integer>() {

                            @Override
                            protected Integer doInBackground(FavoritePoiInfo... params) {
                                if (params != null && params.length >= 1) {
                                    // 判断是否存在
                                    boolean isExsit = FavoriteManager.getInstance().isExist(params[0].displayName);
                                    if (!isExsit) {
                                        int result = FavoriteManager.getInstance().add(params[0]);
                                        if (result == 1) {
                                            return 1;
                                        } else {
                                            return 2;
                                        }
                                    } else {
                                        return 0;
                                    }
                                } else {
                                    return 0;
                                }
                            }

                            @Override
                            protected void onPostExecute(Integer result) {
                                super.onPostExecute(result);
                                // 1 means the add succeeded, 2 means the add failed, and 0 means
                                // the name clashed or there was no parameter.
                                if (result == 1) {
                                    ToastDialog.showToast(HFModesManager.getContext(),
                                            CldNaviUtil.getString(R.string.collection_success));
                                    CldLog.i("重命名----收藏success");
                                    // 收藏成功
                                    if (mIPoiFavoriteListener != null) {

                                        mIPoiFavoriteListener.OnFavoriteRename(input);
                                    }
                                } else if (result == 2) {
                                    ToastDialog.showToast(HFModesManager.getContext(),
                                            CldNaviUtil.getString(R.string.collection_nosave));
                                    // 收藏失败
                                    if (mIPoiFavoriteListener != null) {
                                        mIPoiFavoriteListener.OnFavoriteFail();
                                    }
                                    CldLog.i("收藏----fail");

                                } else {
                                    ToastDialog.showToast(HFModesManager.getContext(), "请重新命名");
                                }
                            }
                        };
                        task.execute(info);
                    }

                    @Override
                    public void onCancel() {
                    }

                });

    }

    /**
     * Unlike the AsyncTask paths, this lookup runs on the caller's thread. mHPWPoint must not be
     * null.
     */
    public static boolean isExsit(HPWPoint mHPWPoint, String curname, String originalName) {
        FavoritePoiInfo info = new FavoritePoiInfo();
        info.displayName = curname;
        info.name = originalName;
        info.location = new LatLng(mHPWPoint.y, mHPWPoint.x);

        return FavoriteManager.getInstance().isExist(info);
    }

    /**
     * Returns the duplicate-name message when the name is taken and an empty string when it is
     * free.
     */
    public static String isAdressValid(String input) {
        boolean isExsit = FavoriteManager.getInstance().isExist(input);
        return isExsit ? "该地点名称已存在" : "";
    }

    /**
     * Only informs the user: the cancel label is empty and both listener methods do nothing.
     */
    public static void ShowTips() {
        CldPromptDialog.createPromptDialog(HFModesManager.getContext(), HFModesManager.getContext()
                .getString(R.string.max_collection_tips_title), HFModesManager.getContext().getString(
                R.string.max_collection_tips_context), "", HFModesManager.getContext().getString(
                R.string.max_collection_tips_ok), new PromptDialogListener() {

            @Override
            public void onSure() {
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * 计算改变文本居中所需的移动距离
     * 
     * @param lastTxt
     *            lastTxt 上次按钮文本
     * @param newTxt
     *            newTxt 现要设置的按钮文本
     * @param textSize
     *            按钮文本大小
     * 
     * @return 需要变化的位移距离
     */
    private static int getDifWidth(CharSequence lastTxt, CharSequence newTxt, int textSize) {

        // A new Paint is made on every call. Only the text size set below changes the measured
        // widths.
        Paint mPaint = null;
        if (mPaint == null) {
            mPaint = new Paint();
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setAntiAlias(true);
            mPaint.setColor(Color.WHITE);
            mPaint.setTextAlign(Align.CENTER);
        }
        mPaint.setTextSize(textSize);
        float lastWidth = mPaint.measureText(lastTxt.toString());
        float newWidth = mPaint.measureText(newTxt.toString());

        // Half the width difference is rounded by adding 0.5 and truncating. For example, 40 to 52
        // px gives 6.5 and then 6. Going from 52 to 40 px gives -5.5 and then -5, because the cast
        // truncates toward zero.
        int respond = (int) (((newWidth - lastWidth) / 2) + 0.5);

        return respond;
    }

    /**
     * 移动图片到移动指定距离
     * 
     * @param x
     *            x 移动指定距离
     * @param y
     *            y
     * 
     */
    public static void moveImageList(int x, int y) {
        // This reads the static imgCollection that refreshFavoritePointView last set. When that
        // method found no widget, nothing is moved.
        Drawable d = imgCollection != null ? imgCollection.getImageListDrawable() : null;
        // Nothing moves when the icon widget has no drawable.
        if (d != null) {
            HFWidgetBound imgbound = imgCollection.getBound();
            if (imgbound != null) {
                // The offset is subtracted and the result is clamped at 0. For example, left 10
                // with x 6 gives 4, left 4 with x 6 gives 0, and a negative x of -6 moves left 10
                // to 16.
                imgbound.setLeft(imgbound.getLeft() > x ? imgbound.getLeft() - x : 0);
                imgbound.setTop(imgbound.getTop() > y ? imgbound.getTop() - y : 0);
                // The changed bound is written back so the widget uses the new position.
                imgCollection.setBound(imgbound);
            }

        }
    }

    /**
     * 变化地址列表按钮文字时相应移动图标
     * 
     * @param btnCollection
     *            地址列表中点击要修改文字和图片的按钮
     * @param lastText
     *            上次按钮文本
     * @param text
     *            现要设置的按钮文本
     * 
     */
    public static void changeBtnIcon(HFButtonWidget btnCollection, String lastText, String text) {
        // 计算离按钮中间的距离
        if (move != 0 && !text.equals("已收藏")) { // 上一次的方向恰好和这次的方向相反
            // Negating the stored offset reverses the last shift without measuring again. For
            // example, switching to the saved label stores 6, and switching back stores -6.
            move = -move;
        } else {
            Button txt = (Button) btnCollection.getObject();
            // The offset is measured at the button's current text size.
            move = getDifWidth(lastText, text, (int) txt.getTextSize());
        }

        // The icon is shifted by the same offset that is applied to the text padding below.
        moveImageList(move, 0);

        Button txt = (Button) btnCollection.getObject();
        // Both horizontal paddings drop by move. This widens the text area by twice move around
        // the same center.
        txt.setPadding(txt.getPaddingLeft() - move, txt.getPaddingTop(), txt.getPaddingRight() - move,
                txt.getPaddingBottom());

    }
}
