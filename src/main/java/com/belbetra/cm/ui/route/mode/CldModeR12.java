/*
 * Shows the end-of-drive summary built from CldDriveAchievement: distance, time, overspeed count,
 * top and average speed and yaw count, plus like and dislike buttons and an optional promotion
 * button. onInit records whether navigation was started by an outside caller and that caller's
 * package, then binds widgets and fills them through initdata. The close, like, dislike and return
 * buttons and the key handled in onMessageProc all run closeR12, which resets search data, map
 * display and route display state and clears the outside caller in CldNaviCtx. The close button
 * and that key then return to mode "A" in portrait or "A0" otherwise.
 */
package com.belbetra.cm.ui.route.mode;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.frame.CldNaviCtx;
import com.belbetra.cm.misc.statistics.CldNvStatistics;
import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.navi.util.CldLocationUtil;
import com.belbetra.cm.ui.navi.util.CldUiGuideUtil;
import com.belbetra.cm.ui.popularize.util.CldPopularizeTipsUtil;
import com.belbetra.cm.ui.popularize.util.CldPopularizeUtil;
import com.belbetra.cm.ui.startup.util.CldCustomVerUtil;
import com.belbetra.cm.util.CldDataFromat;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.feedback.CldFeedbackUtils;
import com.belbetra.cm.util.guide.CldGuideCommentUtils;
import com.belbetra.cm.util.route.CldHmiRDBean;
import com.belbetra.cm.util.search.CldDNPoiSearchUtil;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.guide.CldDriveAchievement;
import com.belbetra.nv.guide.CldGuide;
import com.belbetra.nv.h.R;
import com.belbetra.nv.route.CldRoute;
import com.belbetra.nv.setting.CldMapSetting;
import com.belbetra.nv.util.CldNaviUtil;
import com.belbetra.ols.module.logo.CldBllKLogo;
import com.belbetra.ols.module.logo.CldKLogoAPI;

import hmi.packages.HPGLRenderer;
import hmi.packages.HPWidgetEvent;

import java.util.List;

public class CldModeR12 extends BaseHFModeFragment {
    private final int WIDGET_ID_BTN_CANEL = 1;
    private final int WIDGET_ID_IMGTOUSE = 2;
    private final int WIGET_ID_IMGNOTGREAT = 3;
    private final int WIGET_ID_YUNYING = 4;
    private final int WIGET_ID_CLICK = 5;

    /**
     * Bound to btnClose1 only when the project type is 2, so this case can fire only in that
     * setup.
     */
    private final int WIGET_ID_RETURN_OTHER = 6;
    
    private HMIONCtrlClickListener mClickListener = new HMIONCtrlClickListener();
    private HFLabelWidget lblNumber;// 超速次数
    private HFLabelWidget lblNumber1;// 最快速度
    private HFLabelWidget lblKm;
    private HFLabelWidget lblMinutes;
    private HFLabelWidget lblKmh;
    private HFLabelWidget lblKM;
    private HFLabelWidget lblAttitude;
    private HFLabelWidget lblAttitude1;
    private HFButtonWidget btnToUse;
    private HFButtonWidget btnNotGreat;
    private HFButtonWidget btnClick;
    /**
     * True only for project type 2 when the logo API reports a web activity; it gates the gift
     * image and the activity button.
     */
    private boolean hasweb;
    private HFImageWidget imgGift;
    private HFLabelWidget lblLimit;
    private HFLabelWidget lblYaw;
    /**
     * Captured once in onInit, so it keeps reporting the entry state after closeR12 clears the std
     * call.
     */
    private boolean isStdNavi = false;
    private String stdPkgName;
    private boolean mbThumbup = true;

    @Override
    protected String getModeName() {
        return "R12.lay";
    }

    @Override
    protected boolean onInit() {
        isStdNavi = CldNaviCtx.getmStdCall() != null;
        // Kept for btnClose1, because like and dislike run closeR12(), which clears the std call.
        stdPkgName = isStdNavi ? CldNaviCtx.getmStdCall().pkgname : null;
        initLayers();
        initControls();
        CldGuideCommentUtils.addRecodeTimes();
        HPGLRenderer.setMapGLRenderer(true);
        HPGLRenderer.setMapUpdateEnable(true);
        return super.onInit();
    }

    @Override
    protected boolean initControls() {
        bindControl(WIDGET_ID_BTN_CANEL, "btnClose", mClickListener, true, true);
        bindControl(WIDGET_ID_IMGTOUSE, "btnToUse", mClickListener);
        bindControl(WIGET_ID_IMGNOTGREAT, "btnNotGreat", mClickListener);
        bindControl(WIGET_ID_CLICK, "btnClick", mClickListener);

        // btnClose1 is bound only for project type 2; bReturn becomes true only when the intent
        // has extras, an outside caller exists and the "type" extra is exactly 1, since a missing
        // extra reads as 2.
        if (CldNvBaseEnv.getProjectType() == 2) {
            boolean bReturn = false;
            if (this.getIntent().getExtras() != null && isStdNavi) {
                bReturn = (this.getIntent().getExtras().getInt("type", 2) == 1);
            }
            bindControl(WIGET_ID_RETURN_OTHER, "btnClose1", mClickListener, bReturn,
                    true);
        }

        // initdata writes to these labels and to imgGift and btnClick, so the lookups must come
        // before it.
        lblNumber = (HFLabelWidget) findWidgetByName("lblNumber");
        lblNumber1 = (HFLabelWidget) findWidgetByName("lblNumber1");
        lblKm = (HFLabelWidget) findWidgetByName("lblKm");
        lblMinutes = (HFLabelWidget) findWidgetByName("lblMinutes");
        lblKmh = (HFLabelWidget) findWidgetByName("lblKmh");
        lblKM = (HFLabelWidget) findWidgetByName("lblKM");
        lblAttitude = (HFLabelWidget) findWidgetByName("lblAttitude");
        lblAttitude1 = (HFLabelWidget) findWidgetByName("lblAttitude1");
        imgGift = getImage("imgGift");
        lblLimit = getLabel("lblLimit");
        lblYaw = getLabel("lblYaw");
        btnToUse = getButton(WIDGET_ID_IMGTOUSE);
        btnNotGreat = getButton(WIGET_ID_IMGNOTGREAT);
        btnClick = getButton(WIGET_ID_CLICK);

        initdata();
        return true;
    }

    /**
     * Fills the summary from CldDriveAchievement and decides whether the promotion entry shows.
     */
    protected void initdata() {
    	CldKLogoAPI.getInstance();
        int distance = CldDriveAchievement.getInstance().getDriveDistance();
        
        if (CldNvBaseEnv.getProjectType() == 2) {
        	hasweb = CldKLogoAPI.getInstance().hasWebActivity();
        }else{
        	hasweb = false;
        }
        	
        // The gift image and activity button show only when hasweb is true, the drive distance is
        // not negative and the logo API returns a non-empty title for the drive-over page; every
        // other case hides both.
        if (!hasweb ||distance < 0) {
			imgGift.setVisible(false);
			btnClick.setVisible(false);
        }else{
        	String actionTitle = CldKLogoAPI.getInstance().getActEnterTitle(CldKLogoAPI.CldActivityPage.DRIVEOVERPAGE);
        	if (!TextUtils.isEmpty(actionTitle)) {
        		imgGift.setVisible(true);
				btnClick.setVisible(true);
				btnClick.setText(actionTitle);
			}else{
        		imgGift.setVisible(false);
				btnClick.setVisible(false);
        	}
        }
        
        // The icon is requested whatever the visibility above; the load callback hops to the UI
        // thread before setting the image, so the widget is only touched there whatever thread the
        // callback arrives on.
        String imageUrl = CldKLogoAPI.getInstance().getActEnterIcon(CldKLogoAPI.CldActivityPage.MOREPAGE);
        CldPopularizeTipsUtil.loadImage(imageUrl, getActivity(), new CldPopularizeTipsUtil.ImageLoadListener() {
            @Override
            public void onLoadDrawable(final Bitmap drawable) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        imgGift.setImageDrawable(new BitmapDrawable(drawable));
                    }
                });
            }
        });

        lblKm.setText(getdistance());
        lblMinutes.setText(gettime());
        lblNumber.setText(String.valueOf(CldDriveAchievement.getInstance()
                .getNumOfOverSpeed())
                + "次");
        // Top speed is rounded up and then ".0" is stripped: 87.2 gives 88.0, shown as "88km/h".
        lblNumber1.setText(String.valueOf(Math.ceil(
                CldDriveAchievement.getInstance().getHighSpeed())).replace(
                ".0", "")
                + "km/h");
        // Average speed keeps one decimal, so 45.67 is shown as "45.7km/h".
        lblKmh.setText(String.format("%.1f", CldDriveAchievement.getInstance()
                .getSpeedAverage())
                + "km/h");
        lblKM.setText(String.valueOf(CldDriveAchievement.getInstance()
                .getNumOfYaWing())
                + "次");
        lblAttitude.setText("小航本次表现怎么样？");
        lblAttitude.setVisible(true);
        // Both branches set the same two captions and hide lblAttitude1; only when there is at
        // least one overspeed or yaw are the two number labels explicitly made visible.
        if (CldDriveAchievement.getInstance().getNumOfOverSpeed() == 0
                && CldDriveAchievement.getInstance().getNumOfYaWing() == 0) {
            lblAttitude1.setVisible(false);
            lblLimit.setText("超速");
            lblYaw.setText("最高速度");
        } else {
            lblNumber.setVisible(true);
            lblNumber1.setVisible(true);
            lblAttitude1.setVisible(false);
            lblLimit.setText("超速");
            lblYaw.setText("最高速度");
        }

    }

    /**
     * Selects or clears the like button and records the choice in mbThumbup; the like event is
     * logged only when the button goes from unselected to selected, so a repeated like click logs
     * nothing.
     */
    protected void ChangePraiseimg(boolean ispraise) {
        mbThumbup = ispraise;
        if (ispraise) {
            if (!btnToUse.getObject().isSelected()) {
                CldNvStatistics.onEvent("eNaviEnd_Event",
                        "eNaviEnd_LikeValue");
            }
            btnToUse.setSelected(true);
        } else {// 表示取消缺省赞
            btnToUse.setSelected(false);
        }
    }

    /**
     * Same pattern for the dislike button: the dislike event is logged only on the change to
     * selected.
     */
    protected void ChangeUnhappyimg(boolean ispraise) {
        if (ispraise) {
            if (!btnNotGreat.getObject().isSelected()) {
                CldNvStatistics.onEvent("eNaviEnd_Event",
                        "eNaviEnd_DislikeValue");
            }
            btnNotGreat.setSelected(true);
        } else {
            btnNotGreat.setSelected(false);
        }

    }

    protected class HMIONCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
        @Override

        public void onClick(HFBaseWidget sender) {
            switch (sender.getId()) {
                case WIDGET_ID_BTN_CANEL:
                    // Teardown runs before the mode switch, and the cancel event is logged last.
                    closeR12();
                    if (CldModeUtils.isPortraitScreen()) {
                        HFModesManager.returnToMode("A");
                    } else {
                        HFModesManager.returnToMode("A0");
                    }
                    CldNvStatistics.onEvent("eNaviEnd_Event",
                            "eNaviEnd_CancelValue");
                    break;
                case WIDGET_ID_IMGTOUSE:
                    closeR12();
                    // Like and dislike exclude each other: selecting one always clears the other.
                    ChangePraiseimg(true);
                    ChangeUnhappyimg(false);
                    break;
                case WIGET_ID_IMGNOTGREAT:
                    closeR12();
                    ChangePraiseimg(false);
                    ChangeUnhappyimg(true);
                    // Feedback is created only in portrait and with a network; it gathers the
                    // guide's road list, road ids and name for CldFeedbackUtils, while without a
                    // network only a toast is shown.
                    if (CldModeUtils.isPortraitScreen()) {
                        // 判断是否有网络,无网络则提示用户
                        if (CldNaviUtil.isNetConnected()) {
                            CldModeUtils.showToast(R.string.mode_navi_help);
                            List<CldHmiRDBean> mRoadList = CldUiGuideUtil
                                    .getRDBeanList();
                            List<List<String>> mRoadIds = CldUiGuideUtil
                                    .getRDBeanIds();
                            String name = CldUiGuideUtil.getRDBeanName();
                            CldFeedbackUtils.createFeedback_CarNaviOver(name,
                                    mRoadList, mRoadIds);
                        } else {
                            CldModeUtils
                                    .showToast(R.string.common_network_abnormal);
                        }
                    }
                    break;
                case WIGET_ID_CLICK:
                    // Opens the first web activity from the logo API, passing 2 as the second
                    // argument; a null or empty list does nothing.
                    List<CldBllKLogo.CldWebActivity> activitys = CldKLogoAPI.getInstance()
                            .getWebActivities();
                    if (activitys != null && activitys.size() > 0) {
                       
                        if (activitys != null && activitys.size() > 0) {
                        CldPopularizeUtil.enterActivity(activitys.get(0), 2);
                        }
                    }
                    break;
                case WIGET_ID_RETURN_OTHER:
                    // The std call package name is the one read on entry, because closeR12()
                    // sets the std call to null.
                    if (stdPkgName != null) {
                        CldCustomVerUtil.returnStdApp(HFModesManager.getContext(), stdPkgName);
                    }
                    // Teardown comes after handing control back to the caller; with no cached
                    // package only the teardown happens.
                    closeR12();
                    break;
            }
        }

    }

    @Override
    protected boolean initLayers() {
        return false;
    };

    @Override
    protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument event) {
        // Only a key event with subtype 2 and key code 4 is handled here: it does the close
        // button's teardown and mode switch without logging, and returns true so the base class
        // never sees it; every other event goes to super.
        if (event.eventType == 1) {
            if (event.eventSubtype == 2) {
                HPWidgetEvent.HPWidgetKeyArgument keyEvent = event.getKeyEventArgs();
                if (keyEvent.keyCode == 4) {
                    closeR12();
                    if (CldModeUtils.isPortraitScreen()) {
                        HFModesManager.returnToMode("A");
                    } else {
                        HFModesManager.returnToMode("A0");
                    }
                    return true;
                }
            }
        }
        return super.onMessageProc(event);
    }

    /**
     * Formats drive time given in seconds: 0 shows as "1秒", 1 to 59 as seconds (45 gives "45秒"),
     * and anything else as whole minutes with the remainder dropped (125 gives "2分钟").
     */
    private String gettime() {
    	String timestr = "";
    	int time = CldDriveAchievement.getInstance().getDriveTime();
    	if (time == 0) {
			timestr = "1秒";
		}else if (time>0&&time<60) {
			timestr =  String.valueOf(time)+"秒";
		}else {
			timestr =  String.valueOf(time/60)+"分钟";
		}
        return timestr;
    }

    /**
     * Formats drive distance in metres: 0 becomes "1m", 100 km or more shows truncated kilometres
     * (123456 gives "123km"), 1 to 99 km goes through CldDataFromat.m2Km with 1 and loses a
     * trailing ".0", and under 1 km shows metres (850 gives "850m").
     */
    private String getdistance() {
       int distance = CldDriveAchievement.getInstance().getDriveDistance();
       String diskm = "";
       int m = 1000;
       if (distance==0) {
		      diskm = "1m";
	   }else {
		   int kmNum = distance/ m;
		   int mNum = distance% m;
		   if (kmNum>=100) {
			   diskm = String.format(String.valueOf(kmNum)+"km");
		   }else if (kmNum>0&&kmNum<100) {
		       String dis = String.valueOf(CldDataFromat.m2Km(distance, 1));
		       diskm = String.format(String.valueOf(dis.replace(".0", "")) + "km");
		   }else {
		       diskm = String.format(String.valueOf(mNum) + "m");
		    }
	    }
        return diskm;

    }

    @Override
    public void onResume() {
        // Any progress indicator still showing is cancelled when this screen resumes, before the
        // base class resumes.
        if (CldProgress.isShowProgress()) {
            CldProgress.cancelProgress();
        }
        super.onResume();
    }

    /**
     * Shared teardown for the exit paths; like followed by return runs it twice, which repeats the
     * same resets.
     */
    private void closeR12() {
        // 清除搜索结果
        CldDNPoiSearchUtil.clearDNData();
        // 关闭地图显示控制界面
        CldModeUtils.switchMapShowCtrl(false);
        // 更新建筑物显示状态
        CldLocationUtil.updateBuildVisible();
        // 恢复为原样式
        CldRoute.setRouteShowMode(0);
        // 恢复未导航状态
        CldGuide.setNaviRefreshType(1);
        // 恢复地图模式
        CldMapSetting.setMapRenderMode(1);
        CldModeUtils.clearNvCache();
        // After this, CldNaviCtx reports no outside caller, but isStdNavi and stdPkgName keep the
        // values read in onInit.
        CldNaviCtx.setmStdCall(null);

    }

}
