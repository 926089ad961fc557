/*
 * Shows a detail screen for one housing point of interest, filled first from the launching
 * intent's extras and then, when a "PoiId" extra is present, from an asynchronous house-detail
 * request. onInit runs initNormalPoi, which copies the extras into mPoiDetail and mHouseDetail,
 * and then initDatas, whose success callback overwrites both objects, sets mode_type to 1 and
 * rebuilds the controls and list. The expandable detail list gets its group count from
 * getListSize, and the flags hasPhoto, hasPrice and hasPhone choose which layout group each row
 * maps to and which setLay method fills it. Widget clicks, route-planning messages and
 * nearby-search results are handled by listeners registered in initControls.
 */
package com.belbetra.cm.ui.search.mode;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFDynamicDrawable;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFImageListWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;
import cnv.hf.widgets.HFViewPagerWidget;
import cnv.hf.widgets.HFWidgetBound;

import com.belbetra.cm.frame.CldNaviCtx;
import com.belbetra.cm.misc.statistics.CldNvStatistics;
import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.route.util.CldUiRouteUtil;
import com.belbetra.cm.ui.search.util.CldPoiNearSearch;
import com.belbetra.cm.ui.search.util.CldPoiSearchUtil;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.CldPhoneCall;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.control.CldPromptDialog;
import com.belbetra.cm.util.feedback.CldFeedbackUtils;
import com.belbetra.cm.util.route.CldDriveRouteUtil;
import com.belbetra.cm.util.search.CldHotelDetailUtil;
import com.belbetra.cm.util.search.CldSearchResultUtil;
import com.belbetra.device.CldPhoneManager;
import com.belbetra.log.CldLog;
import com.belbetra.mapapi.favorites.FavoriteManager;
import com.belbetra.mapapi.favorites.FavoritePoiInfo;
import com.belbetra.mapapi.model.LatLng;
import com.belbetra.mapapi.search.app.api.CldOnPoiSearchResultListener;
import com.belbetra.mapapi.search.app.model.CldSearchResult;
import com.belbetra.mapapi.search.app.model.CldSearchSpec;
import com.belbetra.net.CldHttpClient;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.h.R;
import com.belbetra.nv.location.CldCoordUtil;
import com.belbetra.ols.module.bd.CldKBDevelopAPI;
import com.belbetra.ols.module.bd.CldSapKBDevelopParm;

import hmi.packages.HPDefine;
import hmi.packages.HPRoutePlanAPI;
import hmi.packages.HPWidgetEvent;

import java.util.List;

/**
 * 房产详情组合界面
 * 
 */
public class CldModeP6 extends BaseHFModeFragment implements CldOnPoiSearchResultListener {

    /**
     * Widget ids passed to bindControl and initLayControl; the click listener switches on these
     * same values, so each id must stay unique within this screen.
     */
    private final int WIDGET_ID_BTN_LEFT = 1;
    private final int WIGET_ID_BTN_RIGHT = 2;
    private final int WIDGET_ID_BTN_CATEGORY_0 = 3;
    private final int WIDGET_ID_BTN_CATEGORY_1 = 4;
    private final int WIDGET_ID_BTN_CATEGORY_2 = 5;
    private final int WIDGET_ID_BTN_CATEGORY_3 = 6;
    private final int WIDGET_ID_BTN_CATEGORY_MORE = 7;
    private final int WIDGET_ID_BTN_GOHERE = 8;
    private final int WIDGET_ID_BTN_SHARE = 9;
    private final int WIDGET_ID_BTN_COLLECTION = 10;
    private final int WIDGET_ID_BTN_ERROR = 11;
    private final int WIDGET_ID_BTN_NEW = 12;
    private final int WIDGET_ID_BTN_NAVI = 13;
    private final int WIDGET_ID_BTN_MAP = 14;
    private final int WIDGET_ID_BTN_PHOTO = 15;
    private final int WIDGET_ID_BTN_MOREPHONE = 16;
    private final int WIDGET_ID_BTN_PHONE = 17;
    private String TAG = "CldModeP6";

    private HMIOnCtrlClickListener mOnclicklistener;
    private HFButtonWidget btnCollection;
    private HFImageListWidget imgCollection;
    protected boolean setLayoutWidthHeight;
    public boolean updateForCalendar;

    private HFLabelWidget lblName;
    private HFLabelWidget lblArea;
    private HFExpandableListWidget mDetaillistview;
    private Intent intent;
    /**
     * Number of leading list groups (indices 0 to 3) that always map to layout groups of the same
     * index.
     */
    private final int LIST_HEAT = 4;
    private final int LIST_END = 1;
    /**
     * Base group count: the four leading groups plus the final "more" group; getListSize adds two
     * rows for each optional section.
     */
    private final int LIST_COUNT = 5;
    private HFLayerWidget layImg;
    private HFViewPagerWidget PageControl;
    private HFImageWidget imgFrosting;
    private HFLabelWidget lblDetails_Page_ImageCount;
    private PagerAdapter pagerAdapter;
    private HFLabelWidget lblDetails_Page_ImageCount_1;
    private HFButtonWidget btnPhone1;
    /**
     * Set from the "PoiId" extra in initDatas, which runs after the first initNormalPoi call, so
     * the first initControls pass still sees the empty default here.
     */
    private String poiId = "";
    private String typeName = "";
    /**
     * Created up front and never replaced, so it is non-null when initNormalPoi and the
     * house-detail callback write into it; the share, collect and phone actions all read from it.
     */
    private CldSapKBDevelopParm.CldNearBean mPoiDetail = new CldSapKBDevelopParm.CldNearBean();

    @Override
    protected String getModeName() {
        return "P6.lay";
    }

    /**
     * The order matters: initNormalPoi builds mHouseDetail from the extras before initDatas starts
     * the network request, so the list has data to show while the request is pending or after it
     * fails.
     */
    @Override
    protected boolean onInit() {
        // 组装单个普通poi数据
        initNormalPoi();
        initDatas();// 从大数据获取数据

        return super.onInit();
    }

    /**
     * Called from initNormalPoi and again from the house-detail success callback, so each run
     * rebinds the widgets, attaches a new pager adapter, repeats the favorite lookup and registers
     * the listeners again.
     */
    @Override
    protected boolean initControls() {
        mOnclicklistener = new HMIOnCtrlClickListener();
        bindControl(WIDGET_ID_BTN_LEFT, "btnLeft", mOnclicklistener);
        bindControl(WIGET_ID_BTN_RIGHT, "btnRight", mOnclicklistener);
        bindControl(WIDGET_ID_BTN_SHARE, "btnShare", mOnclicklistener);
        bindControl(WIDGET_ID_BTN_COLLECTION, "btnCollection", mOnclicklistener);
        bindControl(WIDGET_ID_BTN_ERROR, "btnAnError", mOnclicklistener);

        btnCollection = getButton(WIDGET_ID_BTN_COLLECTION);
        imgCollection = (HFImageListWidget) this.findWidgetByName("imgCollection");
        mDetaillistview = (HFExpandableListWidget) this.findWidgetByName("ListDetails");
        layImg = getLayer("layImg");
        PageControl = (HFViewPagerWidget) layImg.findWidgetByName("PageControl");
        imgFrosting = (HFImageWidget) layImg.findWidgetByName("imgFrosting");
        lblDetails_Page_ImageCount = (HFLabelWidget) layImg.findWidgetByName("lblNum");
        lblDetails_Page_ImageCount_1 = (HFLabelWidget) layImg.findWidgetByName("lblNum1");
        layImg.setVisible(false);
        pagerAdapter = new PagerAdapter();
        PageControl.setAdapter(pagerAdapter);
        // After the pager is notified, the lines below give the detail list a bottom padding
        // scaled from 30 and turn off clip-to-padding so the last rows can scroll into that padded
        // strip.
        PageControl.notifyDataChanged();
        ((ExpandableListView) mDetaillistview.getObject()).setPadding(0, 0, 0,
                CldModeUtils.getScaleY(30));
        ((ExpandableListView) mDetaillistview.getObject()).setClipToPadding(false);
        // Tapping the frosted background closes the image gallery layer that setHouseGroupImg
        // opens.
        imgFrosting.setOnClickListener(new HFBaseWidget.HFOnWidgetClickInterface() {

            @Override
            public void onClick(HFBaseWidget widget) {
                layImg.setVisible(false);
            }
        });
        // The error-report button is shown unless poiId is exactly "-1", and the add-new button is
        // shown in exactly the opposite case, so only one of the two is visible.
        boolean isShow = true;
        if (!TextUtils.isEmpty(poiId)) {
            if (poiId.equals("-1")) {
                isShow = false;
            }
        }
        CldModeUtils.initControl(WIDGET_ID_BTN_ERROR, this, "btnAnError", mOnclicklistener,
                isShow, true);
        CldModeUtils.initControl(WIDGET_ID_BTN_NEW, this, "btnNew", mOnclicklistener, !isShow, true);
        // Builds the favorite key from the current name, address and coordinates; the coordinates
        // are truncated to int and y is passed as the first LatLng argument.
        String name = mPoiDetail == null ? "" : mPoiDetail.getName();
        int x = mPoiDetail == null ? 0 : (int) mPoiDetail.getX();
        int y = mPoiDetail == null ? 0 : (int) mPoiDetail.getY();
        FavoritePoiInfo poiInfo = new FavoritePoiInfo();
        poiInfo.displayName = name;
        poiInfo.name = name;
        poiInfo.location = new LatLng(y, x);
        poiInfo.address = mPoiDetail.getAddr();

        // FavoriteManager.isExist runs on the AsyncTask's background thread, and onPostExecute
        // applies the result to the collect icon, text colour and label on the main thread.
        AsyncTask<FavoritePoiInfo, Integer, Boolean> task = new AsyncTask<FavoritePoiInfo, Integer, Boolean>() {

            @Override
            protected Boolean doInBackground(FavoritePoiInfo... params) {
                Boolean isExist = false;
                if (params != null && params.length >= 1) {
                    isExist = FavoriteManager.getInstance().isExist(params[0]);
                }
                return isExist;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                HFDynamicDrawable collect_true = new HFDynamicDrawable(
                        imgCollection, 43070, false, null);
                HFDynamicDrawable collect_false = new HFDynamicDrawable(
                        imgCollection, 43060, false, null);
                CldLog.p(TAG + result);
                // One drawable id is used for an already stored favorite and another for a
                // not-stored one; each is applied to all four drawable states so the icon looks
                // the same when pressed.
                if (result) {
                    imgCollection.resetStateListDrawable(
                            collect_true, collect_true, collect_true, collect_true);
                    ((Button) btnCollection.getObject()).setTextColor(getContext().getResources()
                            .getColor(R.color.waiting_status_text_color));
                    btnCollection.setText("已收藏");
                } else {
                    imgCollection.resetStateListDrawable(
                            collect_false, collect_false, collect_false, collect_false);
                    ((Button) btnCollection.getObject()).setTextColor(getContext().getResources()
                            .getColor(R.color.black));
                    btnCollection.setText("收藏");
                }
            }
        };
        task.execute(poiInfo);

        // The list is refreshed here and again by the caller's updateDetailList, so data changed
        // before this call is shown either way.
        mDetaillistview.notifyDataChanged();
        updateDetailList();
        setOnMessageListener(new HMIOnMessageListener());
        // Makes this screen the receiver of nearby-search results, which onGetPoiSearchResult
        // turns into a result screen.
        CldPoiNearSearch.getInstance().setPoiSearchListner(this);
        return true;
    }

    /**
     * Reads the id and type name from the intent and, when an id exists, requests the house
     * detail; the result arrives later in onGetResult, not before this method returns.
     */
    private void initDatas() {
        intent = getIntent();
        if (intent != null) {
            poiId = getIntent().getStringExtra("PoiId");
            typeName = getIntent().getStringExtra("Typename");
        }
        // The progress dialog is closed by onGetResult or by initNormalPoi; its cancel callback
        // does nothing, so cancelling leaves the request running.
        CldProgress.showProgress("正在加载房产详情", new CldProgress.CldProgressListener() {

            @Override
            public void onCancel() {

            }
        });
        if (!TextUtils.isEmpty(poiId)) {
            CldKBDevelopAPI.getInstance().getHouseDetail(poiId,
                    new CldKBDevelopAPI.IGetHouseDetails() {

                        @Override
                        public void onGetResult(int status, CldSapKBDevelopParm.CldHouseDetail info) {
                            // A status of 0 with non-null info is the only success path; any other
                            // status or a null info falls back to the extras-only view with a
                            // toast.
                            CldProgress.cancelProgress();
                            if (status == 0 && info != null) {
                                mHouseDetail = info;
                                mode_type = 1;
                                // A non-empty server name goes into mPoiDetail; otherwise
                                // mHouseDetail gets the fixed label "地图上的点" while mPoiDetail keeps
                                // the name taken from the extras.
                                if (!TextUtils.isEmpty(info.getName())) {
                                    mPoiDetail.setName(info.getName());
                                } else {
                                    mHouseDetail.setName("地图上的点");
                                }
                                // A non-empty "poiName" extra always wins over the server name for
                                // the displayed title.
                                poiname = getIntent().getStringExtra("poiName");
                                if (!TextUtils.isEmpty(poiname)) {
                                    mHouseDetail.setName(poiname);
                                }
                                // The "address" extra, read earlier by initNormalPoi, takes
                                // priority over the server address; otherwise only mPoiDetail
                                // receives the server address, since mHouseDetail already holds it
                                // from info.
                                if (!TextUtils.isEmpty(address)) {
                                    mHouseDetail.setAddress(address);
                                    mPoiDetail.setAddr(address);
                                } else {
                                    mPoiDetail.setAddr(info.getAddress());
                                }
                                mPoiDetail.setId(poiId);
                                mPoiDetail.setX(info.getX());
                                mPoiDetail.setY(info.getY());
                                mPoiDetail.setTel(info.getTel());
                                // Rebuilds the controls and list so the new mode_type and the new
                                // sections in mHouseDetail take effect.
                                initControls();
                                updateDetailList();
                            } else {
                                // Failure keeps mode_type 0, so the list shows only the five fixed
                                // groups built from the extras.
                                mode_type = 0;
                                initNormalPoi();
                                CldModeUtils.showToast("获取房产详情失败");
                            }

                        }
                    });
        } else {
            // Without an id no request is made; the screen rebuilds from extras and shows the same
            // failure toast as a failed request.
            mode_type = 0;
            initNormalPoi();
            CldModeUtils.showToast("获取房产详情失败");
        }

    }

    /**
     * 
     * 初始化单个普通poi
     */
    private void initNormalPoi() {
        // Cancels any progress dialog first, because this also runs on the failure paths of
        // initDatas while the loading dialog is open.
        CldProgress.cancelProgress();
        poiname = getIntent().getStringExtra("poiName");
        address = getIntent().getStringExtra("address");
        // Missing coordinate extras default to 0; naviPoix and naviPoiy stay 0 unless both are
        // given, and the click handlers then use the house coordinates instead.
        poix = getIntent().getDoubleExtra("poiX", 0);
        poiY = getIntent().getDoubleExtra("poiY", 0);
        naviPoix = getIntent().getDoubleExtra("naviPoix", 0);
        naviPoiy = getIntent().getDoubleExtra("naviPoiy", 0);
        isFromMap = getIntent().getBooleanExtra("isFrom", false);
        mPoiDetail.setId(poiId);
        mPoiDetail.setName(poiname);
        mPoiDetail.setX((long) poix);
        mPoiDetail.setY((long) poiY);
        mPoiDetail.setAddr(address);
        // Replaces mHouseDetail with a new object holding only name, coordinates and address, so
        // price, phone and image data from an earlier load are dropped.
        mHouseDetail = new CldSapKBDevelopParm.CldHouseDetail();
        mHouseDetail.setName(poiname);
        mHouseDetail.setX((long) poix);
        mHouseDetail.setY((long) poiY);
        mHouseDetail.setAddress(address);
        // Builds the controls and list from this data, then initDatas may rebuild them again after
        // the request returns.
        initControls();
        updateDetailList();
    }

    /**
     * 刷新详情列表
     */
    public void updateDetailList() {
        // Does nothing until initControls has found the list widget.
        if (mDetaillistview != null) {
            // The array length equals the group count the adapter reports, so every row has a
            // mapping entry.
            int count = getListSize();
            int[] groupIndexsMapping = new int[count];
            // These flags are only ever set to true in this class, so once set they stay set for
            // later refreshes of this screen.
            if (mHouseDetail != null && mHouseDetail.getImgLst().size() > 0) {
                hasPhoto = true;
            }
            if (!TextUtils.isEmpty(mHouseDetail.getRentPrice())
                    || !TextUtils.isEmpty(mHouseDetail.getSalePrice())) {
                hasPrice = true;
            }
            if (!TextUtils.isEmpty(mHouseDetail.getTel()) || !TextUtils.isEmpty(mHouseDetail.getSrcName())) {
                hasPhone = true;
            }
            // In mode 1 each optional section takes one row mapped to its own layout group and is
            // followed by a row mapped to group 3. Example with photos and prices but no phone or
            // source: count is 9, and the mapping is 0,1,2,3,4,3,6,3,10.
            if (mode_type == 1) {
                for (int i = 0; i < count; i++) {
                    if (i < LIST_HEAT) {
                        groupIndexsMapping[i] = i;
                    } else if (i >= LIST_HEAT && i < count - 1) {
                        // These conditions mirror the ones in getGroupData, so a row's layout
                        // group and the setLay method that fills it stay in step; an index 4 row
                        // matching none of them keeps its default 0 rather than 3.
                        if (hasPhoto && i == LIST_HEAT) {
                            groupIndexsMapping[i] = 4;
                        } else if ((hasPhoto && hasPrice && i == 6)
                                || (!hasPhoto && hasPrice && i == 4)) {
                            groupIndexsMapping[i] = 6;
                        } else if ((hasPhone && hasPhoto && hasPrice && i == 8)
                                || (hasPhone && !hasPhoto && hasPrice && i == 6)
                                || (hasPhone && hasPhoto && !hasPrice && i == 6)
                                || (hasPhone && !hasPhoto && !hasPrice && i == 4)) {
                            groupIndexsMapping[i] = 8;
                        } else if (i != 4) {
                            groupIndexsMapping[i] = 3;
                        }
                    } else if (i == count - 1) {
                        // The last row always maps to layout group 10, the "more" section.
                        groupIndexsMapping[i] = 10;
                    }
                }
            } else if (mode_type == 0) {
                // Mode 0 maps indices 0 to 3 to themselves and index 4 to group 10; any further
                // entries stay 0 from array initialisation.
                for (int i = 0; i < LIST_HEAT; i++) {
                    groupIndexsMapping[i] = i;
                }
                groupIndexsMapping[LIST_HEAT] = 10;
            }
            // The mapping must be set before the new adapter is attached, since the adapter's rows
            // are laid out through it.
            mDetaillistview.setGroupIndexsMapping(groupIndexsMapping);
            mDetaillistview.setAdapter(new HFDetaillistAdapter());
            mDetaillistview.notifyDataChanged();
            // The image pager is refreshed only when there are images to show.
            if (mHouseDetail != null && mHouseDetail.getImgLst() != null
                    && mHouseDetail.getImgLst().size() > 0) {
                PageControl.notifyDataChanged();
            }
        }
    }

    @Override
    protected boolean onReEnter() {
        // Registers this screen again as the nearby-search listener when the mode is re-entered,
        // as initControls does on setup.
        CldPoiNearSearch.getInstance().setPoiSearchListner(this);
        return super.onReEnter();
    }

    @Override
    protected boolean initLayers() {
        return false;
    }

    /**
     * 详情页标题
     */
    private void setLayLocation1(HFLayerWidget layer) {
        // Fills the title row: the house name and the type name from the "Typename" extra, hiding
        // the type label when that extra is empty.
        if (layer != null) {
            HFLabelWidget lblName = (HFLabelWidget) layer.findWidgetByName("lblPoiName1");
            HFLabelWidget lblArea = (HFLabelWidget) layer.findWidgetByName("lblPoiArea");
            if (mHouseDetail != null && lblName != null && lblArea != null) {
                lblName.setText(mHouseDetail.getName());
            }
            if (!TextUtils.isEmpty(typeName)) {
                lblArea.setText(typeName);
            } else {
                lblArea.setVisible(false);
            }
        }
    }

    /**
     * 详情页地址
     */
    private void setLayPOI(HFLayerWidget layer) {
        // Fills the address row, then builds its second line from the distance to the point and a
        // formatted K-code computed from mHouseDetail's coordinates.
        if (layer != null) {
            lblName = (HFLabelWidget) layer.findWidgetByName("lblPoiName");
            lblArea = (HFLabelWidget) layer.findWidgetByName("lblPoiArea1");
            HFButtonWidget btnGoHere = (HFButtonWidget) CldModeUtils.findWidgetByName(layer,
                    "btnGoHere");
            HFButtonWidget btnRoute = (HFButtonWidget) CldModeUtils.findWidgetByName(layer,
                    "btnRoute");
            HFImageListWidget imgRoute = (HFImageListWidget) CldModeUtils.findWidgetByName(layer,
                    "imgRoute");
            HFImageListWidget imgGoHere = (HFImageListWidget) CldModeUtils.findWidgetByName(layer,
                    "imgGoHere");
            // The "btnRoute" widget gets the GOHERE id, which the click listener sends to
            // goHotelPoi, and "btnGoHere" gets the NAVI id, which plans a route with calRoute.
            CldModeUtils.initLayControl(WIDGET_ID_BTN_GOHERE, layer, "btnRoute", mOnclicklistener);
            CldModeUtils.initLayControl(WIDGET_ID_BTN_NAVI, layer, "btnGoHere", mOnclicklistener);
            CldModeUtils.initLayControl(WIDGET_ID_BTN_MAP, layer, "btnMap", mOnclicklistener);
            if (mHouseDetail != null && lblName != null && lblArea != null) {
                ((TextView) lblName.getObject()).setMaxLines(2);
                ((TextView) lblName.getObject()).setEllipsize(TextUtils.TruncateAt.valueOf("END"));
                // The address is limited to two lines with an ellipsis at the end.
                lblName.setText(mHouseDetail.getAddress());
                CldNvBaseEnv.getHpSysEnv();
                HPDefine.HPWPoint mWPoint = new HPDefine.HPWPoint();
                mWPoint.x = mHouseDetail.getX();
                mWPoint.y = mHouseDetail.getY();
                String txtKCode = CldCoordUtil.cldToKCode(mWPoint);
                // Distance stays empty until the first location fix succeeds; it is measured to
                // poix and poiY from the extras, not to the house coordinates.
                String distance = "";
                // 距离和K码
                if (!CldNaviCtx.isFirstLocSuccess()) {
                    distance = "";
                } else {
                    distance = CldModeUtils.drawingIsCarLogo((long) poix, (long) poiY, false);
                }
                // A nine-character code is split into three groups of three, so "ABCDEFGHI"
                // becomes "k码：ABC DEF GHI"; a code of any other length is shown as is.
                if (!TextUtils.isEmpty(txtKCode) && txtKCode.length() == 9) {
                    txtKCode = "k码：" + txtKCode.subSequence(0, 3) + " "
                            + txtKCode.subSequence(3, 6) + " "
                            + txtKCode.subSequence(6, 9);
                }
                // When both parts exist they share one line separated by three spaces; otherwise
                // only the K-code is shown, even if it is empty.
                if (!TextUtils.isEmpty(txtKCode) && !TextUtils.isEmpty(distance)) {
                    distance += "   " + txtKCode;
                    lblArea.setText(distance);
                } else {
                    lblArea.setText(txtKCode);
                }
                HFBaseWidget[] widgets = {
                        btnGoHere, btnRoute, imgRoute, imgGoHere };
                // The layer is measured first so setMultiLines works with real widget sizes when
                // fitting the label beside the route buttons.
                CldModeUtils.measureView(layer);
                HFModesManager.setMultiLines(lblArea, distance, widgets);
            }
        }
    }

    /**
     * 详情页房屋图文简介
     */
    private void setLayPhoto(HFLayerWidget layer) {
        // Fills the photo row: the thumbnail is stretched to the photo button's height and top,
        // and the first image URL is loaded into it.
        if (layer != null) {
            CldModeUtils.initLayControl(WIDGET_ID_BTN_PHOTO, layer, "btnPhoto", mOnclicklistener);
            HFButtonWidget btnPhoto = (HFButtonWidget) CldModeUtils.findWidgetByName(layer,
                    "btnPhoto");
            HFLabelWidget lblNumber = (HFLabelWidget) CldModeUtils.findWidgetByName(layer,
                    "lblNumber");
            HFLabelWidget lblPhoto = (HFLabelWidget) CldModeUtils.findWidgetByName(layer,
                    "lblPhoto");
            HFImageWidget imgPhoto = (HFImageWidget) CldModeUtils.findWidgetByName(layer, "imgPhoto");
            // The bound is copied, adjusted and set back, so the image covers the same vertical
            // span as the button.
            HFWidgetBound imgPhoto_bound = imgPhoto.getBound();
            imgPhoto_bound.setHeight(btnPhoto.getBound().getHeight());
            imgPhoto_bound.setTop(btnPhoto.getBound().getTop());
            imgPhoto.setBound(imgPhoto_bound);
            ((ImageView) imgPhoto.getObject()).setScaleType(ImageView.ScaleType.FIT_XY);
            // When images exist, the count label reads for example "3张" for three images and the
            // fallback label is hidden; with no images both labels keep their layout text.
            if (mHouseDetail != null && mHouseDetail.getImgLst().size() > 0) {
                String href = mHouseDetail.getImgLst().get(0).getUrl();
                CldHttpClient.loadImageView(href,
                        (ImageView) imgPhoto.getObject(), R.drawable.load_img,
                        R.drawable.no_icon);
                lblNumber.setText(mHouseDetail.getImgLst().size() + "张");
                lblPhoto.setVisible(false);
            }
        }
    }

    /**
     * 详情页房屋价格
     */
    private void setLayPrice(HFLayerWidget layer) {
        // Fills the price row with the average sale and rent prices, using "暂无价格" as the text when
        // a price is empty.
        if (layer != null) {
            HFLabelWidget lblPrice1 = (HFLabelWidget) CldModeUtils.findWidgetByName(layer,
                    "lblPrice1");
            HFLabelWidget lblRental = (HFLabelWidget) CldModeUtils.findWidgetByName(layer,
                    "lblRental");
            HFLabelWidget lblTime = (HFLabelWidget) CldModeUtils.findWidgetByName(layer, "lblTime");
            if (lblPrice1 != null && mHouseDetail != null) {
                if (!TextUtils.isEmpty(mHouseDetail.getSalePrice())) {
                    lblPrice1.setText("平均售价：" + mHouseDetail.getSalePrice());
                } else {
                    lblPrice1.setText("平均售价：暂无价格");
                }
            }
            if (lblRental != null && mHouseDetail != null) {
                if (!TextUtils.isEmpty(mHouseDetail.getRentPrice())) {
                    lblRental.setText("平均租价：" + mHouseDetail.getRentPrice());
                } else {
                    lblRental.setText("平均租价：暂无价格");
                }

            }
            // The publish time label is set only when a time string is present, otherwise its
            // layout text stays.
            if (lblTime != null && mHouseDetail != null && !TextUtils.isEmpty(mHouseDetail.getUpdateTime())) {
                lblTime.setText("发布时间：" + mHouseDetail.getUpdateTime());
            }
        }
    }

    /**
     * 详情页联系房产
     */
    private void setLayPhone(HFLayerWidget layer) {
        // Fills the contact row: one button opens the source website and "btnPhone1" dials; the
        // field keeps that button so CallPhone can show its text in the confirm dialog.
        if (layer != null) {
            CldModeUtils.initLayControl(WIDGET_ID_BTN_MOREPHONE, layer, "btnPhone",
                    mOnclicklistener);
            CldModeUtils.initLayControl(WIDGET_ID_BTN_PHONE, layer, "btnPhone1", mOnclicklistener);

            HFLabelWidget lblWebsite = (HFLabelWidget) CldModeUtils.findWidgetByName(layer,
                    "lblWebsite");
            btnPhone1 = (HFButtonWidget) CldModeUtils.findWidgetByName(
                    layer, "btnPhone1");
            // The website label and phone text are changed only when non-empty, so the layout
            // defaults remain otherwise.
            if (mHouseDetail != null && !TextUtils.isEmpty(mHouseDetail.getSrcName())) {
                lblWebsite.setText("到" + mHouseDetail.getSrcName() + "查看更多");
            }
            if (mHouseDetail != null && !TextUtils.isEmpty(mHouseDetail.getTel())) {
                btnPhone1.setText(mHouseDetail.getTel());
            }

        }
    }

    /**
     * 详情页 更多搜索
     */
    private void setLayMore(HFLayerWidget layer) {
        if (layer != null) {
            // Nearby hot categories become the four category button labels; a clicked button's
            // text is then used as the search keyword.
            List<String> categorys = CldPoiSearchUtil.getNearHotType(2);
            HFButtonWidget btn_category0 = (HFButtonWidget) CldModeUtils.initLayControl(
                    WIDGET_ID_BTN_CATEGORY_0, layer, "btnFacilities1", mOnclicklistener);
            HFButtonWidget btn_category1 = (HFButtonWidget) CldModeUtils.initLayControl(
                    WIDGET_ID_BTN_CATEGORY_1, layer, "btnFacilities2", mOnclicklistener);
            HFButtonWidget btn_category2 = (HFButtonWidget) CldModeUtils.initLayControl(
                    WIDGET_ID_BTN_CATEGORY_2, layer, "btnFacilities3", mOnclicklistener);
            HFButtonWidget btn_category3 = (HFButtonWidget) CldModeUtils.initLayControl(
                    WIDGET_ID_BTN_CATEGORY_3, layer, "btnFacilities4", mOnclicklistener);
            // Entries equal to the empty string leave that button's layout text unchanged.
            if (categorys != null && categorys.size() > 0) {
                if (btn_category0 != null) {
                    if (!"".equals(categorys.get(0))) {
                        btn_category0.setText(categorys.get(0));
                    }
                }
                if (btn_category1 != null) {
                    if (!"".equals(categorys.get(1))) {
                        btn_category1.setText(categorys.get(1));
                    }
                }
                if (btn_category2 != null) {
                    if (!"".equals(categorys.get(2))) {
                        btn_category2.setText(categorys.get(2));
                    }
                }
                if (btn_category3 != null) {
                    if (!"".equals(categorys.get(3))) {
                        btn_category3.setText(categorys.get(3));
                    }
                }
            }
            // The "more" button hands mHouseDetail to createHouseMore when clicked.
            CldModeUtils.initLayControl(WIDGET_ID_BTN_CATEGORY_MORE, layer,
                    "btnMore", mOnclicklistener);
        }
    }

    /**
     * 处理组合图集
     */
    private void setHouseGroupImg() {
        // Opens the full-screen gallery layer over the detail list, or shows a toast when there
        // are no images.
        List<CldSapKBDevelopParm.CldBDImg> mImgs = mHouseDetail == null ? null : mHouseDetail.getImgLst();
        if (mImgs != null && mImgs.size() > 0) {
            PageControl.notifyDataChanged();
            // Page changes keep the "current" and "/total" labels in step with the pager.
            PageControl.getViewPager().setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    // Pages are zero-based but the label is one-based: selecting position 0 of 5
                    // images shows "1" and "/5".
                    int currentIndex = position + 1;
                    int allImages = mHouseDetail.getImgLst().size();
                    if (lblDetails_Page_ImageCount != null
                            && lblDetails_Page_ImageCount_1 != null) {
                        lblDetails_Page_ImageCount.setText("" + currentIndex);
                        lblDetails_Page_ImageCount_1.setText("/" + allImages);
                    }

                }

                @Override
                public void onPageScrolled(int position, float positionOffset,
                        int positionOffsetPixels) {
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
            if (layImg != null) {
                if (lblDetails_Page_ImageCount != null && lblDetails_Page_ImageCount_1 != null) {
                    layImg.setVisible(true);
                    lblDetails_Page_ImageCount.setVisible(true);
                    lblDetails_Page_ImageCount_1.setVisible(true);
                    // The current-page label is seeded with "1" only when still empty, so
                    // reopening the gallery keeps the last shown page number.
                    if ("".equals(lblDetails_Page_ImageCount.getText().toString())) {
                        lblDetails_Page_ImageCount.setText("1");
                    }
                    lblDetails_Page_ImageCount_1.setText("/" + mHouseDetail.getImgLst().size());
                }
            }
        } else {
            CldHotelDetailUtil.showToast("无可查看图片");
        }
    }

    /**
     * Supplies the gallery pages: one page per image URL in mHouseDetail, each loaded into the
     * page layer's "imgPage1" widget.
     */
    class PagerAdapter implements HFViewPagerWidget.HFViewPagerAdapterWidget {

        @Override
        public int getCount() {
            // Returns 0 when there is no detail or its image list is null or empty, otherwise the
            // image count.
            return mHouseDetail == null ? 0
                    : (mHouseDetail.getImgLst() != null && mHouseDetail.getImgLst()
                            .size() > 0 ? mHouseDetail.getImgLst()
                            .size() : 0);
        }

        @Override
        public Object instantiateItem(View view, int position) {
            HFLayerWidget layer = (HFLayerWidget) view;
            HFImageWidget imgPage = (HFImageWidget) layer.findWidgetByName("imgPage1");
            if (mHouseDetail != null && mHouseDetail.getImgLst() != null
                    && mHouseDetail.getImgLst().size() > 0) {
                // The position indexes the same image list that getCount measured.
                String href = mHouseDetail.getImgLst().get(position).getUrl();
                CldHttpClient.loadImageView(href,
                        (ImageView) imgPage.getObject(), R.drawable.load_img,
                        R.drawable.no_icon);
            }
            return layer;
        }
    }

    /**
     * Fills each detail list row from the current mode_type and section flags; rows have no
     * children, so every row is a group.
     */
    private class HFDetaillistAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {
        @Override
        public int getGroupCount() {
            return getListSize();
        }

        @Override
        public int getChildCount(int groupIndex) {
            return 0;
        }

        @Override
        public View getGroupData(int groupIndex, View listItem) {
            CldLog.p(TAG + "groupIndex---" + groupIndex);
            HFLayerWidget layer = (HFLayerWidget) listItem;
            // In mode 1, group 0 is the title and group 2 the address; the photo, price and phone
            // rows follow the same flag rules as the mapping in updateDetailList, so their
            // positions shift when a section is absent.
            if (mode_type == 1) {
                if (groupIndex == 0) {
                    setLayLocation1(layer);
                } else if (groupIndex == 2) {
                    setLayPOI(layer);
                } else if (hasPhoto && groupIndex == 4) {
                    setLayPhoto(layer);
                } else if ((hasPhoto && hasPrice && groupIndex == 6)
                        || (!hasPhoto && hasPrice && groupIndex == 4)) {
                    setLayPrice(layer);
                } else if ((hasPhone && hasPhoto && hasPrice && groupIndex == 8)
                        || (hasPhone && !hasPhoto && hasPrice && groupIndex == 6)
                        || (hasPhone && hasPhoto && !hasPrice && groupIndex == 6)
                        || (hasPhone && !hasPhoto && !hasPrice && groupIndex == 4)) {
                    setLayPhone(layer);
                } else if (groupIndex == getListSize() - 1) {
                    // The last group holds the "more" section; groups not matched above, such as 1
                    // and 3, are returned without changes.
                    setLayMore(layer);
                }
            } else if (mode_type == 0) {
                // In mode 0 only the title, address and "more" rows at indices 0, 2 and 4 are
                // filled.
                if (groupIndex == 0) {
                    setLayLocation1(layer);
                } else if (groupIndex == 2) {
                    setLayPOI(layer);
                } else if (groupIndex == 4) {
                    setLayMore(layer);
                }
            }
            return listItem;
        }

        @Override
        public View getChildData(int groupIndex, int childIndex, View listItem) {
            return null;
        }

    }

    /**
     * Counts 5 base rows plus 2 for each present section: images, any price, and any phone or
     * source name. Example: images and a phone but no price gives 5 + 2 + 2 = 9.
     */
    private int getListSize() {
        int listsize = LIST_COUNT;
        if (mHouseDetail != null && mHouseDetail.getImgLst().size() > 0) {
            listsize += 2;
        }
        if (!TextUtils.isEmpty(mHouseDetail.getRentPrice())
                || !TextUtils.isEmpty(mHouseDetail.getSalePrice())) {
            listsize += 2;
        }
        if (!TextUtils.isEmpty(mHouseDetail.getTel()) || !TextUtils.isEmpty(mHouseDetail.getSrcName())) {
            listsize += 2;
        }
        return listsize;
    }

    /**
     * Handles route-planning progress messages posted to this mode after a route request from the
     * navi button.
     */
    protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {
        @Override
        public void OnHandleMessage(Context context, Message msg) {
            switch (msg.what) {
            case CldModeUtils.CLDMessageId.MSG_ID_ROUTE_PLAN_START:
                // Cancelling the start toast's progress cancels the route planning itself.
                CldUiRouteUtil.showCalStartToast(new CldProgress.CldProgressListener() {

                    @Override
                    public void onCancel() {
                        CldDriveRouteUtil.cancleRoutePlan();
                    }
                });
                break;
            case CldModeUtils.CLDMessageId.MSG_ID_ROUTE_PLAN_SUCCESS:
                // On success the progress is closed and stored search results are cleared before
                // the navigation mode opens.
                CldProgress.cancelProgress();
                CldSearchResultUtil.clearSearchResultData();
                CldModeUtils.enterNaviGationMode(1);
                break;
            case CldModeUtils.CLDMessageId.MSG_ID_ROUTE_PLAN_FAIL:
                CldUiRouteUtil.showCalFailToast(getContext(), msg);
                break;
            default:
                break;
            }
        }
    }

    /**
     * 拨打电话
     */
    private void CallPhone() {
        // Takes the number from mPoiDetail when it is non-null; otherwise the field keeps its
        // placeholder or a number from an earlier call.
        if (mPoiDetail != null) {
            if (mPoiDetail.getTel() != null) {
                phone = mPoiDetail.getTel();
            }
        }
        // An empty number or the "暂无号码" placeholder is shown as a toast instead of dialling.
        if (TextUtils.isEmpty(phone) || phone.equals("暂无号码")) {
            CldHotelDetailUtil.showToast(phone);
        } else {
            // A SIM card must be ready; the confirm dialog shows the phone button's text and dials
            // the stored number only on confirm.
            if (CldPhoneManager.isSimReady()) {
                CldPromptDialog.createPromptDialog(getContext(), "",
                        btnPhone1.getText(), "呼叫", "取消",
                        new CldPromptDialog.PromptDialogListener() {

                            @Override
                            public void onSure() {
                                CldPhoneCall.makePhoneCalls(
                                        HFModesManager.getContext(), phone);
                            }

                            @Override
                            public void onCancel() {
                            }
                        });
            } else {
                CldHotelDetailUtil.showToast("无sim卡");
            }
        }
    }

    /**
     * Dispatches every bound widget click by id; most actions also log a statistics event, but
     * only while CldNvStatistics.mbSearch is set.
     */
    protected class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
        @Override
        public void onClick(HFBaseWidget widget) {
            switch (widget.getId()) {
            case WIDGET_ID_BTN_LEFT:
                HFModesManager.returnMode();
                break;
            case WIGET_ID_BTN_RIGHT:
                HFModesManager.returnToMode("A");
                break;
            case WIDGET_ID_BTN_SHARE:
                CldHotelDetailUtil.shareHotelDetail(mPoiDetail);
                if (CldNvStatistics.mbSearch) {
                    CldNvStatistics.onEvent("eSearchPOI_Event", "eSearchPOI_ShareValue");
                    CldNvStatistics.POISearch(poiId, 16);
                }
                break;
            case WIDGET_ID_BTN_COLLECTION:
                // The helper receives the icon and button so it can update the collect state it
                // changes.
                CldHotelDetailUtil.collectHotelPoi(mPoiDetail, imgCollection,
                        btnCollection);
                break;
            case WIDGET_ID_BTN_CATEGORY_0:
            case WIDGET_ID_BTN_CATEGORY_1:
            case WIDGET_ID_BTN_CATEGORY_2:
            case WIDGET_ID_BTN_CATEGORY_3:
                // The clicked button's text becomes the keyword, stored in seatchKey so
                // onGetPoiSearchResult can label the results.
                String key = ((HFButtonWidget) widget).getText().toString();
                seatchKey = key;
                CldHotelDetailUtil.searchHouseNear(mHouseDetail, key, 0);
                if (CldNvStatistics.mbSearch) {
                    CldNvStatistics.POISearch(poiId, 15);
                }
                break;
            case WIDGET_ID_BTN_CATEGORY_MORE:
                CldHotelDetailUtil.createHouseMore(mHouseDetail);
                if (CldNvStatistics.mbSearch) {
                    CldNvStatistics.POISearch(poiId, 15);
                }
                break;
            case WIDGET_ID_BTN_GOHERE:
                // When both navi coordinates are non-zero they overwrite mHouseDetail's
                // coordinates before goHotelPoi, and that change stays for later actions.
                if (naviPoix != 0 && naviPoiy != 0) {
                    mHouseDetail.setX((int) naviPoix);
                    mHouseDetail.setY((int) naviPoiy);
                }
                CldHotelDetailUtil.goHotelPoi(mHouseDetail);
                if (CldNvStatistics.mbSearch) {
                    CldNvStatistics.onEvent("eGoHere_Event",
                            "eGoHere_DetailValue");
                    CldNvStatistics.POISearch(poiId, 13);
                }
                break;
            case WIDGET_ID_BTN_ERROR:
                CldFeedbackUtils.createFeedback_POIDetails(CldModeUtils.poispec);
                if (CldNvStatistics.mbSearch) {
                    CldNvStatistics.POISearch(poiId, 18);
                }
                break;
            case WIDGET_ID_BTN_NEW:
                CldFeedbackUtils.createFeedback_AddNew(CldModeUtils.poispec);
                break;
            case WIDGET_ID_BTN_NAVI:// 导航按钮
                // The route target uses the navi coordinates only when both are non-zero,
                // otherwise the house coordinates; the result arrives through
                // HMIOnMessageListener.
                String mpoiName = mHouseDetail.getName();
                HPRoutePlanAPI.HPRPPosition mDestination = new HPRoutePlanAPI.HPRPPosition();
                mDestination.uiName = mpoiName;
                HPDefine.HPWPoint mHPWPoint = new HPDefine.HPWPoint();
                if (naviPoix != 0 && naviPoiy != 0) {
                    mHPWPoint.x = (long) naviPoix;
                    mHPWPoint.y = (long) naviPoiy;
                } else {
                    mHPWPoint.x = mHouseDetail.getX();
                    mHPWPoint.y = mHouseDetail.getY();
                }
                mDestination.setPoint(mHPWPoint);
                CldDriveRouteUtil.calRoute(mDestination);
                if (CldNvStatistics.mbSearch) {
                    CldNvStatistics.POISearch(poiId, 14);
                }
                break;
            case WIDGET_ID_BTN_MAP:// 地图
                // When the screen was not opened from the map, a map mode is created for this
                // detail; otherwise returning to the previous mode shows the map.
                if (!isFromMap) {
                    Intent intent = new Intent();
                    intent.setClass(getContext(), CldModeB4.class);
                    intent.putExtra("searchType", 4);
                    intent.putExtra("isDetail", true);
                    HFModesManager.createMode(intent);
                } else {
                    HFModesManager.returnMode();
                }
                if (CldNvStatistics.mbSearch) {
                    CldNvStatistics.POISearch(poiId, 12);
                }
                break;
            case WIDGET_ID_BTN_PHOTO:// 图文简介
                setHouseGroupImg();
                break;
            case WIDGET_ID_BTN_MOREPHONE:
                // Opens the source website using the link and source name from mHouseDetail.
                CldModeUtils.enterCldModeWebBrowse(getContext(), mHouseDetail.getLink(), mHouseDetail.getSrcName());
                break;
            case WIDGET_ID_BTN_PHONE:
                CallPhone();
                if (CldNvStatistics.mbSearch) {
                    CldNvStatistics.onEvent("eSearchPOI_Event", "eSearchPOI_TelValue");
                }
                break;
            default:
                break;
            }
        }
    }

    /**
     * 房产详情页数据
     */
    private CldSapKBDevelopParm.CldHouseDetail mHouseDetail;
    /**
     * Keyword of the last category search, read when the search result arrives.
     */
    private String seatchKey = "";
    /**
     * 0 while only intent extras are shown, 1 after a successful house-detail request.
     */
    private int mode_type = 0;
    private String poiname = "";
    private String address = "";
    /**
     * Coordinates from the "poiX" and "poiY" extras; they also serve as the distance target in
     * setLayPOI.
     */
    private double poix = 0;
    private double poiY = 0;
    /**
     * Optional navigation coordinates from the extras; 0 on either one means they are not used.
     */
    private double naviPoix = 0;
    private double naviPoiy =0;
    /**
     * Number dialled by CallPhone; the placeholder text makes it show a toast instead.
     */
    private String phone = "暂无号码";
    /**
     * Section flags set by updateDetailList and read by the list adapter; they must agree with
     * getListSize for the right rows to be filled.
     */
    boolean hasPhoto = false;
    boolean hasPrice = false;
    boolean hasPhone = false;

    @Override
    public void onGetPoiSearchResult(int errorCode, CldSearchResult result) {
        CldProgress.cancelProgress();
        List<CldSearchSpec.CldPoiInfo> list = null;
        // Success needs error code 0 and a non-null result; an empty list shows a "no results"
        // toast instead.
        if (errorCode == 0 && result != null) {
            CldLog.p("arg0.getPoisList().size() =" + result.pois.size());
            list = result.pois;
            if (list.size() > 0) {
                CldHotelDetailUtil.createSearchResult(getContext(), seatchKey, list);
            } else {
                CldHotelDetailUtil.showToast("没有搜索到结果");
            }
        } else {
            // Any error or null result is reported as a network problem.
            Toast.makeText(getContext(),
                    getResources().getString(R.string.common_network_abnormal),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 是否为地图上点击进入
     */
    private boolean isFromMap = false;

    @Override
    protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument event) {
        // Consumes the back key only for the event type and subtype values tested here and returns
        // to the previous mode; all other events return false.
        if (event.eventType == 1) {
            HPWidgetEvent.HPWidgetKeyArgument keyEvent = event.getKeyEventArgs();
            if (keyEvent.keyCode == KeyEvent.KEYCODE_BACK
                    && event.eventSubtype == 2) {
                HFModesManager.returnMode();
                return true;
            }
        }
        return false;
    }
}
