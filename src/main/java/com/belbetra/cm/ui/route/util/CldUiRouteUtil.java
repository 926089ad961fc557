/*
 * Static helpers for the route-planning screens: they check the start, destination and
 * pass-through buttons, switch between drive, bus and walk planning modes, build the home-page
 * header of common addresses, fill the POI name and address views, and show progress or failure
 * feedback after a route calculation. Moving between modes goes through HFModesManager with
 * Intents whose target class depends on screen orientation, project type and route type.
 * jumpHomePage and its variants write the chosen points into CldRouteCacheUtil and record the
 * current mode name in the static mModeName, which dealClickBack later reads to return there.
 * State shared across calls includes the selected transfer segment, the cached POI name and
 * address views, and the isUseParam and isLastLimit flags. Bus route text goes through
 * formatSpanString, which replaces colon-delimited face-map keys with inline images scaled to the
 * text size.
 */
package com.belbetra.cm.ui.route.util;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFDynamicDrawable;
import cnv.hf.widgets.HFImageListWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModeWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.frame.CldNaviCtx;
import com.belbetra.cm.misc.statistics.CldNvStatistics;
import com.belbetra.cm.ui.navi.mode.CldModeA6;
import com.belbetra.cm.ui.navi.util.CldLocationUtil;
import com.belbetra.cm.ui.navi.util.CldNRPreUtil;
import com.belbetra.cm.ui.route.mode.CldModeF38;
import com.belbetra.cm.ui.route.mode.CldModeR1;
import com.belbetra.cm.ui.route.mode.CldModeR2;
import com.belbetra.cm.ui.route.mode.CldModeR3;
import com.belbetra.cm.ui.route.mode.CldModeR5;
import com.belbetra.cm.ui.route.mode.CldModeS62;
import com.belbetra.cm.ui.search.util.CldPoiSearchUtil;
import com.belbetra.cm.ui.view.CustomTextView;
import com.belbetra.cm.util.CenterImageSpan;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.ToastDialog;
import com.belbetra.cm.util.callnavi.CldCallNaviUtil;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.route.CldBusRouteUtil;
import com.belbetra.cm.util.route.CldDriveRouteUtil;
import com.belbetra.cm.util.route.CldRouteCacheUtil;
import com.belbetra.cm.util.route.CldRouteUtil;
import com.belbetra.cm.util.route.CldWalkRouteUtil;
import com.belbetra.cm.util.setting.CldComAddressUtil;
import com.belbetra.db.utils.CldDbUtils;
import com.belbetra.device.CldPhoneNet;
import com.belbetra.log.CldLog;
import com.belbetra.mapapi.favorites.FavoritePoiInfo;
import com.belbetra.mapapi.search.app.model.CldSearchSpec;
import com.belbetra.mapapi.search.busline.OptionPath;
import com.belbetra.mapapi.search.busline.TransferPlan;
import com.belbetra.mapapi.search.busline.TransferSegment;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.h.R;
import com.belbetra.nv.route.CldBusLine;
import com.belbetra.nv.route.CldRoute;
import com.belbetra.nv.setting.CldNvSetting;
import com.belbetra.nv.util.CldNaviUtil;
import com.belbetra.ols.module.search.parse.ProtSpec;
import com.belbetra.setting.CldSetting;

import hmi.packages.HPDefine;
import hmi.packages.HPRoutePlanAPI;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds only static members, so every caller shares the same flags, cached views and selected
 * segment.
 */
public class CldUiRouteUtil {

    /**
     * Integer tags that tell a route listing (1) apart from a navigation listing (2).
     */
    public class OPERATION {
        /**
         * 列表路线
         */
        public final static int LISTROUTE = 1;
        /**
         * 列表导航
         */
        public final static int LISTNAVI = 2;
    }

    /**
     * Flag with public access and also a getter and setter; it starts as true.
     */
    public static boolean isUseParam = true;
    
    /**
     * Name of the mode that was current when a jumpHomePage variant last ran. dealClickBack
     * returns to this mode, or to the home mode "A" (portrait) or "A0" (landscape) when it is
     * empty.
     */
    public static String mModeName = "";
    
    /**
     * 当前换乘方案
     */
    public static TransferSegment mCldChangeSegment = null;
    /**
     * Name view for addPoiLayer, inflated on first use and then kept for every later call.
     */
    private static View name_view = null;
    /**
     * Address view for addPoiLayer, inflated on first use and kept in the same way as name_view.
     */
    private static View adress_view = null;
    /**
     * Matches the shortest run of non-whitespace characters between two colons. group(0) keeps
     * both colons, so a face-map key is looked up with its colons included.
     */
    private static final Pattern EMOTION_URL = Pattern.compile("\\:(\\S+?)\\:");
    /**
     * Text size field with public access, starting at zero.
     */
    public static float textSize = 0.0f;


    /**
     * Returns the shared isUseParam flag.
     */
    public static boolean isUseParam() {
        return isUseParam;
    }


    /**
     * Overwrites the shared flag for every later reader, because the field is static.
     */
    public static void setUseParam(boolean isUseParam) {
        CldUiRouteUtil.isUseParam = isUseParam;
    }

    /**
     * 是否最后一次收费,默认false
     */
    public static boolean isLastLimit = false;

    /**
     * Read by showCalFailToast: once this is true, a restricted-route error shows a toast instead
     * of calling the limit-drive listener again.
     */
    public static boolean isLastLimit() {
        return isLastLimit;
    }


    /**
     * Sets the flag that controls whether showCalFailToast calls onLimitDrive or shows the error
     * text.
     */
    public static void setLastLimit(boolean isLastLimit) {
        CldUiRouteUtil.isLastLimit = isLastLimit;
    }

    /**
     * 获取选中的公交换乘方案 .
     * 
     * @return
     */
    public static TransferSegment getmCldChangeSegment() {
        // Returns whatever setmCldChangeSegment last stored, or null if it was never set.
        return mCldChangeSegment;
    }


    /**
     * 设置选中的公交换乘方案 .
     * 
     * @param mCldChangeSegment
     *            选中的公交换乘方案
     */
    public static void setmCldChangeSegment(TransferSegment mCldChangeSegment) {
        // Stores the segment in the static field, so it replaces any earlier selection for all
        // callers.
        CldUiRouteUtil.mCldChangeSegment = mCldChangeSegment;
    }

    /**
     * Neither the context nor the layout is used; the only effect is the call to
     * CldBusRouteUtil.getSelectBusLine, and its result is discarded.
     */
    public static void addSelectLineItem(Context mContext,
            FixGridLayout mLayout) {
        CldBusRouteUtil.getSelectBusLine();
    }

    /**
     * 设置公交路线展示中路况三态显示.
     */
    @SuppressWarnings("ConstantConditions")
    public static void setSelectBusListTriState(
            Object route_is_available) {
        // Looks up the currently selected bus plan and passes it on together with the target
        // widget.
        TransferPlan mCldPtsChangeScheme = CldBusRouteUtil
                .getSelectBusLine();
        setBusListTriState(mCldPtsChangeScheme, route_is_available);
    }

    /**
     * 设置公交路线条目路况描述
     * 
     * @param mCldPtsChangeScheme
     * @param route_is_available
     */
    @SuppressWarnings("ConstantConditions")
    public static void setBusListTriState(TransferPlan mCldPtsChangeScheme,
            Object route_is_available) {
        // Null and objects that are neither a TextView nor an HFLabelWidget are left untouched.
        // Both widget kinds get the same fixed text 畅通, whatever plan is passed.
        if (route_is_available != null) {
            if (route_is_available instanceof TextView) {
                ((TextView) route_is_available).setText("畅通");
            } else if (route_is_available instanceof HFLabelWidget) {
                ((HFLabelWidget) route_is_available).setText("畅通");
            }
        }
    }

    /**
     * 添加路线详情，纯文字排布，跟tag有关
     * 
     * @param mLayout
     * @param mList
     */
    public static void addRouteInfoItem(Context mContext,
            TextView mLayout, List<TransferSegment> mList) {
        // strList is created here but never filled.
        List<String> strList = new ArrayList<String>();
        // 取出表情key数据
        Set<String> keySet = CldNaviCtx.getFaceMap().keySet();
        // Copies the face-map keys into a list so they can be picked by index. The picks follow
        // the key set's iteration order: index 0 marks type 1 segments, index 1 marks type 2
        // segments, and index 2 is the separator. At least three keys are needed as soon as the
        // list has two segments.
        List<String> mFaceMapKeys = new ArrayList<String>();
        mFaceMapKeys.addAll(keySet);

        // Builds one string with the segments in order. Example with two segments of types 1 and
        // 2: key0 + " " + names1 + " " + key2 + " " + key1 + " " + names2. formatSpanString later
        // turns the keys into images.
        StringBuilder mBuilder = new StringBuilder();
        // An empty list produces an empty string, and the TextView is still set.
        for (int i = 0; i < mList.size(); i++) {
            if (i != 0) {
                // The separator key, with a space on each side, goes before every segment except
                // the first.
                mBuilder.append(" " + mFaceMapKeys.get(2) + " ");
            }
            TransferSegment mCldChangeSegment = mList.get(i);
            // A segment type other than 1 or 2 gets no marker key, only its path names.
            if (mCldChangeSegment.type == 1) {
                mBuilder.append(mFaceMapKeys.get(0) + " ");
            } else if (mCldChangeSegment.type == 2) {
                mBuilder.append(mFaceMapKeys.get(1) + " ");

            }
            mBuilder.append(CldBusRouteUtil
                    .getPathNames(mCldChangeSegment).trim());
        }

        // The base size of 30 is scaled for the screen, and the same value is used as the pixel
        // size of each inline face image.
        int mTextSize = CldModeUtils.getScaleTextSize(30);
        mLayout.setText(formatSpanString(CldNaviCtx.getAppContext(),
                mBuilder.toString(), mTextSize));
    }

    /**
     * 判断起点或终点是否为空
     * 
     * @param pobMode
     * @return
     */
    public static boolean isPlanedEmpty(HFModeWidget pobMode,
            boolean isShowPass, boolean isClickSearch) {
        // Returns true when the start or destination is still blank or still shows its placeholder
        // tip. It also enables or disables the btnRight search button to match.
        boolean isEmpty = false;
        // Returns false without touching any widget when the mode or its context is missing.
        if (pobMode == null || pobMode.getContext() == null)
            return isEmpty;
        // Assumes the mode contains btnRight, btnOrigin and btnDestination. A missing widget would
        // fail in the cast or in the getText chain.
        HFButtonWidget mSearch = (HFButtonWidget) CldModeUtils
        .findWidgetByName(pobMode, "btnRight");
        // The start counts as empty when its text is blank or equals the
        // mode_m1_label_tips_started placeholder. The destination is checked against
        // mode_m1_label_tips_destination in the same way.
        String startedTxt = ((HFButtonWidget) CldModeUtils.findWidgetByName(
                pobMode, "btnOrigin")).getText().toString();
        if (TextUtils.isEmpty(startedTxt)
                || startedTxt.equals(pobMode.getContext()
                        .getResources()
                        .getString(R.string.mode_m1_label_tips_started))) {
            isEmpty = true;
            mSearch.setEnabled(false);
        } else {
            String detinationTxt = ((HFButtonWidget) CldModeUtils
                    .findWidgetByName(pobMode, "btnDestination")).getText()
                    .toString();
            if (TextUtils.isEmpty(detinationTxt)
                    || detinationTxt.equals(pobMode
                            .getContext()
                            .getResources()
                            .getString(
                                    R.string.mode_m1_label_tips_destination))) {
                isEmpty = true;
                mSearch.setEnabled(false);

            } else {
                // The pass-through button btnThrough is checked only when isShowPass is true and
                // both start and destination are filled.
                if (isShowPass) {
                    String passedTxt = ((HFButtonWidget) CldModeUtils
                            .findWidgetByName(pobMode, "btnThrough"))
                            .getText().toString();
                    if (TextUtils.isEmpty(passedTxt)
                            || passedTxt.equals(pobMode
                                    .getContext()
                                    .getResources()
                                    .getString(
                                            R.string.mode_m1_label_tips_passed))) {
                        // An empty pass point makes the result true only when the call does not
                        // come from a search click. For example, isShowPass=true with an empty
                        // pass text returns true when isClickSearch is false and false when it is
                        // true. In both cases the search button is enabled below.
                        isEmpty = !isClickSearch;
                    }
                }
                // Search is enabled whenever start and destination are both set, whatever the
                // result of the pass-point check.
                mSearch.setEnabled(true);
            }
        }
        return isEmpty;
    }

    /**
     * 判断起点或终点是否为空
     * 
     * @param pobMode
     * @return
     */
    public static boolean isPlanedEmpty(HFModeWidget pobMode) {
        // Same start and destination check as the three-argument overload, but without the null
        // guard on the mode and without looking at the pass point.
        boolean isEmpty = false;
        HFButtonWidget mSearch = (HFButtonWidget) CldModeUtils
                .findWidgetByName(pobMode, "btnRight");
        String startedTxt = ((HFButtonWidget) CldModeUtils.findWidgetByName(
                pobMode, "btnOrigin")).getText().toString();
        if (TextUtils.isEmpty(startedTxt)
                || startedTxt.equals(pobMode.getContext()
                        .getResources()
                        .getString(R.string.mode_m1_label_tips_started))) {
            isEmpty = true;
            mSearch.setEnabled(false);
        } else {
            String detinationTxt = ((HFButtonWidget) CldModeUtils
                    .findWidgetByName(pobMode, "btnDestination")).getText()
                    .toString();
            if (TextUtils.isEmpty(detinationTxt)
                    || detinationTxt.equals(pobMode
                            .getContext()
                            .getResources()
                            .getString(
                                    R.string.mode_m1_label_tips_destination))) {
                isEmpty = true;
                mSearch.setEnabled(false);

            } else {
                mSearch.setEnabled(true);
            }
        }
        return isEmpty;
    }

    /**
     * 地面规划跳转到结果
     * 
     * @param type
     *            0.自驾，1.公交，2.步行
     */
    public static void changeResultMode(HFModeWidget pobMode, int type) {
        // Type 0 opens the mode class registered as "A2", type 1 opens CldModeS62 and type 2 opens
        // CldModeA6. Any other type reaches createMode with no target class set.
        Intent result_mode = new Intent();
        // Type 0 looks up the class by the name "A2" through CldNaviCtx instead of referring to
        // the class directly.
        if (type == 0) {
            result_mode.setClass(pobMode.getContext(),
                    CldNaviCtx.getClass("A2"));
        } else if (type == 1) {
            // With no bus lines found, the no-line toast is shown and no mode is created.
            if (CldBusRouteUtil.getAllBusLine().size() == 0) {
                ToastDialog.showToast(pobMode.getContext(),
                        pobMode.getContext().getResources()
                                .getString(R.string.routeplan_no_line));
                return;

            }
            result_mode.setClass(pobMode.getContext(), CldModeS62.class);
        } else if (type == 2) {
            result_mode.setClass(pobMode.getContext(), CldModeA6.class);
        }
        // The second argument to createMode is 0 for every type.
        HFModesManager.createMode(result_mode, 0);
    }

    /**
     * 地面规划
     * 
     * @param type
     *            0.自驾，1.公交，2.步行
     */
    public static void changeRoutePlanMode(HFModeWidget pobMode, int type) {
        // Type 0 picks R1 in portrait and R5 in landscape. Type 1 picks R2 and type 2 picks R3,
        // each passed to createMode along with its name.
        Intent change_mode = new Intent();
        // This local shadows the static mModeName, so this method leaves the back-navigation
        // target unchanged.
        String mModeName = "";
        if (type == 0) {
            if (CldModeUtils.isPortraitScreen()) {
                change_mode.setClass(pobMode.getContext(), CldModeR1.class);
                mModeName = "R1";
            } else {
                change_mode.setClass(pobMode.getContext(), CldModeR5.class);
                mModeName = "R5";
            }

        } else if (type == 1) {
            change_mode.setClass(pobMode.getContext(), CldModeR2.class);
            mModeName = "R2";
        } else if (type == 2) {
            change_mode.setClass(pobMode.getContext(), CldModeR3.class);
            mModeName = "R3";
        }

        // An unknown type passes an Intent with no class and an empty name.
        HFModesManager.createMode(change_mode, 0, mModeName);
    }

    /**
     * 切换自驾、公交、步行按钮图标变化
     */
    public static void changeStatusBarDrawable(HFModeWidget pobMode, int type) {
        HFButtonWidget mDriveWidget = (HFButtonWidget) CldModeUtils
                .findWidgetByName(pobMode, "btnDrive"); // 自驾
        HFButtonWidget mBusWidget = (HFButtonWidget) CldModeUtils
                .findWidgetByName(pobMode, "btnBus"); // 公交
        HFButtonWidget mWalkWidget = (HFButtonWidget) CldModeUtils
                .findWidgetByName(pobMode, "btnWalk"); // 步行
        // Only sets the chosen button as selected. It never clears the other two, so the caller
        // must start from a state where none is selected.
        switch (type) {
        case 0:
            mDriveWidget.setSelected(true);
            break;
        case 1:
            mBusWidget.setSelected(true);
            break;
        case 2:
            mWalkWidget.setSelected(true);
            break;

        default:
            break;
        }

    }

    /**
     * 刷新起点，经过点，终点展示
     * 
     * @param mReources
     * @param mButton
     * @param mImgList
     * @param mPoint
     */
    public static void refreshImgAndText(Resources mReources,
            HFButtonWidget mButton, HFImageListWidget mImgList,
            HPRoutePlanAPI.HPRPPosition mPoint, int type) {
        // The unset-point drawable differs for type 3; all other types use the same one. A single
        // drawable is given for all four states, so the icon looks the same whether pressed or
        // not.
        HFDynamicDrawable pass_no = null; // 灰色
        // The numbers 43930, 43920, 43921 and 43910 are drawable ids in the HF widget image list.
        if (type == 3) {
            pass_no = new HFDynamicDrawable(mImgList, 43930, false, null); // 灰色
        } else {
            pass_no = new HFDynamicDrawable(mImgList, 43920, false, null); // 灰色
        }
        HFDynamicDrawable pass_yes = new HFDynamicDrawable(mImgList, 43921,
                false, null);
        HFDynamicDrawable pass_myloc = new HFDynamicDrawable(mImgList, 43910,
                false, null); // 我的位置
        // An invalid point turns the label gray and shows the unset icon. A valid point turns the
        // label black and shows either the my-location icon or the set-point icon.
        if (!CldRouteUtil.checkPointIsValid(mPoint)) {
            // 点无效
            ((TextView) mButton.getObject()).setTextColor(mReources
                    .getColor(R.color.route_color_gray));
            mImgList.resetStateListDrawable(pass_no, pass_no, pass_no, pass_no);
        } else {
            ((TextView) mButton.getObject()).setTextColor(mReources
                    .getColor(R.color.route_color_black));
            // Only the exact text 我的位置 in uiName selects the my-location icon.
            if ("我的位置".equals(mPoint.uiName)) {
                mImgList.resetStateListDrawable(pass_myloc, pass_myloc,
                        pass_myloc, pass_myloc);
            } else {
                mImgList.resetStateListDrawable(pass_yes, pass_yes, pass_yes,
                        pass_yes);

            }
        }

    }

    /**
     * 刷新首页中常用地址
     * 
     * @param routeType
     *            导航类型，自驾、公交、步行
     * @return
     */
    @SuppressWarnings("ResultOfMethodCallIgnored")
    public static int addItemToLayout(int routeType, LinearLayout common_adress_layout) {
        // The text size of 28 is used both for the width estimate of each label and for the fixed
        // spacing added after each item.
        int mTextSize = 28;
        int mImageSize = 34;
        List<FavoritePoiInfo> mlist = CldComAddressUtil
                .getComAddressList();
        int allNeedWidth = 0;
        int mImageWidth = CldModeUtils.dip2px(mImageSize);
        // Starts at index 2, because addViewToLayer gives entries 0 and 1 their own home and
        // company buttons, which send 0 and 1. With two or fewer addresses no items are added and
        // the width is 0.
        for (int i = 2; i < mlist.size(); i++) {
            View itemView = LayoutInflater.from(HFModesManager.getContext())
                    .inflate(R.layout.r1_listview_header_item, null);
            TextView go_home_text1 = (TextView) itemView
                    .findViewById(R.id.go_home_text1);
            ImageView go_home_img = (ImageView) itemView
                    .findViewById(R.id.go_home_img);
            // The view id is i+1 and the click handler subtracts 1, so the message argument is the
            // index of the address in the list.
            itemView.setId(i + 1);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HFModeWidget mMode = HFModesManager.getCurrentMode();
                    // Sends the click to whichever mode is current at click time, not the mode
                    // that built the view.
                    mMode.sendMessage(CldModeUtils.CLDMessageId.MSG_ID_CLICK_COELECT_POINT_TO_ROUTE,
                            v.getId() - 1);
                }
            });
            // A name longer than 6 characters is cut to its first 6 plus "...". An empty or null
            // name becomes "".
            String name = mlist.get(i).displayName;
            if (!CldRouteUtil.isEmpty(name)) {
                if (name.length() > 6) {
                    name = name.substring(0, 6) + "...";
                }

            } else {
                name = "";

            }
            go_home_text1.setText(name);
            int length;
            // The width estimate counts at most 7 characters. Example: "ABCDEFGHIJ" becomes
            // "ABCDEF..." with 9 characters, so 7 are counted and the text width is
            // getScaleX(28*7=196).
            if (name.length() > 7) {
                length = 7;
            } else {
                length = name.length();
            }
            // Text width is an estimate of one scaled text-size unit per character; the text is
            // not actually measured.
            int mTextWidth = CldModeUtils.getScaleX(mTextSize * length);

            go_home_img.setImageDrawable(HFModesManager
                    .getDrawable(44110));
            // Each item adds the larger of the icon width and the text width, plus dip2px(28) of
            // spacing. The total is what the header needs for all the items.
            allNeedWidth = allNeedWidth
                    + (mImageWidth > mTextWidth ? mImageWidth : mTextWidth)
                    + CldModeUtils.dip2px(mTextSize);
            common_adress_layout.addView(itemView);

        }
        return allNeedWidth;
    }

    /**
     * 计算首页中未添加最后一个view前可用的宽度
     * 
     * @param layer
     * @param isContainKey
     * @return
     */
    public static int getAvailableWidth(HFLayerWidget layer,
            boolean isContainKey) {
        // Gives the header width left for address items after the fixed parts are subtracted. Each
        // of the key and home widths is the larger of a scaled size and dip2px(34).
        int mRemainWidth = 0;
        int mImageSize = 34;
        // 虚拟键的宽度
        int mKeyWidth = CldModeUtils.getScaleX(84) > CldModeUtils
                .dip2px(mImageSize) ? CldModeUtils.getScaleX(84)
                : CldModeUtils.dip2px(mImageSize);
        // mHomeWidth is max(getScaleX(56), dip2px(34)); the add button below reuses the same
        // width.
        int mHomeWidth = CldModeUtils.getScaleX(56) > CldModeUtils
                .dip2px(mImageSize) ? CldModeUtils.getScaleX(56)
                : CldModeUtils.dip2px(mImageSize);
        // 最后一个+按钮占用的宽度
        int mAddWidth = mHomeWidth;
        // Project type 1 also keeps room for the home and company entries; other project types
        // leave those out.
        if (CldNvBaseEnv.getProjectType() == 1) {
            if (isContainKey) {
                // With the one-key call button, mKeyWidth is subtracted twice. Example at scale
                // and density 2 with a 1000 px layer: 1000 - 280 - 168 - 112 - 168 - 112 = 160 px
                // left.
                mRemainWidth = layer.getBound().getWidth()
                        - CldModeUtils
                                .dip2px(140)
                        - mKeyWidth - mHomeWidth - mKeyWidth - mAddWidth;
            } else {
                // Without the key button, a fixed dip2px(112) is subtracted, and the key width is
                // still subtracted once.
                mRemainWidth = layer.getBound().getWidth()
                        - CldModeUtils
                                .dip2px(112)
                        - mHomeWidth - mKeyWidth - mAddWidth;
            }

        } else {
            // Other project types subtract dip2px(84), one key width and the add button. The
            // result can be negative on narrow layers.
            mRemainWidth = layer.getBound().getWidth()
                    - CldModeUtils.dip2px(84)
                    - mKeyWidth - mAddWidth;
        }

        return mRemainWidth;

    }

    /**
     * 首页添加右侧view
     */
    public static View addViewToLayer(final Context mContext,
            HFLayerWidget layer, boolean isContainKey) {
        // Builds a fresh header on each call. The inflated view is not attached to the layer; the
        // caller places the returned view.
        View miew = LayoutInflater.from(mContext).inflate(
                R.layout.r1_listview_header, null);
        LinearLayout head_add_layout = (LinearLayout) miew
                .findViewById(R.id.head_add_layout);
        LinearLayout head_add_layout2 = (LinearLayout) miew
                .findViewById(R.id.head_add_layout2);
        LinearLayout head__home_layout = (LinearLayout) miew
                .findViewById(R.id.head__home_layout);
        LinearLayout head_keycall_layout = (LinearLayout) miew
                .findViewById(R.id.head_keycall_layout);
        LinearLayout head_company_layout = (LinearLayout) miew
                .findViewById(R.id.head_company_layout);
        // The one-key call entry is shown only when isContainKey is true. The same flag changes
        // the width budget in getAvailableWidth.
        head_keycall_layout.setVisibility(isContainKey ? View.VISIBLE
                : View.GONE);

        ((ImageView) miew.findViewById(R.id.phone_call)).setImageDrawable(HFModesManager
                .getDrawable(43970));
        ((ImageView) miew.findViewById(R.id.go_home_img)).setImageDrawable(HFModesManager
                .getDrawable(43980));
        ((ImageView) miew.findViewById(R.id.go_company_img)).setImageDrawable(HFModesManager
                .getDrawable(43990));
        miew.setBackgroundDrawable((CldNvBaseEnv.getAppContext().getResources().getDrawable(
                R.drawable.activity_white_with_bottom_c_s_p_n)));
        // 点击图标事件
        head_add_layout2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CldComAddressUtil.clickAddAdress(mContext);
            }
        });
        // Both add buttons open the same add-address flow. Only one of them is made visible, in
        // the decision below.
        head_add_layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CldComAddressUtil.clickAddAdress(mContext);
            }
        });
        // Home and company send message arguments 0 and 1, matching the first two entries of the
        // common address list that addItemToLayout skips.
        head__home_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HFModeWidget mMode = HFModesManager
                        .getCurrentMode();
                // Like the address items, this targets the mode that is current at click time.
                mMode.sendMessage(CldModeUtils.CLDMessageId.MSG_ID_CLICK_COELECT_POINT_TO_ROUTE, 0);

            }
        });

        head_company_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HFModeWidget mMode = HFModesManager
                        .getCurrentMode();
                mMode.sendMessage(CldModeUtils.CLDMessageId.MSG_ID_CLICK_COELECT_POINT_TO_ROUTE, 1);

            }
        });

        // Cancels any progress dialog before starting the quick call navigation, then logs the
        // statistics event.
        head_keycall_layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clears an open progress indicator so it does not stay on screen over the call
                // flow.
                CldProgress.cancelProgress();
                CldCallNaviUtil.createQuickCallNavi(true);
                CldNvStatistics.onEvent("eAllAKey_Event", "eAllAKey_R1Value");
            }
        });
        // 其他工程类型直接隐藏家和公司入口
        if (CldNvBaseEnv.getProjectType() != 1) {
            // Project types other than 1 show no home or company entry, which matches the smaller
            // width deduction for those types in getAvailableWidth.
            head__home_layout.setVisibility(View.GONE);
            head_company_layout.setVisibility(View.GONE);
        }

        // 用指定的宽度来动态设置
        int mRemainWidth = getAvailableWidth(layer, isContainKey);
        // 每个adressBtn需要占据的宽度
        int mNeeWidth = addItemToLayout(0,
                (LinearLayout) miew.findViewById(R.id.common_adress_layout));
        // 常用地址个数大于或等于5时隐藏添加按钮
        List<FavoritePoiInfo> mlist = CldComAddressUtil
                .getComAddressList();
        // Counts every address, including the home and company entries at indices 0 and 1, when
        // comparing against the limit of 5.
        int mAdressListSize = mlist.size();
        // If the items need more width than is left, the add button in head_add_layout is used;
        // otherwise head_add_layout2 is used. Either one is hidden once there are 5 or more
        // addresses.
        if (mNeeWidth > mRemainWidth) {
            head_add_layout.setVisibility(mAdressListSize >= 5 ? View.GONE
                    : View.VISIBLE);
            head_add_layout2.setVisibility(View.GONE);
        } else {
            head_add_layout2.setVisibility(mAdressListSize >= 5 ? View.GONE
                    : View.VISIBLE);
            head_add_layout.setVisibility(View.GONE);
        }
        return miew;
    }

    /**
     * 跳转到主页面
     */
    public static void jumpHomePage(HPRoutePlanAPI.HPRPPosition mStarted,
            HPRoutePlanAPI.HPRPPosition mDestination) {
        // No pass points, not navigating and not auto-planning: this only opens the planning page
        // with the start and destination filled in.
        jumpHomePage(mStarted, mDestination, null, false, false);

    }

    /**
     * 跳转到主页面,选择路线
     */
    public static void jumpHomePageToPlan(HPRoutePlanAPI.HPRPPosition mDestination) {
        // When the location cannot be used, nothing happens. Otherwise the car position becomes
        // the start.
        if (CldLocationUtil.checkCanUseLoc()) {
            jumpHomePage(CldModeUtils.getCarPosition(), mDestination, null, false, true);

        }
    }

    /**
     * 跳转到主页面,导航
     */
    public static void jumpHomePageToNavi(HPRoutePlanAPI.HPRPPosition mDestination) {
        if (CldLocationUtil.checkCanUseLoc()) {
            jumpHomePage(CldModeUtils.getCarPosition(), mDestination, null, true, true);

        }
    }

    /**
     * 跳转到主页面,选择路线
     */
    public static void jumpHomePageToPlan(HPRoutePlanAPI.HPRPPosition mStarted,
            HPRoutePlanAPI.HPRPPosition mDestination) {
        jumpHomePage(mStarted, mDestination, null, false, true);

    }

    /**
     * 跳转到主页面,导航
     */
    public static void jumpHomePageToNavi(HPRoutePlanAPI.HPRPPosition mStarted,
            HPRoutePlanAPI.HPRPPosition mDestination) {
        jumpHomePage(mStarted, mDestination, null, true, true);
    }

    /**
     * 跳转到主页面,选择路线
     */
    public static void jumpHomePageToPlan(HPRoutePlanAPI.HPRPPosition mStarted,
            HPRoutePlanAPI.HPRPPosition mDestination, ArrayList<HPRoutePlanAPI.HPRPPosition> mPassList) {
        jumpHomePage(mStarted, mDestination, mPassList, false, true);
    }

    /**
     * 跳转到主页面,导航
     */
    public static void jumpHomePageToNavi(HPRoutePlanAPI.HPRPPosition mStarted,
            HPRoutePlanAPI.HPRPPosition mDestination, ArrayList<HPRoutePlanAPI.HPRPPosition> mPassList) {
        jumpHomePage(mStarted, mDestination, mPassList, true, true);

    }

    /**
     * Every public jump variant ends here. It stores the points in CldRouteCacheUtil, records the
     * current mode for dealClickBack, and opens the planning mode with the selectRoute, isNavi and
     * isShowHelp extras.
     */
    private static void jumpHomePage(HPRoutePlanAPI.HPRPPosition mStarted,
            HPRoutePlanAPI.HPRPPosition mDestination,
            ArrayList<HPRoutePlanAPI.HPRPPosition> mPassList, boolean isNavi,
            boolean isAutoPlan) {
        // Logs only which arguments are null and the first coordinates; it has no effect on the
        // result.
        CldLog.i("cldlog cp---", " jumpHomePageToPlan mStarted is null ="
                + (mStarted == null) + ";mDestination is null="
                + (mDestination == null) + ";mPassList is null="
                + (mPassList == null));
        if (mStarted != null) {
            CldLog.i("cldlog cp---", "mStarted.x=" + mStarted.getPoint().x
                    + ";mStarted.y=" + mStarted.getPoint().y);
        }
        if (mDestination != null) {
            CldLog.i("cldlog cp---",
                    "mDestination.x=" + mDestination.getPoint().x
                            + ";mDestination.y=" + mDestination.getPoint().y);
        }
        if (mPassList != null && mPassList.size() > 0) {
            CldLog.i("cldlog cp---",
                    "mDestination.x="
                            + mPassList.get(0).getPoint().x
                            + ";mDestination.y="
                            + mPassList.get(0).getPoint().y);
        }
        // The cache fields are overwritten even when the arguments are null, which clears any
        // earlier start or destination.
        CldRouteCacheUtil.mStarted = mStarted;
        CldRouteCacheUtil.mDestination = mDestination;
        // Only the first pass point is used. An empty or null list clears mPassed.
        if (mPassList != null && mPassList.size() > 0) {
            HPRoutePlanAPI.HPRPPosition mHPRPPosition = mPassList.get(0);
            // A first pass point whose x or y is not above zero is not stored, and mPassed keeps
            // its value from the previous call.
            if (mHPRPPosition.getPoint().x > 0L
                    && mHPRPPosition.getPoint().y > 0L) {
                CldRouteCacheUtil.mPassed = mHPRPPosition;
            }
        } else {
            // Reached only when the list is null or empty.
            CldRouteCacheUtil.mPassed = null;
        }

        // Remembers the mode to come back to. With no current mode it falls back to the home mode,
        // "A" in portrait or "A0" in landscape.
        HFModeWidget mMode = HFModesManager.getCurrentMode();
        if (mMode != null) {
            mModeName = mMode.getName();
        } else {
            mModeName = CldModeUtils.isPortraitScreen() ? "A" : "A0";
        }

        // selectRoute carries isAutoPlan and isNavi carries the navigate flag. The help overlay is
        // always turned off.
        Intent intent = new Intent();
        intent.putExtra("selectRoute", isAutoPlan);
        intent.putExtra("isNavi", isNavi);
        intent.putExtra("isShowHelp", false);

        // Landscape always opens R5, whatever isNavi or the project type. Portrait with navigation
        // always opens R1.
        if (CldModeUtils.isPortraitScreen()) {
            //竖屏
            if (isNavi) {
                intent.setClass(HFModesManager.getContext(), CldModeR1.class);
            } else {
                if (CldNvBaseEnv.getProjectType() == 1) {
                    // 按上次的算路类型选择界面
                    int lastType = CldSetting.getInt("lalcaltype", 0);
                    // In project type 1, the last calculation type stored under "lalcaltype"
                    // decides the screen: 0 or 2 opens R1 and 1 opens R2. With no stored value the
                    // default 0 gives R1.
                    if (lastType == 0 || lastType == 2) {
                        intent.setClass(HFModesManager.getContext(), CldModeR1.class);
                    } else if (lastType == 1) {
                        intent.setClass(HFModesManager.getContext(), CldModeR2.class);
                    }
                } else {
                    intent.setClass(HFModesManager.getContext(), CldModeR1.class);
                }
            }
        } else {
            //横屏
            intent.setClass(HFModesManager.getContext(), CldModeR5.class);
        }
        // Uses the createMode overload that takes only the Intent, unlike changeRoutePlanMode,
        // which also passes a flag and a mode name.
        HFModesManager.createMode(intent);
    }

    /**
     * Like jumpHomePage, but always asks for route selection without navigation, and in portrait
     * it picks the screen from the given route type instead of from the stored setting.
     */
    public static void jumpHomePageOfType(HPRoutePlanAPI.HPRPPosition mStarted,
            HPRoutePlanAPI.HPRPPosition mDestination,
            ArrayList<HPRoutePlanAPI.HPRPPosition> mPassList, int mRouteType) {

        // The pass-point rule is the same as in jumpHomePage: only the first point is used, and
        // only when both of its coordinates are positive.
        CldRouteCacheUtil.mStarted = mStarted;
        CldRouteCacheUtil.mDestination = mDestination;
        if (mPassList != null && mPassList.size() > 0) {
            HPRoutePlanAPI.HPRPPosition mHPRPPosition = mPassList.get(0);
            if (mHPRPPosition.getPoint().x > 0L
                    && mHPRPPosition.getPoint().y > 0L) {
                CldRouteCacheUtil.mPassed = mHPRPPosition;
            }
        } else {
            CldRouteCacheUtil.mPassed = null;
        }

        HFModeWidget mMode = HFModesManager.getCurrentMode();
        if (mMode != null) {
            mModeName = mMode.getName();
        } else {
            mModeName = CldModeUtils.isPortraitScreen() ? "A" : "A0";
        }

        // Fixed extras: select a route, do not navigate, no help overlay.
        Intent intent = new Intent();
        intent.putExtra("selectRoute", true);
        intent.putExtra("isNavi", false);
        intent.putExtra("isShowHelp", false);
        // Landscape always opens R5, and portrait in other project types always opens R1.
        if (CldModeUtils.isPortraitScreen()) {
            // Route type 1 opens R2 and 2 opens R3; any other value, including 0, opens R1.
            if (CldNvBaseEnv.getProjectType() == 1) {
                if (mRouteType == 1) {
                    intent.setClass(HFModesManager.getContext(), CldModeR2.class);
                } else if (mRouteType == 2) {
                    intent.setClass(HFModesManager.getContext(), CldModeR3.class);
                } else {
                    intent.setClass(HFModesManager.getContext(), CldModeR1.class);
                }
            } else {
                intent.setClass(HFModesManager.getContext(), CldModeR1.class);
            }
        } else {
            intent.setClass(HFModesManager.getContext(), CldModeR5.class);
        }
        HFModesManager.createMode(intent);
    }

    /**
     * 点击回退
     */
    public static void dealClickBack() {
        // Without a recorded mode, back goes to the home mode for the current orientation.
        if (CldRouteUtil.isEmpty(mModeName)) {
            mModeName = CldModeUtils.isPortraitScreen() ? "A" : "A0";
        }
        // If the recorded mode is the one already showing, returning to it would go nowhere, so
        // the home mode is used instead.
        if (CldModeUtils.isCurrentMode(mModeName)) {
            mModeName = CldModeUtils.isPortraitScreen() ? "A" : "A0";
        }
        // Returns to the chosen mode by name.
        HFModesManager.returnToMode(mModeName);
    }

    /**
     * 根据poi数据获取hpwpoint
     * 
     * @return
     */
    public static HPDefine.HPWPoint getPointByPoiSpec(CldSearchSpec.CldPoiInfo mPoiSpec) {
        // Copies only x and y from the POI; mPoiSpec must not be null.
        HPDefine.HPWPoint mHPWPoint = new HPDefine.HPWPoint();
        mHPWPoint.x = mPoiSpec.getX();
        mHPWPoint.y = mPoiSpec.getY();
        return mHPWPoint;
    }

    /**
     * 更新当前地址View
     */
    public static boolean addPoiLayer(int type, CldSearchSpec.CldPoiInfo mPoiSpec,
            HFLayerWidget layPOI1, HFLayerWidget layPOI2) {
        // The two views are inflated once with the context of the first call and then reused. Each
        // call overwrites their content.
        if (name_view == null) {
            name_view = LayoutInflater.from(HFModesManager.getContext())
                    .inflate(R.layout.main_a_name_layout, null);
        }

        if (adress_view == null) {
            adress_view = LayoutInflater.from(HFModesManager.getContext())
                    .inflate(R.layout.main_a_adress_layout, null);
        }
        CustomTextView mPoiName = (CustomTextView) name_view
                .findViewById(R.id.poi_name);
        CustomTextView mAdressDetail = (CustomTextView) adress_view
                .findViewById(R.id.poi_adress_detail);
        CustomTextView mGrogshopAdressDetail = (CustomTextView) adress_view
        .findViewById(R.id.poi_grogshop_adress_detail);

        ImageView img_counp = (ImageView) name_view.findViewById(R.id.iv_counp);
        ImageView img_book = (ImageView) name_view.findViewById(R.id.iv_book);
        // Empties both target layers before the shared views are added back at the end.
        if (layPOI1.getChildCount() > 0) {
            layPOI1.removeAllViews();

        }
        if (layPOI2.getChildCount() > 0) {
            layPOI2.removeAllViews();
        }
        // Type 4 is a tap on the map: only a name is shown, 地图上的点 when the POI or its name is
        // missing, and all detail rows are hidden.
        if (type == 4) {
            // 地图点击，无名称时设置为“地图上的点”
            if (mPoiSpec == null
                    || CldRouteUtil.isEmpty(mPoiSpec.name)) {
                mPoiName.setText("地图上的点");
            } else {
                mPoiName.setText(mPoiSpec.name);
            }
            mAdressDetail.setText("");
            img_counp.setVisibility(View.GONE);
            img_book.setVisibility(View.GONE);

            adress_view.findViewById(R.id.poi_adress_detail).setVisibility(
                    View.GONE);
            adress_view.findViewById(R.id.poi_layout_detail).setVisibility(
                    View.GONE);
        } else if (mPoiSpec != null) {
            // Non-map types with a POI branch on getPoiType. Only 1 and 2 change any content;
            // other values leave the cached views as the previous call set them.
            ProtSpec.DeepInfo mDeepInfo = mPoiSpec.deepInfo;
            // Distance text from the car position to the POI, passed on to the address formatting.
            String mDistance = CldModeUtils.drawingIsCarLogo(
                    mPoiSpec.getX(), mPoiSpec.getY(), false);
            switch (CldPoiSearchUtil.getPoiType(mPoiSpec.typeCode)) {
            // POI type 1 shows a single address line of distance plus address and hides the detail
            // layout and both badges.
            case 1:
                adress_view.findViewById(R.id.poi_adress_detail).setVisibility(
                        View.VISIBLE);
                adress_view.findViewById(R.id.poi_layout_detail).setVisibility(
                        View.GONE);
                mAdressDetail.setText(CldModeUtils.formatDisAndAdress(
                        mDistance, mPoiSpec.address));
                mPoiName.setText(mPoiSpec.name.replace("\n", "") + " ");
                img_counp.setVisibility(View.GONE);
                img_book.setVisibility(View.GONE);
                break;
            // POI type 2 shows the detail layout with distance, type text, rating stars and
            // badges. mDeepInfo must not be null here, because its rating is read at once.
            case 2:
                float rating = mDeepInfo.rating;
                adress_view.findViewById(R.id.poi_adress_detail).setVisibility(
                        View.GONE);
                adress_view.findViewById(R.id.poi_layout_detail).setVisibility(
                        View.VISIBLE);
                LinearLayout assess_liner = (LinearLayout) adress_view
                        .findViewById(R.id.assess_liner);
                CustomTextView poiType = (CustomTextView) adress_view
                        .findViewById(R.id.poi_type);
                CustomTextView tvmDistance = (CustomTextView) adress_view
                        .findViewById(R.id.tv_mDistance);
                mPoiName.setText(mPoiSpec.name.replace("\n", "") + " ");
                if (!TextUtils.isEmpty(mDistance)) {
                    tvmDistance.setText(mDistance);
                }
                // The type text is skipped when typeName is empty. Otherwise the address row is
                // shown in place of the type label, except when typeName contains
                // navi_setpoint_leve and not navi_setpoint_else.
                if (!TextUtils.isEmpty(mPoiSpec.typeName)) {
                    // Two resource strings decide this: containing navi_setpoint_else, or lacking
                    // navi_setpoint_leve, sends the entry to the address row.
                    if (mPoiSpec
                            .typeName
                            .contains(
                                    HFModesManager
                                            .getContext()
                                            .getResources()
                                            .getString(
                                                    R.string.navi_setpoint_else))
                            || !mPoiSpec.typeName.contains(
                                    HFModesManager.getContext().getResources()
                                            .getString(R.string.navi_setpoint_leve))) {
                        adress_view.findViewById(R.id.poi_grogshop_adress_detail)
                        .setVisibility(View.VISIBLE);
                        adress_view.findViewById(R.id.poi_type).setVisibility(
                                View.GONE);
                        mGrogshopAdressDetail.setText(CldModeUtils.formatDisAndAdress("", mPoiSpec
                                .address));
                        poiType.setText("");
                    } else {
                        // Shows only the first three characters of typeName, so typeName needs at
                        // least 3 characters here.
                        poiType.setText(mPoiSpec.typeName.substring(0, 3));
                    }
                }

                // 评分星级，总数5颗
                if (rating > 0) {
                    // A positive rating hides the hotel address row and rebuilds five star images.
                    // A rating of 0 or below keeps the earlier stars and the address row.
                    adress_view.findViewById(R.id.poi_grogshop_adress_detail)
                    .setVisibility(View.GONE);
                    assess_liner.removeAllViews();
                    // The star images are added to the layout before their layout params are read,
                    // because the params come from the parent LinearLayout when the view is added.
                    for (int j = 0; j < 5; j++) {
                        ImageView assessImg = new ImageView(
                                HFModesManager.getContext());
                        assess_liner.addView(assessImg);
                        LinearLayout.LayoutParams assessParams = (LinearLayout.LayoutParams) assessImg
                                .getLayoutParams();
                        // Stars 0 to 3 have a scaled gap of 6 after them; the last star has a gap
                        // of 48.
                        if (j < 4) {
                            assessParams.rightMargin = CldModeUtils
                                    .getScaleX(6);
                        } else {
                            assessParams.rightMargin = CldModeUtils
                                    .getScaleX(48);
                        }

                        assessParams.width = CldModeUtils.getScaleX(24);
                        assessParams.height = CldModeUtils.getScaleY(24);
                        assessParams.gravity = Gravity.TOP;
                        assessImg.setLayoutParams(assessParams);
                        // Star j shows drawable 45060 when the rating is at least j+1, 45070 when
                        // it lies strictly between j and j+1, and 45050 otherwise. Example with
                        // 3.5: stars 0-2 use 45060, star 3 uses 45070 and star 4 uses 45050. With
                        // exactly 3.0, star 3 uses 45050.
                        if (j < rating && rating < (j + 1)) {
                            HFModesManager
                                    .setDrawable(
                                            assessImg,
                                            45070);
                        } else if (rating >= (j + 1)) {
                            HFModesManager.setDrawable(assessImg,
                                    45060);
                        } else {
                            HFModesManager
                                    .setDrawable(
                                            assessImg,
                                            45050);
                        }
                    }

                }

                // The book badge needs both a hotel type code and the deep info's book_button
                // flag.
                boolean isHotel = false;
                if (CldPoiSearchUtil.isHotel(mPoiSpec.typeCode)
                        && mDeepInfo.book_button) {
                    isHotel = true;
                } else {
                    isHotel = false;
                }
                // 酒店相关
                if (isHotel) {
                    img_book.setVisibility(View.VISIBLE);
                } else {
                    img_book.setVisibility(View.GONE);
                }
                // 是否有团购
                if (mDeepInfo.has_group_buy) {
                    img_counp.setVisibility(View.VISIBLE);
                } else {
                    img_counp.setVisibility(View.GONE);
                }

                // The badge drawables are set every time, including when the badges are hidden.
                HFModesManager.setDrawable(img_book,
                        45080);
                HFModesManager.setDrawable(img_counp,
                        45020);

                break;

            // Other POI types change nothing, so text and visibility stay as the previous call
            // left them in the shared views.
            default:
                break;
            }
        } else {

            // Reached only when mPoiSpec is null, so the name is always 地图上的点 here.
            if (mPoiSpec == null
                    || CldRouteUtil.isEmpty(mPoiSpec.name)) {
                mPoiName.setText("地图上的点");
            } else {
                mPoiName.setText(mPoiSpec.name);
            }

            mAdressDetail.setText("");
            img_counp.setVisibility(View.GONE);
            img_book.setVisibility(View.GONE);


            adress_view.findViewById(R.id.poi_adress_detail).setVisibility(
                    View.GONE);
            adress_view.findViewById(R.id.poi_layout_detail).setVisibility(
                    View.GONE);

        }
        // The same two view instances go back in every time, which is why both layers were emptied
        // first.
        layPOI1.addView(name_view);
        layPOI2.addView(adress_view);
        // Always true; no path returns false.
        return true;
    }

    /**
     * 显示计算中提示框
     * 
     * @param listener
     */
    public static void showCalStartToast(final CldProgress.CldProgressListener listener) {
        // Shows the routing-in-progress text, with the listener only when one is given.
        if (listener == null) {
            CldProgress.showProgress(CldNaviUtil
                    .getString(R.string.mode_on_routing_plan));
        } else {
            CldProgress.showProgress(CldNaviUtil
                    .getString(R.string.mode_on_routing_plan), listener);
        }
    }

    /**
     * hmi地面算路失败提示
     * 
     * @param context
     * @param msg
     */
    public static void showCalFailToast(Context context,
            Message msg) {
        // The progress indicator is closed first, so it closes for every message, including ones
        // whose payload type is not handled below.
        CldProgress.cancelProgress();
        // An Integer payload is an error code. A non-Integer, non-int[] payload shows nothing.
        if (msg.obj instanceof Integer) {
            int result = (Integer) msg.obj;
            // For the error codes matched by isHyCalRouteError in project type 2, the limit-drive
            // listener is called until isLastLimit is set, after which the error text is shown.
            // With no listener registered, nothing is shown.
            if (CldDriveRouteUtil.isHyCalRouteError(result)
                    && CldNvBaseEnv.getProjectType() == 2) {
                // Only a registered limit-drive listener leads to any feedback in this branch.
                if (CldDriveRouteUtil.getLimitDriveListener() != null) {
                    // The first time, the listener handles the limit itself; the toast is shown
                    // only once the last-limit flag is set.
                    if (!isLastLimit()) {
                        CldDriveRouteUtil.getLimitDriveListener()
                                .onLimitDrive();

                    } else {
                        Toast.makeText(context,
                                CldRouteUtil.formateError(result),
                                Toast.LENGTH_LONG).show();

                    }
                }
            } else {
                Toast.makeText(context, CldRouteUtil.formateError(result),
                        Toast.LENGTH_LONG).show();

            }
        } else if (msg.obj instanceof int[]) {
            // An int[] payload lists city ids. In portrait they are stored in CldRouteCacheUtil
            // and the F38 screen is opened; in landscape a plain failure toast is shown instead.
            if (CldModeUtils.isPortraitScreen()) {
                // The array is stored as it is, for the screen that F38 opens to read.
                int[] cityId = (int[]) msg.obj;
                CldRouteCacheUtil.mMissCityIds = cityId;
                // 跳转到漏包提示界面
                HFModesManager.addMode(CldModeF38.class);
            } else {
                Toast.makeText(context, "路径规划失败", Toast.LENGTH_LONG)
                        .show();
            }
        }
    }

    /**
     * Bus failure ignores the message: a missing network connection gives the network-error text,
     * and any other failure gives the no-line text.
     */
    public static void showBusFailToast(Context context, Message msg) {
        CldProgress.cancelProgress();
        // Connectivity is checked when the failure is reported, not when the request was made.
        if (!CldPhoneNet.isNetConnected()) {
            ToastDialog.showToast(context, context.getResources()
                    .getString(R.string.common_network_abnormal));
        } else {
            ToastDialog.showToast(context, context.getResources()
                    .getString(R.string.routeplan_no_line));
        }
    }

    /**
     * Walk failure ignores the message and always shows one fixed text after closing the progress
     * indicator.
     */
    public static void showWalkFailToast(Context context, Message msg) {
        CldProgress.cancelProgress();
        ToastDialog.showToast(context, "未查询到合适的路线");
    }

    /**
     * Clears the bus and drive route data but keeps histories and settings; calUnInit also clears
     * those.
     */
    public static void clearAllData() {
        /* 清除所有的路线数据 */
        CldBusLine.getInstance().clearRoute();
        CldRoute.clearRoute();
    }

    /**
     * Does more than clearAllData: it also deletes the bus, walk and type-detail history tables
     * and sets the day/night mode and voice play mode to 0.
     */
    public static void calUnInit() {
        // 清除所有的路线数据
        CldBusLine.getInstance().clearRoute();
        CldRoute.clearRoute();
        // 清除公交地面步行历史记录
        CldDbUtils.deleteAll(CldBusRouteUtil.BusHistoryBean.class);
        // Each table is deleted in full with deleteAll, not just its newest rows.
        CldDbUtils.deleteAll(CldWalkRouteUtil.WalkHistoryBean.class);
        CldDbUtils.deleteAll(CldNRPreUtil.TypeDetailBean.class);
        // 换回导航主题与声音
        CldNvSetting.setNaviDayNightMode(0);
        // Both settings are written as 0 whatever their previous values were.
        CldNvSetting.setNaviVoicePlayMod(0);

    }

    /**
     * 生成换乘方案的首班车和末班车的缀要字符串.
     * 
     * @param mCldSegPath
     *            换乘方案对象，
     * @return 换乘方案首班车和尾班车的缀要字符串，
     * 
     * @example: 首班04:35 末班23:07
     */
    public static String getBusTime(final OptionPath mCldSegPath) {

        // A missing start or end time prints as 00:00. Example: start 5:07 and end 23:40 give
        // "首班05:07 末班23:40". mCldSegPath itself must not be null.
        int mStartH = 0;
        int mStartM = 0;
        // Hours and minutes are read from the time objects through getHours and getMinutes.
        if (null != mCldSegPath.startTime) {
            // 线路首班车的时
            mStartH = mCldSegPath.startTime.getHours();
            // 线路首班车的分.
            mStartM = mCldSegPath.startTime.getMinutes();
        }
        // 时
        int mEndH = 0;
        // 分
        int mEndM = 0;
        // The end time is handled in the same way, on its own, so only one side may be 00:00.
        if (null != mCldSegPath.endTime) {
            mEndH = mCldSegPath.endTime.getHours();
            mEndM = mCldSegPath.endTime.getMinutes();
        }

        // 线路首班车时刻表，格式为HH:mm。
        String mStartTime = "首班" + String.format("%02d:%02d", mStartH, mStartM);
        // 线路末班车时刻表，格式为HH:mm。
        String mEndTime = "末班" + String.format("%02d:%02d", mEndH, mEndM);
        // 首末班字符串.
        return mStartTime + " " + mEndTime;
    }

    /**
     * Returns the message with every face-map key between colons replaced by an image span that is
     * mTextSize pixels square. Keys that are not in the map, or matches of 40 characters or more,
     * stay as plain text.
     */
    public static CharSequence formatSpanString(Context context, String message,
            int mTextSize) {
        String hackTxt;
        // When the whole message starts and ends with a colon, one space is appended, so the
        // string goes on for one character after the last span.
        if (message.startsWith(":") && message.endsWith(":")) {
            hackTxt = message + " ";
        } else {
            hackTxt = message;
        }
        // The spans are placed on a SpannableString copy; the text characters stay the same and
        // the images are drawn over the matched ranges.
        SpannableString value = SpannableString.valueOf(hackTxt);

        // find() goes through the matches from left to right without overlap, so in ":a:b:" only
        // ":a:" matches.
        Matcher localMatcher = EMOTION_URL.matcher(value);
        while (localMatcher.find()) {
            String faceKey = localMatcher.group(0);// 当前需要匹配的key
            int start = localMatcher.start();
            int end = localMatcher.end();
            // Matches of 40 or more characters, colons included, are skipped without a map lookup.
            if (end - start < 40) { // 匹配表情最大长度
                // The key is looked up with both colons, so map keys must include them.
                if (CldNaviCtx.getFaceMap().containsKey(faceKey)) {
                    // The map value is used as a drawable resource id for decodeResource. A decode
                    // that returns null leaves the key as text.
                    int face = CldNaviCtx.getFaceMap().get(faceKey);
                    Bitmap bitmap = BitmapFactory.decodeResource(
                            context.getResources(), face);
                    if (bitmap != null) {
                        // Scales each side on its own to mTextSize, so the image becomes square
                        // whatever its aspect. Example: a 60x40 bitmap at size 30 gets scales of
                        // 0.5 and 0.75, which gives 30x30.
                        int rawHeigh = bitmap.getHeight();
                        int rawWidth = bitmap.getWidth();
                        // newHeight newWidth为缩放后的图片的高宽
                        float newHeight = mTextSize;
                        float newWidth = mTextSize;

                        // 计算缩放比例
                        float heightScale = newHeight / rawHeigh;
                        // Float division, because newWidth is a float; integer sizes would
                        // truncate the scale.
                        float widthScale = newWidth / rawWidth;
                        // 取得想要缩放的matrix参数
                        Matrix matrix = new Matrix();
                        // Unequal width and height scales can stretch the image, because postScale
                        // takes them separately.
                        matrix.postScale(widthScale, heightScale);
                        // 得到新的图片
                        bitmap = Bitmap.createBitmap(bitmap, 0, 0, rawWidth,
                                rawHeigh, matrix, true);
                        // The span replaces exactly the start-to-end range of the matched key.
                        CenterImageSpan localImageSpan = new CenterImageSpan(
                                context, bitmap,
                                2);
                        // EXCLUSIVE_EXCLUSIVE keeps the span from growing when text is inserted at
                        // either edge.
                        value.setSpan(localImageSpan, start, end,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }
        }
        // Returns the SpannableString, with no spans added when nothing matched.
        return value;
    }

}
