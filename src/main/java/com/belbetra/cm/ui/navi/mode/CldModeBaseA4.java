/*
 * Drives a turn-by-turn guidance screen that switches between a junction-view (JV) picture and a
 * normal guidance layout, with a bottom control bar that hides itself and a mirror toggle that
 * flips the layers vertically. onInit runs initData, initLayers and initControls, then registers a
 * listener for location, re-plan and finish messages. Each location refresh fetches fresh guidance
 * info and calls onUpdate, which picks layers and widgets by CldGuide.isDisplayJvPic and hands
 * drawing to CldGuideDrawer. Near a junction, check() moves refreshing onto a 400 ms handler loop
 * tracked by the static playGlintstatus. The isChangeOrationning flag stops drawing and message
 * handling while the screen rotates.
 */
package com.belbetra.cm.ui.navi.mode;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.Toast;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModeWidget;
import cnv.hf.widgets.HFModesManager;
import cnv.hf.widgets.HFWidgetBound;

import com.belbetra.apputils.jni.CldAppUtilJni;
import com.belbetra.cm.misc.statistics.CldNvStatistics;
import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.navi.displayer.CldGuideDrawer;
import com.belbetra.cm.ui.navi.util.CldGuideRecord;
import com.belbetra.cm.ui.navi.util.CldGuideUtils;
import com.belbetra.cm.ui.navi.util.CldUiGuideUtil;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.route.CldRouteUtil;
import com.belbetra.log.CldLog;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.guide.CldGuide;
import com.belbetra.nv.guide.guider.CldGuider;
import com.belbetra.nv.h.R;
import com.belbetra.nv.location.CldLocator;
import com.belbetra.nv.map.CldMapController;
import com.belbetra.nv.route.CldRoute;
import com.belbetra.nv.setting.CldMapSetting;

import hmi.packages.HPDefine;
import hmi.packages.HPGuidanceAPI;
import hmi.packages.HPLocAPI;
import hmi.packages.HPSysEnv;
import hmi.packages.HPWidgetEvent;

import java.util.Date;

/**
 * Subclasses supply onClickPrimary, which sees each click before the base switch and can consume
 * it, and onHanderPrimaryMsg, which runs after the base message handling.
 */
public abstract class CldModeBaseA4 extends BaseHFModeFragment {
    
	/**
	 * The four layer fields are looked up by name in initLayers after bindLayer, so they are only
	 * usable once initLayers has run.
	 */
	private HFLayerWidget layHalfJv;
	private HFLayerWidget layInformation;
	
	/** 底部控制条所在层 */
	private HFLayerWidget layBottom;
	
	private HFLayerWidget layNormal;
	
	/**
	 * Source of guidance info for onUpdate and JVDrawer; set in initData from
	 * CldGuide.getNavigator().
	 */
	protected CldGuider guider;
	private View mView;
	private HFLayerWidget layCamera;
	
	/**
	 * Image widget "imgBGHalfJv". Its draw listener, JVDrawer, paints the JV bitmap straight onto
	 * the widget canvas.
	 */
	private HFImageWidget jvWidget;
	
	/**
	 * Pixel work buffer of width*height ints for the JV bitmap call. initControls reallocates it
	 * only when it is null or too small, and recycle() drops it on close.
	 */
	private int[] jvScreenBuffer32;
	
	/**
	 * A single listener instance is shared by the half-JV, information and normal layers, so the
	 * mirror transform applies to all three at once.
	 */
	protected HFLayerWidget.ILayerDrawListener drawListener;
	
	
	private HPSysEnv mSysEnv;
	private HMIOnCtrlClickListener mClickListener;
	
	/**
	 * IDs local to this mode, passed to bindControl and matched in the click switch. Case labels
	 * in one switch must be distinct, so these cannot equal the CldCommCtrlId values used there.
	 */
	private final int WIDGRT_BTN_RETURN = 0x0001;

	private final int WIDGRT_LBL_CARDIRECTION = 0x0002 ;
	private final int WIDGRT_IMG_CARDIRECTION = 0x0003;
	/** 显示 GPS信息 */
	private final int WIDGRT_LBL_GPSCONTENT = 0x0004;
	// 地图镜像
	protected final int WIDGRT_BTN_REFLECTION = 0x0005;
	// 左上角gps层
	private final int WIDGRT_LAY_GPS = 0x0006;
	// 中间惯性导航层
	private final int WIDGRT_LAY_INERTIAL = 0x0007;
	// 底部动态条的层
	private final int WIDGRT_LAY_BOTTOM = 0x0008;
	// 放大路口的背景
	private final int WIDGRT_IMG_MAIN_BG = 0x0009;
	// 正常的层
	private final int WIDGRT_LAY_NORMAL = 0x000A;
	// 城市图标
	private final int WIDGRT_IMG_CITY = 0x000B;
	/**显示城市名称*/
	private final int WIDGRT_LBL_CITY = 0x000C;
	
	
	/*大JV路口到达时间*/
	private final int WIDGRT_LBL_JV_TIME = 0x000D;
	/*大JV路口到达的距离*/
	private final int WIDGRT_LBL_JV_DIS = 0x000E;
	
	private final int WIDGRT_IMG_JV_TIME = 0x000F;
	/*大JV路口到达的距离*/
	private final int WIDGRT_IMG_JV_DIS = 0x0010;
	
	private final int WIDGRT_LBL_GPS_TIP = 0x0011;
	
	/*下一个路口的进入导航时间或者在行驶信息*/
	private final int WIDGRT_LBL_NEXT_ENTER = 0x0012;
	private final int WIDGRT_LBL_JV_NEXT_ENTER = 0x0013;
	
	 @Override
	protected String getModeName() {
		return "A4.lay";
	}

	private HFButtonWidget mirrorBtn = null;
	/**
	 * Capacity of jvScreenBuffer32. Because only growth forces a new array, a 400x300 widget
	 * (120000 ints) rotated to 300x400 keeps the same buffer.
	 */
	private int mJvBuffSize = 0;
	/**
	 * True only while changeOrientation runs. JVDrawer and the location-refresh handler return
	 * early while it is set, so nothing draws against a half-rebuilt layout.
	 */
	private boolean isChangeOrationning;
    @Override
	protected boolean onInit() {
        isChangeOrationNeedRenewModeData = true;
        CldModeUtils.enableChangeOration(this, true);
        // Order matters: initControls uses mClickListener and mirrorBtn, which initData creates.
        initData();
        initLayers();
        initControls();
        setOnMessageListener(new HMIOnMessageListener());
        return super.onInit();
    }

    private void initData(){
	    CldGuide.setNaviRefreshType(1);
	    guider = CldGuide.getNavigator();
	    mSysEnv = CldNvBaseEnv.getHpSysEnv();
	    mClickListener = new HMIOnCtrlClickListener();
	    mirrorBtn = this.getButton("btnMirror");
    }
	
	@Override
    protected void changeOrientation(int orientation) {
        isChangeOrationning = true;
        //切换期间停止jv绘制
        CldGuide.setDisplayJvPic(false);
        // initControls, reached through onInit below, attaches a fresh JVDrawer.
        jvWidget.setOnDrawListener(null);
        super.changeOrientation(orientation);
        onInit();
        onResume();
        onUpdate();
        isChangeOrationning = false;
        CldGuide.setDisplayJvPic(true);
    }
	
	/**
	 * Called from onClose. Leaving the buffer null makes the next initControls allocate a new one.
	 */
	private void recycle(){
        jvScreenBuffer32 = null;
        System.gc();
	}

	@Override
	protected boolean initControls() {
		    //界面点击事件监听接口
            setListener(mClickListener);
            bindControl(WIDGRT_BTN_RETURN, "btnReturn");
            bindControl(WIDGRT_BTN_REFLECTION, "btnMirror");
            bindControl(WIDGRT_IMG_MAIN_BG, "imgBGMain");
            
            jvWidget = getImage("imgBGHalfJv");
            if(jvWidget!=null){
	            HFWidgetBound jvBound = jvWidget.getBound();
	            // For a 480x360 widget, size is 172800. A new array is made only when the old
	            // capacity is below that.
	            int size = jvBound.getWidth()*jvBound.getHeight();
	            if(jvScreenBuffer32==null || mJvBuffSize <size){
	                jvScreenBuffer32 = null;
	                jvScreenBuffer32 = new int[size];
	                mJvBuffSize = size;
	            }
	            jvWidget.setOnDrawListener(new JVDrawer());
            }
            bindControl(CldModeUtils.CldCommCtrlId.COMMON_GUIDE_LBL_NEXT_DIS, "lblKmDistance", null);//距离下一个路口的距离
            bindControl(CldModeUtils.CldCommCtrlId.COMMON_GUIDE_IMG_NEXT_DIRECTION, "imgDirection", null); //direction路口的景象
            bindControl(CldModeUtils.CldCommCtrlId.COMMON_GUIDE_LBL_REMAINDISTANCE, "lblDistance", null);  //待走的距离
            bindControl(CldModeUtils.CldCommCtrlId.COMMON_GUIDE_IMG_IMG_MULT, "imgMute", null);      //静音
            // Landscape binds the remaining-time label and the full-JV hide button; portrait binds
            // btnClose instead. The click switch handles all of these IDs in one JV toggle case.
            if(!CldModeUtils.isPortraitScreen()){
          	  	bindControl(CldModeUtils.CldCommCtrlId.COMMON_GUIDE_LBL_RAMIAN_TIME, "lblTime", null);       //待走的时间
          	  	bindControl(CldModeUtils.CldCommCtrlId.COMMON_GUIDE_FULL_JV_BTN_HIDEJV, "btnBGNJvRdInfo_1");
            }else{
            	bindControl(CldModeUtils.CldCommCtrlId.COMMON_GUIDE_JV_BTN_HIDEJV, "btnClose");
            }
            
            bindControl(WIDGRT_LBL_CITY, "lblCity", null);       //城市名称
            bindControl(WIDGRT_IMG_CITY, "imgCity", null);      //城市背景
            
            bindControl(CldModeUtils.CldCommCtrlId.COMMON_GUIDE_JV_PGB_PROGRESS, "pgbJVProgress", null);      //大JV的进度条
            bindControl(CldModeUtils.CldCommCtrlId.COMMON_GUIDE_JV_LBL_NEXTROAD, "lblJVName", null);      //大JV的名称
            bindControl(CldModeUtils.CldCommCtrlId.COMMON_GUIDE_JV_LBL_NEXT_DIS, "lbljvdis", null);      //大的JV的图片和距离
            
            bindControl(CldModeUtils.CldCommCtrlId.COMMON_GUIDE_LBL_NEXT_DISALONG, "lblAlong", null);      
            bindControl(CldModeUtils.CldCommCtrlId.COMMON_GUIDE_LBL_NEXT_ROADNAMEALONG, "lblAnterograde", null);      
            bindControl(WIDGRT_LBL_NEXT_ENTER, "lblNext", null);      
            bindControl(CldModeUtils.CldCommCtrlId.COMMON_GUIDE_LBL_NEXT_ROADNAME, "lblNextRoad", null);      
            bindControl(CldModeUtils.CldCommCtrlId.COMMON_GUIDE_JV_IMG_DIRECITON, "imgNext", null);      
            
            //缺少GPS的Tip
            bindControl(WIDGRT_LBL_GPS_TIP, "lblPosition", null);      
            bindControl(WIDGRT_LBL_JV_NEXT_ENTER, "lblNext1", null);      
            
            
            // Binding the half-JV background as a control lets a tap on the JV picture toggle the
            // JV display.
            bindControl(CldModeUtils.CldCommCtrlId.COMMON_GUIDE_JV_IMG_BGHALFJV, "imgBGHalfJv");//此为半jv的背景，为了给下一个JV添加点击事件
            bindControl(CldModeUtils.CldCommCtrlId.COMMON_GUIDE_IMG_IMG_MULT1, "imgMute1");      
            
            
            // isMirror is static, so the button text matches the mirror state carried over from
            // earlier instances or rebuilds.
            mirrorBtn.setText(isMirror ? "正像" : "镜像");
            
            return false;
	}

	/**
	 * Shared by every instance and read in drawListener on each layer draw.
	 */
	private static boolean isMirror = false;
    /**
     * Compared with HFModesManager.getOrientation() when leaving through Back or the return
     * button. A mismatch sets the static isChangeOration before returnMode().
     */
    public static int enterOritation;
    public static boolean isChangeOration = false;
    /**
     * Glint-loop state: 2 means running and 1 means stopped. It starts at 0, and
     * startPlayGlintFrame acts only on 1, so the loop can start only after stopPlayGlintFrame has
     * run at least once.
     */
    private static int playGlintstatus = 0;
    /**
     * Maps the render-mode setting to the value getJvPicJoinTurn receives. Setting 1 gives 1 and
     * setting 2 gives 0. Setting 0 asks the native getMapDisplayMode using time and position,
     * where a result of 1 gives 1 and 2 gives 0. Everything else, including no known location,
     * stays at 1.
     */
    private int getDayOrNight(){
	    int dayOrNight = 1;
	    int dayNight = CldMapSetting.getMapRenderMode();
        if(dayNight == 1)
		{
            dayOrNight = 1;
		}		
        else if (dayNight == 2)
		{
            dayOrNight = 0;
		}
        else if(dayNight ==0)
        {
            HPDefine.HPWPoint loc =  CldLocator.getLocationPosition();
            if(loc!=null){
                int x = (int)loc.x;
                int y = (int)loc.y;
                int ret=0;
                CldLocator.GPSInfo gpsInfo = CldLocator.getGpsInfo();
                // The GPS clock is used when GPS is valid. If GPS is valid but the fix carries no
                // time, ret stays 0 and the default 1 is kept.
                if(CldLocator.isGpsValid() && gpsInfo != null){
                    HPDefine.HPSysTime t = gpsInfo.time;
                    if(t!=null){
                        ret = CldAppUtilJni.getMapDisplayMode(t.Year, t.Month, t.DayOfWeek, t.Day, t.Hour, t.Minute, t.Second, x, y);
                    }
                }else{
                    Date t = new Date();
                    // Date counts years from 1900 and months from 0, hence +1900 and +1.
                    // Day-of-week is passed as 0.
                    ret = CldAppUtilJni.getMapDisplayMode(t.getYear()+1900, t.getMonth()+1, 0, t.getDate(), t.getHours(), t.getMinutes(), t.getSeconds(), x, y);
                    
                }
                if(1 == ret){
                    dayOrNight = 1;
                }
                else if(2 == ret){
                    dayOrNight = 0;
                }
            }
        }
        return dayOrNight;
    }
	
	@Override
	protected boolean initLayers() {
	    bindLayer(CldModeUtils.CldCommLayerId.COMMON_GUIDE_LAY_HALFJV, "layHalfJv", false);
	    bindLayer(CldModeUtils.CldCommLayerId.COMMON_GUIDE_LAY_C0MMON, "layInformation", false);
	    bindLayer(WIDGRT_LAY_BOTTOM, "layBottom", true);//加载底部层并且设置默认显示
	    this.getLayer(WIDGRT_LAY_BOTTOM).setVisibility(View.VISIBLE);
	    bindLayer(WIDGRT_LAY_NORMAL, "layNormal", true);
	    layHalfJv = this.getLayer("layHalfJv");
	    if(!CldModeUtils.isPortraitScreen()){
  		  	mView = LayoutInflater.from(this.getContext()).inflate(R.layout.full_guide_line, null);
  		  	layHalfJv.addView(mView);
	    }
	    
	    layInformation =this.getLayer("layInformation");
	    
	    layNormal =this.getLayer("layNormal");
	    
	    layBottom   =  this.getLayer("layBottom");
	    
	    // When mirrored, the canvas is scaled by -1 on y around the layer centre, so content flips
	    // top-to-bottom. save/restore keeps the flip from leaking into later drawing on the same
	    // canvas.
	    drawListener= new HFLayerWidget.ILayerDrawListener() {
	    	
			@Override
			public void draw(Canvas canvas, AbsoluteLayout lay) {
				CldLog.d("anim", "isMirror = " + isMirror);
				if(isMirror){
					CldLog.d("anim", "isMirror");
					canvas.save();
					canvas.scale(1, -1, lay.getWidth()/2, lay.getHeight()/2);
					HFLayerWidget _lay = (HFLayerWidget)lay;
					_lay.superDraw(canvas);
					canvas.restore();
				} else {
					HFLayerWidget _lay = (HFLayerWidget)lay;
					_lay.superDraw(canvas);
				}
			}
	    };
	    
	    //将层背景变成透明
	    layHalfJv.setBackgroundColor(0);
	    // Background 0 is fully transparent, so what lies beneath these layers stays visible.
	    layInformation.setBackgroundColor(0);
	    layNormal.setBackgroundColor(0);
	    layHalfJv.setLayerDrawListener(drawListener);
	    layInformation.setLayerDrawListener(drawListener);
	    layNormal.setLayerDrawListener(drawListener);
	    // Message 1 hides the bottom bar. Removing any pending one before posting restarts the
	    // 10-second countdown instead of queuing several.
	    mHandle.removeMessages(1);
	    //10S后没有进行操作隐藏底部条
	    mHandle.sendEmptyMessageDelayed(1, 10000);
		return false;
	}
	
	/**
	 * Syncs layer and widget visibility with the JV state and location status. With JV shown, the
	 * bottom, normal and information layers are hidden. Otherwise the normal and information
	 * layers are shown, and the bottom bar stays under the timer and click handlers. It returns
	 * early without changes if there is no JV data or location API.
	 */
	private void autoChangeUI(HPGuidanceAPI.HPGDInfo gdInfo)
	{
		HPLocAPI locApi = CldNvBaseEnv.getHpSysEnv().getLocAPI();
		HPGuidanceAPI.HPGDJV jv = gdInfo.getJv();
	
		if( jv == null || locApi == null)
			return;
		CldModeUtils.setLayerVisible(this, CldModeUtils.CldCommLayerId.COMMON_GUIDE_LAY_HALFJV, CldGuide.isDisplayJvPic());
		if(!CldModeUtils.isPortraitScreen()){
			if(mView!=null)mView.setVisibility(CldGuide.isDisplayJvPic()?View.VISIBLE:View.GONE);
			CldModeUtils.setWidgetVisible(this, CldModeUtils.CldCommCtrlId.COMMON_GUIDE_LBL_RAMIAN_TIME, !CldGuide.isDisplayJvPic());
		}
		
		if ( CldGuide.isDisplayJvPic() )
		{
			CldModeUtils.setLayerVisible(this, WIDGRT_LAY_BOTTOM, false);
			CldModeUtils.setLayerVisible(this, WIDGRT_LAY_NORMAL, false);
			getLayer(WIDGRT_LAY_BOTTOM).setVisibility(View.GONE);
			getLayer(WIDGRT_LAY_NORMAL).setVisibility(View.GONE);
		}
		else
		{
			CldModeUtils.setLayerVisible(this, WIDGRT_LAY_NORMAL, true);
			getLayer(WIDGRT_LAY_NORMAL).setVisibility(View.VISIBLE);
		}
		//隐藏整个layInfo
		CldModeUtils.setLayerVisible(this, CldModeUtils.CldCommLayerId.COMMON_GUIDE_LAY_C0MMON, !CldGuide.isDisplayJvPic());
		// The next-distance label, direction image and enter label appear only once the first fix
		// is recorded. The GPS tip shows until then.
		CldModeUtils.setWidgetVisible(this, CldModeUtils.CldCommCtrlId.COMMON_GUIDE_LBL_NEXT_DIS, CldGuideRecord.getInStance().isLocFInish());
		CldModeUtils.setWidgetVisible(this, CldModeUtils.CldCommCtrlId.COMMON_GUIDE_IMG_NEXT_DIRECTION, CldGuideRecord.getInStance().isLocFInish());
		CldModeUtils.setWidgetVisible(this, WIDGRT_LBL_GPS_TIP, !CldGuideRecord.getInStance().isLocFInish());
		CldModeUtils.setWidgetVisible(this, WIDGRT_LBL_NEXT_ENTER, CldGuideRecord.getInStance().isLocFInish());
		
		CldModeUtils.setWidgetVisible(this, CldModeUtils.CldCommCtrlId.COMMON_GUIDE_LBL_NEXT_DISALONG, CldGuideUtils.isShowAlong( gdInfo ));
		CldModeUtils.setWidgetVisible(this, CldModeUtils.CldCommCtrlId.COMMON_GUIDE_LBL_NEXT_ROADNAMEALONG, CldGuideUtils.isShowAlong( gdInfo ));
		CldModeUtils.setWidgetVisible(this, CldModeUtils.CldCommCtrlId.COMMON_GUIDE_LBL_NEXT_DIS, !CldGuideUtils.isShowAlong( gdInfo ));
		
	}
	
	/**
	 * Along a road the label reads "行驶" (driving). Otherwise it shows the next-junction entry tip.
	 */
	public void drawNormalEnter(HFModeWidget pobjMode, HPGuidanceAPI.HPGDInfo in_pGDInfo){
		HFLabelWidget nextEnterLbl = (HFLabelWidget) CldModeUtils.findWidgetById(pobjMode, WIDGRT_LBL_NEXT_ENTER);
		if(nextEnterLbl !=null ){
			if( CldGuideUtils.isShowAlong( in_pGDInfo ) ){
				nextEnterLbl.setText("行驶");
			}else{
				nextEnterLbl.setText(CldGuideUtils.getNextEnterTip(in_pGDInfo));
			}
		}
	}
	
	public void drawJVEnter(HFModeWidget pobjMode, HPGuidanceAPI.HPGDInfo in_pGDInfo){
		HFLabelWidget nextEnterLbl = (HFLabelWidget) CldModeUtils.findWidgetById(pobjMode, WIDGRT_LBL_JV_NEXT_ENTER);
		if(nextEnterLbl !=null ){
			nextEnterLbl.setText(CldGuideUtils.getNextEnterTip(in_pGDInfo));
		}
	}
	
	 @Override
	protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument event) {
    if(event.eventType== 1 &&
            event.eventSubtype == 2){ 
            HPWidgetEvent.HPWidgetKeyArgument keyEvent = event.getKeyEventArgs(); 
                if(   keyEvent.keyCode == KeyEvent.KEYCODE_BACK){ 
                    if(enterOritation != HFModesManager.getOrientation() ){
                        isChangeOration = true;
                    }
                    HFModesManager.returnMode();
                    return true;
                }else if( keyEvent.keyCode==KeyEvent.KEYCODE_VOLUME_DOWN||
                        keyEvent.keyCode==KeyEvent.KEYCODE_VOLUME_UP ){
                    //音量调节时刷新界面
                    onUpdate();
                    return true;
                }
           }
        return super.onMessageProc(event);
	 
	 }
	
	@Override
	protected boolean onReEnter() {
		layBottom.setVisible(true);
		mHandle.removeMessages(1);
	    //10S后没有进行操作隐藏底部条
	    mHandle.sendEmptyMessageDelayed(1, 10000);
		return super.onReEnter();
	}



	@Override
    protected boolean onUpdate() {
		HPGuidanceAPI.HPGDInfo gdInfo = guider.getNavigationInfomation();
		HPLocAPI locApi = CldNvBaseEnv.getHpSysEnv().getLocAPI();
		HPGuidanceAPI.HPGDJV jv = gdInfo.getJv();
		if( jv == null || locApi == null){
		    return false;
		}
		
		if(!CldGuideRecord.getInStance().isLocFInish() && CldLocator.isGpsValid()){
            CldGuideRecord.getInStance().setLocFInish(true);
		}
		boolean isHighWay = locApi.isHighWay();
		
		if( isHighWay && !CldGuide.isDisplayJvPic())
		{
			CldGuide.filterNoNameICJCSA( gdInfo );
		}
		autoChangeUI(gdInfo);
		
		if( CldGuide.isDisplayJvPic())
		{
		    CldGuideDrawer.drawNexCrossDistance( 1, this, gdInfo );
			//绘制路口名称
			CldGuideDrawer.drawNextCrossRoadName( 1, this, gdInfo, false );
			CldGuideDrawer.drawHalfJVProgress(this, gdInfo, false);
			CldGuideDrawer.drawRemainDistanceAndTime( this, gdInfo);
			CldGuideDrawer.drawNormalDirection( 1, this, gdInfo );
			//路口进入时间
			drawJVEnter(this, gdInfo);
		}
		else
		{
			// Before the first fix, only remaining distance and time are drawn in the normal
			// layout.
			if(CldGuideRecord.getInStance().isLocFInish()){
				//绘制导航点
				CldGuideDrawer.drawNormalDirection( 0, this, gdInfo );
				//路口进入时间或者在行驶
				drawNormalEnter(this, gdInfo);
				//绘制路口名称
				CldGuideDrawer.drawNextCrossRoadName( 0, this, gdInfo, true );
				//绘制路口距离
				CldGuideDrawer.drawNexCrossDistance( 0, this, gdInfo );
			}
			//到达终点剩余时间
			CldGuideDrawer.drawRemainDistanceAndTime( this, gdInfo );
		}
		//左上角和底部动态条显示
		CldGuideDrawer.drawNormalMuitImg( this );
		//城市名称的绘制
		drawCityName(this);
		
		CldModeUtils.enableChangeOration(this, !CldModeUtils.isRotationLocked());
		
		return super.onUpdate();
    }

	/**
	 * Shows the current city only when it differs from the start city and no JV is shown. The
	 * start city loses a trailing "市" before comparing. A start of "北京市" becomes "北京", so a
	 * current "北京" hides the label and "天津" shows it.
	 */
	private void drawCityName(HFModeWidget pobjMode)
	{
        if(pobjMode == null || CldGuide.isDisplayJvPic()){
            return; 
         }
		HFLabelWidget mLblCity = (HFLabelWidget) pobjMode.findWidgetById(WIDGRT_LBL_CITY);
		HFImageWidget mImgCity = (HFImageWidget) pobjMode.findWidgetById(WIDGRT_IMG_CITY);
		if(mLblCity == null || mImgCity == null){
			return ;
		}
		
		String currCity = CldUiGuideUtil.getmCurrentCity();
		String startCity = CldUiGuideUtil.getmStartCity();
		if(startCity != null && startCity.endsWith("市")){
			startCity = startCity.substring(0, startCity.length()-1);
		}
		boolean bShowCityName = false;
		if(!CldRouteUtil.isEmpty(currCity) && !CldRouteUtil.isEmpty(startCity)
		        	&& !currCity.equals(startCity) && !CldGuide.isDisplayJvPic()){
			bShowCityName = true;
		}
		if (bShowCityName) {       //城市图标显示 
			mLblCity.setText(currCity);
			mLblCity.setVisibility(View.VISIBLE);
			mImgCity.setVisibility(View.VISIBLE);
		} else { 
			mLblCity.setVisibility(View.GONE);
			mImgCity.setVisibility(View.GONE);
		}
		
	}
	
    @Override
    public void onResume() {
        super.onResume();
        this.getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override  
    public void onPause() { 
        super.onPause();
        this.getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

	@Override
	protected boolean onClose() {
		recycle();
		stopPlayGlintFrame();
		CldLog.i("A4", "onClose");
		return super.onClose();
	}
	
	/**
	 * Moves only from 1 to 2 and posts the first tick after glintTimeGap. Repeat calls while
	 * running do nothing, so only one loop exists.
	 */
	public void startPlayGlintFrame(){
        if (1 == playGlintstatus)
        {
            playGlintstatus = 2;
            mHandle.sendEmptyMessageDelayed(CldModeBaseA4.this.MSG_A1_GlINT_UPDATE, glintTimeGap);
        }
	}
	
	/**
	 * Drops any pending tick, so the loop ends, and marks the state stopped.
	 */
	public void stopPlayGlintFrame(){
		mHandle.removeMessages(MSG_A1_GlINT_UPDATE);
        playGlintstatus = 1;
	}
	

	/**
	 * Period of the glint refresh loop in milliseconds.
	 */
	private int glintTimeGap = 400;
	private final int MSG_A1_GlINT_UPDATE = 5;
	/**
	 * A no-argument Handler binds to the Looper of the thread that creates this object. Message 1
	 * hides the bottom bar. The glint message runs onUpdate and re-posts itself, removing any
	 * pending copy first so only one stays queued.
	 */
	private Handler mHandle = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) 
			{
				case 1:
		              if(layBottom.getVisible()){
		                layBottom.setVisible(false);
		            }
                    break;
                case MSG_A1_GlINT_UPDATE:
                    onUpdate();
                    CldModeBaseA4.this.mHandle.removeMessages(MSG_A1_GlINT_UPDATE);
                    CldModeBaseA4.this.mHandle.sendEmptyMessageDelayed(CldModeBaseA4.this.MSG_A1_GlINT_UPDATE , glintTimeGap);
                    break;
                default:
                    break;
			}
		    super.handleMessage(msg);
		}
	};
	
	/**
	 * True only when the JV has at least one pin and that first pin exists. Its eSPGPType must not
	 * be 1 or 2, lRemLength must be at most 50, and eDirection must not be 7 or 0. The vehicle
	 * must also be moving on valid GPS with average speed above 5, or be in emulation. For
	 * example, lRemLength 30 at speed 10 with type 0 passes, while 60 fails.
	 */
	private boolean check(HPGuidanceAPI.HPGDInfo gdInfo){
       boolean bPlayGlintFrame = true;
        HPGuidanceAPI.HPGDJV jvInfo = gdInfo.getJv();

        if (jvInfo != null && jvInfo.ucNumber > 0) {
            HPGuidanceAPI.HPGDPinInfo nextPoit = jvInfo.getPinInfo(0);
            int spGpType = nextPoit != null ? nextPoit.eSPGPType : 0;
            CldLocator.GPSInfo gpsInfo = CldLocator.getGpsInfo();
            if (nextPoit == null || spGpType == 1||spGpType == 2||
                    nextPoit.lRemLength > 50
                    || !((CldLocator.isGpsValid() && gpsInfo != null && gpsInfo.dAvgSpeed > 5 )
                                || CldGuide.isInNaviEmuStatus())
                    || jvInfo.eDirection == 7
                    || jvInfo.eDirection == 0) {
                bPlayGlintFrame = false;
            }
        }else{
            bPlayGlintFrame = false;
        }
       return bPlayGlintFrame;
    }

    /**
     * When onClickPrimary returns true, none of the cases below run for that click.
     */
    protected class HMIOnCtrlClickListener implements
            HFBaseWidget.HFOnWidgetClickInterface {
        @Override
        public void onClick(HFBaseWidget sender) {
        	
            if(onClickPrimary(sender))
            	return;
            
            switch (sender.getId()) {
                case WIDGRT_BTN_RETURN:
                    //返回 
					if(enterOritation != HFModesManager.getOrientation()){
						isChangeOration = true;
					}
                    
                    HFModesManager.returnMode();
                    break;
                case WIDGRT_BTN_REFLECTION:
                    //镜像点击事件 ， 设置提示文字和地图镜像
                    isMirror = !isMirror;
                    if(isMirror){
                    	//显示底部条
      	              	layBottom.setVisible(true);
                        mirrorBtn.setText("正像");
                    }else{
                    	//显示底部条
    	              	layBottom.setVisible(true);
                        mirrorBtn.setText("镜像");
                    }
                    //刷新各图层
                    layHalfJv.invalidate();
                    layInformation.invalidate();
                    layNormal.invalidate();
                	mHandle.removeMessages(1);
                   //10S后没有进行操作隐藏底部条
                    mHandle.sendEmptyMessageDelayed(1, 10000);
                    break;
                case WIDGRT_IMG_MAIN_BG:
                	// A tap while the JV is shown switches it off and refreshes map and screen.
                	// Either branch then shows the normal layer and bottom bar and restarts the
                	// hide timer.
                	if( CldGuide.isDisplayJvPic() )
                	{
                        CldGuide.setDisplayJvPic( !CldGuide.isDisplayJvPic() );
                        CldMapController.getInstatnce().updateMap( true );
                        onUpdate();
                        getLayer(WIDGRT_LAY_NORMAL).setVisible(true);
                        layBottom.setVisible(true);
                        mHandle.removeMessages(1);
                       //10S后没有进行操作隐藏底部条
                        mHandle.sendEmptyMessageDelayed(1, 10000);
                	}else{
                		getLayer(WIDGRT_LAY_NORMAL).setVisible(true);
                        layBottom.setVisible( true );
                        mHandle.removeMessages(1);
                       //10S后没有进行操作隐藏底部条
                        mHandle.sendEmptyMessageDelayed(1, 10000);
                	}
                	break;
                case CldModeUtils.CldCommCtrlId.COMMON_GUIDE_JV_BTN_HIDEJV:
                case CldModeUtils.CldCommCtrlId.COMMON_GUIDE_JV_IMG_BGHALFJV:
                case CldModeUtils.CldCommCtrlId.COMMON_GUIDE_FULL_JV_BTN_HIDEJV:
                	// Each JV close or background tap flips JV display, forces a map redraw and
                	// refreshes widgets at once.
                	CldGuide.setDisplayJvPic( !CldGuide.isDisplayJvPic() );
                    CldMapController.getInstatnce().updateMap( true );
                    onUpdate();
	            break;
            }
        }
    }
	
    /**
     * Handles guidance messages, then passes each one to onHanderPrimaryMsg. A location refresh
     * during rotation returns before that call.
     */
    protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {
        @Override
        public void OnHandleMessage(Context context, Message msg) {
            switch (msg.what) {
                case CldModeUtils.CLDMessageId.MSG_LOC_REFRESHED:
                {
					// On a location refresh, new guidance info is requested and the live position
					// is stored. The screen is refreshed, the guidance voice is played, and usage
					// statistics are updated.
					if ( isChangeOrationning )
						return;
                    //更新显示和声音
                	HPGuidanceAPI.HPGDInfo gdInfo = guider.requestNewGuideInfomation();
                    //取实时定位来显示点
                    HPDefine.HPWPoint locPoint = CldLocator.getCurrentPositionEx();
                    CldLocator.setLocationPosition(locPoint);
					
					// When check passes and the loop is stopped, one immediate refresh runs before
					// the loop starts. While it runs, refreshes come only from the loop. When
					// check fails, this refreshes directly and stops the loop.
					if ( check( gdInfo ) )
                	{
                		if( playGlintstatus == 1 )
                			onUpdate();
                		startPlayGlintFrame();
                	}else{
                		onUpdate();
                		stopPlayGlintFrame();
                	}
					
                    mSysEnv.getVoiceAPI().playGD();

                    //记录用户使用情况
                    CldNvStatistics.updateNaviData(gdInfo);
                }
                break;
                //重新规划
                case CldModeUtils.CLDMessageId.MSG_ID_ROUTE_YAWINGPLAN_START:
                {
                	// Shows "正在重新规划..." (re-planning) until a success or failure message cancels
                	// it.
                	CldProgress.showProgress("正在重新规划... ");
                }
                break;
                case CldModeUtils.CLDMessageId.MSG_ID_ROUTE_YAWINGPLAN_SUCCESS:
                    CldModeUtils.playWarningVoice();//路径重算播放音效
					CldProgress.cancelProgress();
                    break;
                case CldModeUtils.CLDMessageId.MSG_ID_ROUTE_YAWINGPLAN_FIAL:
            	    CldProgress.cancelProgress();
					// Only in E mode does a failed re-plan toast the error code. The code is read
					// as the Integer in msg.obj.
					if(CldNvBaseEnv.isEMode()){
                		Integer errCode = (Integer)msg.obj;
                		Toast.makeText(CldModeBaseA4.this.getContext(), "路径重算失败,错误码:"+errCode, Toast.LENGTH_LONG).show();
                	}
                    break;
               case CldModeUtils.CLDMessageId.MSG_ID_GUIDE_FINISH:
            	   // When guidance finishes, the guider is torn down and the route is cleared.
            	   guider.doDestroy();
            	   CldRoute.clearRoute();
            	   break ;
               case CldModeUtils.CLDMessageId.MSG_ID_A_OPEN_GPS_TIP:
            	   CldModeUtils.promptOpenGpsSwitch();
            	   break;
                default:
                   break;
            }
            if(onHanderPrimaryMsg(context, msg))
            	return;
        }
    }
    
	
	protected abstract boolean onClickPrimary(HFBaseWidget sender);
	
	protected abstract boolean onHanderPrimaryMsg(Context context, Message msg);
	
	
	/**
	 * Paints the JV picture onto jvWidget. It returns false while rotating or when no bitmap comes
	 * back. With no JV, or a JV of eType 0, it returns true without drawing. Otherwise it fetches
	 * a bitmap of the widget size, filled through jvScreenBuffer32, and draws it to fill the
	 * widget.
	 */
	private class JVDrawer implements HFBaseWidget.HFOnWidgetDrawInterface{

		@Override
		public boolean onDraw(HFBaseWidget widget, Canvas canvas) {
			if ( isChangeOrationning )
				return false;
			HPGuidanceAPI.HPGDInfo gdInfo = guider.getNavigationInfomation();
			if( gdInfo == null || gdInfo.getJv() == null || gdInfo.getJv().eType == 0 )
				return true;
			
			int w = jvWidget.getBound().getWidth();
			int h = jvWidget.getBound().getHeight();
			Bitmap bm = null;
			
			{
				bm = CldGuide.getJvPicJoinTurn(getDayOrNight(), w, h, jvScreenBuffer32);
				if( bm== null )return false;
			}
			
			BitmapDrawable drawable = new BitmapDrawable( bm );
			drawable.setBounds(0, 0, w, h);
			drawable.draw(canvas);
			// The bitmap is requested fresh on every draw and is not needed after drawing, so it
			// is recycled at once.
			bm.recycle();
			return true;
		}
		
	}

}
