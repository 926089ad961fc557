/*
 * Connects the map and mode UI to the clan services: traffic (CldKNvTmc), nearby-user positions
 * (CldKNvUser) and corporate warnings (CldTmsCorpWarningUtil). Setting toggles and visibility
 * calls become map layer changes. User positions become CldKUMarker overlays in a hot-spot group
 * keyed "CldKUser". Map clicks become CldSpot lists for CldSpotManager. Refresh requests go
 * through the shared mHandler, which drops any pending message of the same id and reposts it 3000
 * ms later, so a burst of requests ends in one fetch. The scale index sets what is drawn: markers
 * and warnings at 10 or below, traffic disabled above 11, clicks handled at 7 or below.
 */
package com.belbetra.cm.ui.navi.util;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFDynamicDrawable;
import cnv.hf.widgets.HFModeFragment;
import cnv.hf.widgets.HFModeWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.listener.CldKNvClanBaseListener;
import com.belbetra.cm.listener.CldKNvTmcListener;
import com.belbetra.cm.listener.CldKNvUserListener;
import com.belbetra.cm.misc.statistics.CldNvStatistics;
import com.belbetra.cm.ui.hotspots.CldSpot;
import com.belbetra.cm.ui.hotspots.CldSpotManager;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.CldOnTimeAlarm;
import com.belbetra.device.CldPhoneNet;
import com.belbetra.kclan.ktmc.CldEventInfo;
import com.belbetra.log.CldLog;
import com.belbetra.mapapi.search.CldSearchUtils;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.h.R;
import com.belbetra.nv.kclan.CldKNvClanBase;
import com.belbetra.nv.kclan.CldKNvTmc;
import com.belbetra.nv.kclan.CldKNvUser;
import com.belbetra.nv.map.CldMapApi;
import com.belbetra.nv.map.overlay.Overlay;
import com.belbetra.nv.map.overlay.impl.CldHotSpotManager;
import com.belbetra.nv.map.overlay.impl.CldKUMarker;
import com.belbetra.nv.map.overlay.impl.MarkImageDesc;
import com.belbetra.nv.setting.CldKclanSetting;
import com.belbetra.ols.module.account.CldKAccountAPI;
import com.belbetra.ols.module.delivery.CldSapKDeliveryParam;
import com.belbetra.ols.module.position.bean.CldKFellow;

import hmi.facades.HWPicresAPI;
import hmi.packages.HPDefine;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class CldKclanUtil {
    // K友图标缩放倍数
    private static final float KFELLOWSCALE = 1f;
    // K友图层的Key
    private static final String KEYKFELLOW = "CldKUser";

    /**
     * Message ids handled by mHandler. Each sender removes any pending message with the same id
     * before posting, so at most one of each kind is queued. The corp-warning refresh uses the
     * literal 104, which must stay distinct from these three.
     */
    private static final int MSG_ID_TRY_UPDATE_KFELLOW = 101;
    private static final int MSG_ID_TRY_UPDATE_RC = 102;
    private static final int MSG_ID_UPDATE_KCLAN_SWITCH = 103;

    // 路况开关按钮图标id
    private static final int RC_SWITCH_ON = 40710;
    /**
     * Each branch passes the same id (ON or OFF) in all four id arguments of setStateDrawable. The
     * TMC button icon depends only on the traffic setting.
     */
    private static final int RC_SWITCH_OFF = 40720;

    // 隐藏前的路况开关状态
    private static boolean lastTmcOpen = CldKclanSetting.isViewTmcOpen();
    // 上次的地图比例尺索引
    private static int lastScaleIndex = -1;

    public static boolean isClickNvHotSpot = false;

    /**
     * Coarse congestion level of a nearby user, computed by getKFellowSpeedLevel. It picks the
     * icon ids in getKFellowIcon, getKFellowTrifficLight and getMapKFellowIcon. STOP is also the
     * result for a null user.
     */
    public enum EKuSpeedLevel {
        STOP, JAM, AMBLE, UNBLOCKED, HIGHJAM
    }

    /**
     * The no-argument Handler constructor binds to the Looper of the thread that initializes this
     * class. Every delayed refresh and button update below runs on that thread.
     */
    private static Handler mHandler = new Handler() {

                                        @Override
                                        public void handleMessage(
                                                final Message msg) {
                                            // 101 asks the user service for the users currently in
                                            // view; 102 forces a traffic update; 103 redraws the
                                            // traffic button of the fragment carried in obj; 104
                                            // fetches corp warnings.
                                            switch (msg.what) {
                                            case MSG_ID_TRY_UPDATE_KFELLOW:
                                                CldKNvUser.getInstance()
                                                        .tryToGetViewKU();

                                                break;
                                            case MSG_ID_TRY_UPDATE_RC:
                                                CldKNvTmc.getInstance().update(
                                                        true);
                                                break;
                                            case MSG_ID_UPDATE_KCLAN_SWITCH: {
                                                // obj is the fragment posted by initTmcSwitch; a
                                                // null fragment is logged in updateTmcSwitch and
                                                // otherwise ignored.
                                                HFModeFragment curObj = (HFModeFragment) msg.obj;
                                                updateTmcSwitch(curObj);
                                            }
                                                break;
                                            case 104: {
                                                CldTmsCorpWarningUtil
                                                        .tryToGetCorpWarning();
                                            }
                                                break;

                                            default:
                                                break;
                                            }
                                        }
                                    };

    /**
     * Listeners are registered before startTask, so results produced once the tasks run already
     * have a listener to reach. Also starts the on-the-hour play task.
     */
    public static void initKclan() {
        CldKNvClanBase.getInstance().init(new CldKNvClanBaseListener());
        CldKNvTmc.getInstance().setKNvTmcListener(new CldKNvTmcListener());
        CldKNvUser.getInstance().setKNvUserListener(new CldKNvUserListener());
        CldKNvTmc.getInstance().startTask();
        CldKNvUser.getInstance().startTask();
        CldOnTimeAlarm.getInstance().startOclockPlayTask();
    }

    /**
     * Clears the clan settings, removes the user marker group (which also requests a map redraw),
     * runs a local traffic update and removes the warnings.
     */
    public static void uninit() {
        CldKclanSetting.uninit();

        CldKclanUtil.removeKFellow();
        CldKNvTmc.getInstance().localUpdate();

        CldTmsCorpWarningUtil.removeWarning();
    }

    /**
     * 拉取到K友位置时
     */
    public static void updateKUserToHotSpots() {

        // Both the setting and a scale index of 10 or below are required. If either fails, nothing
        // happens and any existing markers stay as they are.
        if (CldKclanSetting.isViewKFellowOpen() && isShowKFellow()) {
            final ArrayList<Overlay> hotKFellowList = new ArrayList<Overlay>();
            final List<CldKFellow> kFellowList = CldKNvUser.getInstance()
                    .getViewKFellow();
            // A null list still leads below to an empty group being added or replaced, which
            // clears the markers from the map.
            if (kFellowList != null) {
                for (int i = 0; i < kFellowList.size(); i++) {
                    CldKFellow fellow = kFellowList.get(i);
                    if (fellow != null) {
                        final HPDefine.HPWPoint position = new HPDefine.HPWPoint();
                        position.x = fellow.getX();
                        position.y = fellow.getY();

                        // The result is 0 when the zoom level is outside 0..10, because
                        // getMapKFellowIcon leaves its default there.
                        int idIndexKFellow = getMapKFellowIcon(fellow);

                        // The marker level is 1 for zoom levels 0..7 (the range in which direction
                        // icons can be used) and 0 otherwise.
                        int index = CldMapApi.getZoomLevel();
                        int level = 0;
                        if (index >= 0 && index <= 7)
                            level = 1;

                        MarkImageDesc markDesc = new MarkImageDesc();

                        // The image data is the icon id times 100. For example, an unblocked user
                        // at 90 degrees gets icon 56901, stored as 5690100.
                        markDesc.setImageData(new Integer(idIndexKFellow * 100));

                        // The user object becomes the marker's data. notifyClickKClanEvent reads
                        // it back with getKuData and casts it to CldKFellow. Speed is truncated to
                        // int, and the scale passed in comes from getKFellowScale for the current
                        // scale index.
                        final CldKUMarker ku = new CldKUMarker(position,
                                (int) fellow.getSpeed(), markDesc, level,
                                new Integer(5609000), getKFellowScale(),
                                fellow, 0xFF000000);

                        ku.setScal(KFELLOWSCALE);

                        ku.setzIndex(10);
                        
                        hotKFellowList.add(ku);

                    }
                }
            } else {
                CldLog.d("KUser", "null");
            }
            // The first refresh creates the group with the argument 10; later refreshes replace
            // its contents, so repeated updates never stack duplicate groups.
            if (!CldHotSpotManager.getInstatnce().isContainsHotspots(
                    KEYKFELLOW)) {
                CldHotSpotManager.getInstatnce().addHotSpotGroup(KEYKFELLOW,
                        10, hotKFellowList);
            } else {
                CldHotSpotManager.getInstatnce().replaceHotSpotGroup(
                        KEYKFELLOW, hotKFellowList);
            }
            // Asks the current mode to redraw the map so the new group shows at once.
            HFModesManager.sendMessage(null, CldModeUtils.CLDMessageId.MSG_ID_MAP_UPDATE,null,null);
        }
    }

    /**
     * Removes the whole user marker group and requests a map redraw. It is safe to call when the
     * group is absent only as far as removeHotSpotGroup allows it.
     */
    public static void removeKFellow() {

        CldHotSpotManager.getInstatnce().removeHotSpotGroup(KEYKFELLOW);

        HFModesManager.sendMessage(null, CldModeUtils.CLDMessageId.MSG_ID_MAP_UPDATE,null,null);
    }

    /**
     * Posts the update instead of drawing directly. Removing a pending message first means that if
     * several fragments ask in quick succession, only the last one posted is redrawn.
     */
    public static void initTmcSwitch(final HFModeFragment curObj) {
    	
        mHandler.removeMessages(MSG_ID_UPDATE_KCLAN_SWITCH);
        Message message = new Message();
        message.what = MSG_ID_UPDATE_KCLAN_SWITCH;
        message.obj = curObj;
        mHandler.sendMessage(message);
    }
    /**
     * Reads the current traffic setting and shows the matching ON or OFF icon. A missing button is
     * skipped silently.
     */
    private static void updateTmcSwitch(final HFModeFragment curObj){
    	if (curObj == null) {
			CldLog.e("kclan", "curObj is null!");
		} else {
	    	final HFButtonWidget tmcButton = (HFButtonWidget) CldModeUtils
	                .findWidgetById(curObj, CldModeUtils.CldCommCtrlId.COMMON_BTN_TMCSWITCH);
	    	final boolean isOpen = CldKclanSetting.isViewTmcOpen();
	    	if (isOpen) {// 如果已打开，显示打开的图标
	    		if (tmcButton != null) {
	    			tmcButton.setStateDrawable(2,
	    					RC_SWITCH_ON, 2,
	    					RC_SWITCH_ON, 2,
	    					RC_SWITCH_ON, 2,
	    					RC_SWITCH_ON);
	    		}
	    	} else {// 显示关闭的图标
	    		if (tmcButton != null) {
	    			tmcButton.setStateDrawable(2,
	    					RC_SWITCH_OFF, 2,
	    					RC_SWITCH_OFF, 2,
	    					RC_SWITCH_OFF, 2,
	    					RC_SWITCH_OFF);
	    		}
	    	}
		}
    }

    /**
     * Toggles the traffic setting, then draws the icon for the new state. When switching on,
     * traffic stays disabled above scale index 11. Otherwise it is enabled, because the setting
     * was just set to true. Switching off does not call enableTmc here.
     */
    public static void setTmcSwitch(final HFModeFragment curObj) {

        
    	final HFButtonWidget tmcButton = (HFButtonWidget) CldModeUtils
                .findWidgetById(curObj, CldModeUtils.CldCommCtrlId.COMMON_BTN_TMCSWITCH);

        final boolean isOpen = CldKclanSetting.isViewTmcOpen();
        CldKclanSetting.setViewTmcOpen(!isOpen);

        
        if (isOpen) {// 原先已打开，显示关闭的图标
            if (tmcButton != null) {
                tmcButton.setStateDrawable(2,
                        RC_SWITCH_OFF, 2,
                        RC_SWITCH_OFF, 2,
                        RC_SWITCH_OFF, 2,
                        RC_SWITCH_OFF);
            }
        } else {
            // 按当前比例尺启用或禁用路况
            if (CldNvBaseEnv.getHpSysEnv().getMapView().getScaleIndex() > 11) {
                CldKNvTmc.getInstance().enableTmc(false);
            } else if (CldKclanSetting.isViewTmcOpen()) {
                CldKNvTmc.getInstance().enableTmc(true);
            }

            if (tmcButton != null) {
                tmcButton.setStateDrawable(2,
                        RC_SWITCH_ON, 2,
                        RC_SWITCH_ON, 2,
                        RC_SWITCH_ON, 2,
                        RC_SWITCH_ON);
            }
        }
    }

    /**
     * Hiding turns the setting off and records in lastTmcOpen that it had been on. Showing turns
     * the setting back on only when lastTmcOpen is true. lastTmcOpen starts from the setting read
     * when the class loads.
     */
    public static void setTmcVisible(final boolean isVisible) {

        if (isVisible) {
            if (lastTmcOpen) {
                CldLog.d("ols_kclan","show tmc");
                CldKclanSetting.setViewTmcOpen(true);
            }
            
        } else {
            CldLog.d("ols_kclan","hide tmc");
            if (CldKclanSetting.isViewTmcOpen()) {
                lastTmcOpen = true;
                CldKclanSetting.setViewTmcOpen(false);
            }

        }
    }

    /**
     * 设置路况图标的可见性
     * 
     * @param isShow
     */
    public static void setRcEventVisible(final boolean isShow) {
        // Showing requires the traffic-event setting to be on; hiding is unconditional. In both
        // cases the event icons, their location display and the corp warnings are switched
        // together.
        if (isShow) {
            if(CldKclanSetting.isViewRcEventOpen()){
                CldLog.d("ols_kclan","show rc");
                
                CldKNvTmc.getInstance().setBlDisplayREIcon(true);
                CldKNvTmc.getInstance().setEIconDisplayLocation(true);
                
                CldTmsCorpWarningUtil.setCorpWarningVisible(true);
            }
        } else {
            CldLog.d("ols_kclan","hide rc");
            
            CldKNvTmc.getInstance().setBlDisplayREIcon(false);
            CldKNvTmc.getInstance().setEIconDisplayLocation(false);
            CldTmsCorpWarningUtil.setCorpWarningVisible(false);
        }
    }
    
    /**
     * Uses the literal "CldKUser", which must match KEYKFELLOW. As with traffic events, showing
     * depends on the setting while hiding does not.
     */
    public static void setKFellowVisible(final boolean isShow) {
        if (isShow) {
            if(CldKclanSetting.isViewKFellowOpen()){
                CldLog.d("ols_kclan","show ku");
                CldHotSpotManager.getInstatnce().setHotSpotGroupVisibleByKey(
                        "CldKUser", true);
            }
            
        } else {
            CldLog.d("ols_kclan","hide ku");
            CldHotSpotManager.getInstatnce().setHotSpotGroupVisibleByKey(
                    "CldKUser", false);
        }
    }

    /**
     * 设置路况开关
     */
    public static void setRcEventSwitch() {

        // Toggles the traffic-event setting. Turning it on redraws the warnings and, when the
        // network is up, schedules traffic and warning fetches. Those fetches pass their own
        // setting checks because the setting is already true at this point.
        final boolean isOpen = CldKclanSetting.isViewRcEventOpen();
        CldKclanSetting.setViewRcEventOpen(!isOpen);

        if (isOpen) {// 原先已打开，移除预警
        	CldTmsCorpWarningUtil.removeWarning();
        } else {
        	CldTmsCorpWarningUtil.updateWarningToHotSpots();
        }
        if (CldPhoneNet.isNetConnected() && !isOpen) {
            CldKclanUtil.tryToUpdateKtmc();
            CldKclanUtil.tryToUpdateCorpWarning();
        }

    }

    /**
     * K友开关
     */
    public static void setKFellowSwitch() {

        // The setting is written before updateKUserToHotSpots runs, so that method's guard sees
        // the new value. The markers still appear only at scale index 10 or below.
        final boolean isOpen = CldKclanSetting.isViewKFellowOpen();
        CldKclanSetting.setViewKFellowOpen(!isOpen);

        if (isOpen) {// 原先已打开，移除K友
            CldKclanUtil.removeKFellow();
        } else {
            CldKclanUtil.updateKUserToHotSpots();
        }

        // 如果是启动状态并且为联网状态，则请求一次K友位置信息
        if (CldPhoneNet.isNetConnected() && !isOpen) {
            CldKclanUtil.tryToUpdateKUser();
        }
    }

    /**
     * Applies an explicit state without comparing it to the current one. Calling it twice with
     * true redraws twice, and schedules a fetch when the network is connected.
     */
    public static void setKFellowSwitch(final boolean isOpen) {

        CldKclanSetting.setViewKFellowOpen(isOpen);

        if (!isOpen) {// 关闭时移除K友
            CldKclanUtil.removeKFellow();
        } else {
            CldKclanUtil.updateKUserToHotSpots();
        }

        // 如果是启动状态并且为联网状态，则请求一次K友位置信息
        if (CldPhoneNet.isNetConnected() && isOpen) {
            CldKclanUtil.tryToUpdateKUser();
        }
    }

    /**
     * Acts only when the scale index has changed; lastScaleIndex starts at -1, so the first call
     * always acts. At index 11, markers and warnings are removed but traffic stays enabled if the
     * setting is on. At 12 and above, traffic is disabled as well.
     */
    public static void showOrHideKClan() {
        final int scaleIdx = CldNvBaseEnv.getHpSysEnv().getMapView()
                .getScaleIndex();

        if (lastScaleIndex != scaleIdx) {
            lastScaleIndex = scaleIdx;
            if (scaleIdx > 10) {
                CldKclanUtil.removeKFellow();

                CldTmsCorpWarningUtil.removeWarning();
            } else {
            	CldKclanUtil.updateKUserToHotSpots();

                CldTmsCorpWarningUtil.updateWarningToHotSpots();
            }

            if (scaleIdx > 11) {
                CldKNvTmc.getInstance().enableTmc(false);
            } else if (CldKclanSetting.isViewTmcOpen()) {
                CldKNvTmc.getInstance().enableTmc(true);
            }
        }
    }

    /**
     * Shares the threshold of 10 with showOrHideKClan, so markers are built only where that method
     * would keep them.
     */
    private static boolean isShowKFellow() {
        final int scaleIdx = CldNvBaseEnv.getHpSysEnv().getMapView()
                .getScaleIndex();

        return (scaleIdx <= 10);
    }

    /**
     * Rebuilds the markers from the user list already held by CldKNvUser, without a network
     * request.
     */
    public static void localUpdate() {
        CldKclanUtil.updateKUserToHotSpots();
    }

    /**
     * Redraws at once from cached data, then schedules a fetch 3000 ms later. Another call within
     * that time pushes the fetch back again.
     */
    public static void tryToUpdateKUser() {
        if (CldKclanSetting.isViewKFellowOpen()) {
            CldKclanUtil.localUpdate();
            mHandler.removeMessages(MSG_ID_TRY_UPDATE_KFELLOW);
            mHandler.sendEmptyMessageDelayed(MSG_ID_TRY_UPDATE_KFELLOW, 3000);
        }
    }

    /**
     * Same pattern for traffic: a local update now, then a forced update 3000 ms after the last
     * call.
     */
    public static void tryToUpdateKtmc() {
        if (CldKclanSetting.isViewRcEventOpen()) {
            CldKNvTmc.getInstance().localUpdate();

            mHandler.removeMessages(MSG_ID_TRY_UPDATE_RC);
            mHandler.sendEmptyMessageDelayed(MSG_ID_TRY_UPDATE_RC, 3000);
        }
    }

    /**
     * Schedules all three refreshes; each still checks its own setting and conditions.
     */
    public static void tryToUpdateKClanEvent() {
        CldKclanUtil.tryToUpdateKUser();
        CldKclanUtil.tryToUpdateKtmc();
        CldKclanUtil.tryToUpdateCorpWarning();
    }

    /**
     * 处理地图上路况事件的点击，返回点中的事件数
     */
    public static int notifyClickRC(final float x, final float y) {
        int count = 0;
        if (isKclanClickMode()
                && (CldNvBaseEnv.getHpSysEnv().getMapView().getScaleIndex() <= 7)) {
            final List<CldSpot> hotSpots = new LinkedList<CldSpot>();
            final List<CldEventInfo> listAreaRc = CldKNvTmc.getInstance().getClickAreaRC(x, y);
            if (listAreaRc != null) {
                for (int j = 0; j < listAreaRc.size(); j++) {
                    final CldSpot hotSpot = new CldSpot();
                    final CldEventInfo eventInfo = listAreaRc.get(j);
                    if (eventInfo.Source == 0) {
                        hotSpot.setType(CldSpot.HotSpotType.REPORT);
                    } else {
                        switch (eventInfo.Type) {
                        case 0:
                            hotSpot.setType(CldSpot.HotSpotType.POINTRC);
                            break;
                        case 1:
                            hotSpot.setType(CldSpot.HotSpotType.LINERC);
                            break;
                        default:
                            break;
                        }
                    }
                    hotSpot.setData(eventInfo);
                    hotSpots.add(hotSpot);
                }

            }
            if (hotSpots.size() > 0) {
            	HFModeWidget mode = HFModesManager.getCurrentMode();
        		if(mode != null){
        			String modeName = mode.getName();
        			if(!TextUtils.isEmpty(modeName)){
        				if (modeName.equals("A1")) {
        					CldNvStatistics.onEvent("eNavi_Event", "eNavi_RoadIconValue");
        				}
        			}
        		}
                CldSpotManager.addListToHotSpots(hotSpots);
            }

            count = hotSpots.size();
        }

        return count;
    }

    /**
     * Uses the same mode and scale gate as notifyClickRC. Markers become KFELLOW spots carrying
     * their user. Overlays whose extra data is a CldDeliCorpWarning become CORPWARNING spots. All
     * other overlays are ignored, and the hot spots are left alone when nothing matched.
     */
    public static void notifyClickKClanEvent(
            final ArrayList<Overlay> overlays) {
        if (isKclanClickMode()
                && (CldNvBaseEnv.getHpSysEnv().getMapView().getScaleIndex() <= 7)) {
            final List<CldSpot> hotSpots = new ArrayList<CldSpot>();
            if (overlays != null) {
                for (int i = 0; i < overlays.size(); i++) {
                    final Overlay overlay = overlays.get(i);
                    if (overlay instanceof CldKUMarker) {
                        final CldKFellow cldKFellow = (CldKFellow) ((CldKUMarker) overlay)
                                .getKuData();
                        final CldSpot hotSpot = new CldSpot();
                        hotSpot.setType(CldSpot.HotSpotType.KFELLOW);
                        hotSpot.setData(cldKFellow);

                        hotSpots.add(hotSpot);
                    } else if (overlay != null
                            && overlay.getDataEx() != null
                            && overlay.getDataEx() instanceof CldSapKDeliveryParam.CldDeliCorpWarning) {
                        final CldSapKDeliveryParam.CldDeliCorpWarning warning = (CldSapKDeliveryParam.CldDeliCorpWarning) overlay
                                .getDataEx();

                        final CldSpot hotSpot = new CldSpot();
                        hotSpot.setType(CldSpot.HotSpotType.CORPWARNING);
                        hotSpot.setData(warning);

                        hotSpots.add(hotSpot);
                    }

                }
            }
            if (hotSpots.size() > 0) {
                CldSpotManager.addListToHotSpots(hotSpots);
            }
        }
    }

    /**
     * Recognizes the same two overlay kinds as notifyClickKClanEvent, but with no mode or scale
     * check. It stops at the first match; a null or empty list gives false.
     */
    public static boolean isClickKClanEvent(ArrayList<Overlay> overlays) {
    	boolean isClickKfellow = false;
        if (overlays != null) {
            for (int i = 0; i < overlays.size(); i++) {
                if (overlays.get(i) instanceof CldKUMarker) {
                	isClickKfellow = true;
                	break;
                } else if (overlays.get(i) != null
                        && overlays.get(i).getDataEx() != null
                        && overlays.get(i).getDataEx() instanceof CldSapKDeliveryParam.CldDeliCorpWarning) {
                	isClickKfellow = true;
                	break;
                }
            }
        }
        return isClickKfellow;
    }

    /**
     * Marker size by scale index: 3 gives 1.2, 6 gives 1.0, 9 gives 0.6. Index 11 and above falls
     * through to the initial 0.6.
     */
    public static float getKFellowScale() {
        final int scaleIdx = CldNvBaseEnv.getHpSysEnv().getMapView()
                .getScaleIndex();

        float scale = 0.6f;

        if (scaleIdx < 5) {
            scale = 1.2f;
        } else if (scaleIdx < 8) {
            scale = 1.0f;
        } else if (scaleIdx < 11) {
            scale = 0.6f;
        }

        return scale;
    }

    /**
     * Maps a reported event's Reason to a string resource. Codes other than 1, 2, 3, 7, 8 and 15
     * use the generic "other" text.
     */
    public static String getReportEventDescribe(int Reason) {
        Resources resource = CldNvBaseEnv.getAppContext().getResources();
        String EventDescribe;
        switch (Reason) {
        case 1: // 交警
            EventDescribe = resource.getString(R.string.kclan_report_police);
            break;
        case 2: // 上报拥堵
            EventDescribe = resource.getString(R.string.kclan_report_jam);
            break;
        case 3: // 事故
            EventDescribe = resource.getString(R.string.kclan_report_accident);
            break;
        case 7: // 施工
            EventDescribe = resource.getString(R.string.kclan_report_work);
            break;
        case 8: // 封路
            EventDescribe = resource.getString(R.string.kclan_report_closed);
            break;
        case 15: // 积水
            EventDescribe = resource
                    .getString(R.string.kclan_report_waterlogging);
            break;
        default:
            EventDescribe = resource.getString(R.string.kclan_report_other);
            break;
        }
        return EventDescribe;
    }

    /**
     * Reported events (Source 0) use the report texts. Congestion events (Type 10000 or Reason 16)
     * are described by Property: 2 gives jam, 5 gives heavy jam, and anything else gives slow
     * traffic. Only the remaining events use the Reason switch.
     */
    public static String getRcDescribe(CldEventInfo event) {
        Resources resource = CldNvBaseEnv.getAppContext().getResources();
        String EventDescribe;
        if (event.Source == 0) {
            return getReportEventDescribe(event.Reason);
        } else {
            if (10000 == event.Type
                    || event.Reason == 16) {
                if (event.Property == 2) {
                    EventDescribe = resource.getString(R.string.kclan_rc_jam);
                } else if (event.Property == 5) {
                    EventDescribe = resource
                            .getString(R.string.kclan_rc_highjam);
                } else {
                    EventDescribe = resource.getString(R.string.kclan_rc_amble);
                }
                return EventDescribe;
            }

            switch (event.Reason) {
            case 1: // 交警
                EventDescribe = resource.getString(R.string.kclan_rc_police);
                break;
            case 2: // 车多
                EventDescribe = resource.getString(R.string.kclan_rc_manycar);
                break;
            case 3: // 事故
                EventDescribe = resource.getString(R.string.kclan_rc_accident);
                break;
            case 4: // 堵路
                EventDescribe = resource.getString(R.string.kclan_rc_block);
                break;
            case 5: // 其它情况
                EventDescribe = resource.getString(R.string.kclan_rc_other);
                break;
            case 6:
                EventDescribe = resource.getString(R.string.kclan_rc_reword);
                break;
            case 7: // 施工
                EventDescribe = resource.getString(R.string.kclan_rc_work);
                break;
            case 8: // 封路
                EventDescribe = resource.getString(R.string.kclan_rc_closed);
                break;
            case 11: // 注意安全
                EventDescribe = resource.getString(R.string.kclan_rc_careful);
                break;
            case 12: // 检查
                EventDescribe = resource.getString(R.string.kclan_rc_check);
                break;
            case 13: // 路障
                EventDescribe = resource.getString(R.string.kclan_rc_roadblock);
                break;
            case 14: // 车辆抛锚
                EventDescribe = resource.getString(R.string.kclan_rc_breakdown);
                break;
            case 15: // 积水
                EventDescribe = resource
                        .getString(R.string.kclan_rc_waterlogging);
                break;
            case 16: // 车多
                EventDescribe = resource.getString(R.string.kclan_rc_manycar);
                break;
            default: // 上面列举的情况都不是的话
                EventDescribe = resource.getString(R.string.kclan_rc_other);
                break;
            }
            return EventDescribe;
        }
    }

    /**
     * For congestion events in a list, fixed drawables are returned. On the map, status1 becomes 3
     * for Property 2 or 5 (1 + 2) and 2 otherwise (0 + 2). Other events use their own Level as
     * status1. status2 separates reported (0) from traffic (1) events, status3 is the caller's
     * level, and the code is the Reason. A null event gives null.
     */
    public static Drawable getRcEventIcon(CldEventInfo eventInfo, int level,
            boolean isRcList) {
        if (eventInfo == null) {
            return null;
        }
        HWPicresAPI.HWPRInfo pInfo = new HWPicresAPI.HWPRInfo();
        pInfo.setCatalog(9);
        if (10000 == eventInfo.Type
                || eventInfo.Reason == 16) {
            // 拥堵类事件，按Property区分拥堵、严重拥堵和缓行
            if (2 == eventInfo.Property) {
                pInfo.setStatus1(1);
                if (isRcList) {
                    CldLog.d("rcevent", "Rc event JAM");
                    return HFModesManager.getDrawable(23022);
                } else
                    pInfo.setStatus1(pInfo.getStatus1() + 2);// 拥堵
            } else if (5 == eventInfo.Property) {
                pInfo.setStatus1(1);
                if (isRcList) {
                    CldLog.d("rcevent", "Rc event HIGHJAM");

                    return HFModesManager.getDrawable(23023);
                } else
                    pInfo.setStatus1(pInfo.getStatus1() + 2);// 严重拥堵
            } else {
                pInfo.setStatus1(0);
                if (isRcList) {
                    CldLog.d("rcevent", "Rc event AMBLE");
                    return HFModesManager.getDrawable(23020);
                } else
                    pInfo.setStatus1(pInfo.getStatus1() + 2);// 缓行

            }

        } else {// 其它事件
            pInfo.setStatus1(eventInfo.Level);
        }
        if (eventInfo.Source == 0)
            pInfo.setStatus2(0);// 上报事件
        else
            pInfo.setStatus2(1);// 路况事件
        pInfo.setStatus3(level);
        pInfo.setCode(eventInfo.Reason);
        return new HFDynamicDrawable(null, pInfo, false, null);
    }

    /**
     * Picks the icon id from the speed level. STOP, including a null user, keeps the initial
     * 56100.
     */
    public static int getKFellowIcon(final CldKFellow cldKFellow) {

        int iconId = 56100;
        EKuSpeedLevel level = getKFellowSpeedLevel(cldKFellow);
        switch (level) {
        case JAM:
            iconId = 56103;
            break;

        case AMBLE:
            iconId = 56102;
            break;
        case UNBLOCKED:
            iconId = 56101;
            break;
        case HIGHJAM:
            iconId = 56104;
            break;
        }

        return iconId;

    }

    /**
     * Same mapping as getKFellowIcon, but over the traffic-light ids. STOP keeps 56200.
     */
    public static int getKFellowTrifficLight(final CldKFellow cldKFellow) {

        int lightId = 56200;
        final EKuSpeedLevel level = getKFellowSpeedLevel(cldKFellow);
        switch (level) {
        case JAM:
            lightId = 56203;
            break;

        case AMBLE:
            lightId = 56202;
            break;
        case UNBLOCKED:
            lightId = 56201;
            break;
        case HIGHJAM:
            lightId = 56204;
            break;
        }

        return lightId;

    }

    /**
     * 得到K友的拥堵级别，从K友级别，或者是平均车速
     * 
     * @param cldKFellow
     * @return
     */
    public static EKuSpeedLevel getKFellowSpeedLevel(CldKFellow cldKFellow) {
        EKuSpeedLevel level = EKuSpeedLevel.STOP;
        if (cldKFellow != null) {
            int speedLevel = cldKFellow.getSpeedlevel();
            switch (speedLevel) {
            case 1: // 一般
                level = EKuSpeedLevel.AMBLE;
                break;
            case 2: // 拥堵
                level = EKuSpeedLevel.JAM;
                break;
            case 4: // 不拥堵
                level = EKuSpeedLevel.UNBLOCKED;
                break;
            case 5: // 很拥堵
                level = EKuSpeedLevel.HIGHJAM;
                break;
            default:// 其它级别时，根据车速计算

                float FspeedTemp = cldKFellow.getSpeed();
                int speed = (int) CldKNvUser.getInstance().getKspeed(FspeedTemp);

                if (speed <= 0) {
                    level = EKuSpeedLevel.STOP;

                } else if (speed > 0 && speed < 25) {
                    level = EKuSpeedLevel.JAM;

                } else if (speed >= 25 && speed < 45) {
                    level = EKuSpeedLevel.AMBLE;
                } else {
                    level = EKuSpeedLevel.UNBLOCKED;
                }

                break;
            }

        }

        return level;

    }

    /**
     * 根据K友的速度和朝向来确定图标
     * 
     * @param cldKFellow
     * @return
     */
    public static int getMapKFellowIcon(final CldKFellow cldKFellow) {
        int iconIdx = 0;
        int index = CldMapApi.getZoomLevel();

        EKuSpeedLevel level=CldKclanUtil.getKFellowSpeedLevel(cldKFellow);
        if (index >= 0 && index <= 7) {
            boolean isNorth;
            if (CldMapApi.getMapAngleView() == 0
                    || CldMapApi.getMapAngleView() == 0) {
                isNorth = true;
            } else {
                isNorth = false;
            }
            if (isNorth) {
                iconIdx = getKFellowImageId(cldKFellow);
            } else {
                switch (level) {
                case STOP:
                    iconIdx = 56100;
                    break;

                case JAM:
                    iconIdx = 56103;
                    break;

                case AMBLE:
                    iconIdx = 56102;
                    break;

                case UNBLOCKED:
                    iconIdx = 56101;
                    break;

                case HIGHJAM:
                    iconIdx = 56104;
                    break;
                default:
                    iconIdx = 56101;
                    break;
                }
            }

        } else if (index >= 8 && index <= 10) {
            switch (level) {
            case STOP:
                iconIdx = 56010;
                break;

            case JAM:
                iconIdx = 56013;
                break;

            case AMBLE:
                iconIdx = 56012;
                break;

            case UNBLOCKED:
                iconIdx = 56011;
                break;

            case HIGHJAM:
                iconIdx = 56014;
                break;
            default:
                iconIdx = 56011;
                break;
            }
        }

        return iconIdx;

    }

    /**
     * 设置K友图标的方向
     *
     * @param kFellow
     *            K友数据
     * @return
     */
    public static int getKFellowImageId(final CldKFellow kFellow) {
        int kclan = getKFellowIcon(kFellow);

        if (kFellow != null) {
            int theAngle = kFellow.getDirection();
            if (theAngle >= 0 && theAngle <= 22.5 || theAngle >= 337.5)
                kclan = 600 + kclan;// 朝北
            else if (theAngle > 22.5 && theAngle <= 67.5)
                kclan = 700 + kclan;
            else if (theAngle > 67.5 && theAngle <= 112.5)
                kclan = 800 + kclan;
            else if (theAngle > 112.5 && theAngle <= 157.5)
                kclan = 900 + kclan;
            else if (theAngle > 157.5 && theAngle <= 202.5)
                kclan = 910 + kclan;
            else if (theAngle > 202.5 && theAngle <= 247.5)
                kclan = 920 + kclan;
            else if (theAngle > 247.5 && theAngle <= 292.5)
                kclan = 930 + kclan;
            else if (theAngle > 292.5 && theAngle <= 337.5)
                kclan = 940 + kclan;

        }

        return kclan;

    }

    /**
     * 判断是否是K友点击模式
     * 
     * @return
     */
    public static boolean isKclanClickMode() {
    	boolean result = false;
        if (CldModeUtils.isPortraitScreen()) {
        	HFModeWidget curMode = HFModesManager.getCurrentMode();
        	if (curMode != null) {
				String modeName = curMode.getName();
				if(!TextUtils.isEmpty(modeName)){
					if (modeName.equals("A") || modeName.equals("A1")) {
						result = true;
					}
				}

            }
        	
        }
        return result;
    }

    /**
     * 判断是否是K友更新模式
     * 
     * @return
     */
    public static boolean isKClanUpdateMode() {
    	boolean result = false;
        HFModeWidget curMode = HFModesManager.getCurrentMode();
    	if (curMode != null) {
			String modeName = curMode.getName();
			if(!TextUtils.isEmpty(modeName)){
				if (modeName.equals("A") || modeName.equals("A1") || modeName.equals("A2")) {
					result = true;
				}
			}

        }
        return result;
    }

    /**
     * 判断是否是K友路线更新模式
     * 
     * @return
     */
    public static boolean isKClanRouteUpdateMode() {
    	boolean result = false;
    	HFModeWidget curMode = HFModesManager.getCurrentMode();
    	if (curMode != null) {
			String modeName = curMode.getName();
			if(!TextUtils.isEmpty(modeName)){
				if (modeName.equals("A1") || modeName.equals("A2")) {
					result = true;
				}
			}

        }
        return result;
    }

    /**
     * 判断是否是K友可点击模式
     * 
     * @return
     */
    public static boolean isKClanClickableMode() {
    	boolean result = false;
    	HFModeWidget curMode = HFModesManager.getCurrentMode();
    	if (curMode != null) {
			String modeName = curMode.getName();
			if(!TextUtils.isEmpty(modeName)){
				if ((modeName.equals("A1")) || (modeName.equals("A")) || (modeName.equals("A3"))
						|| modeName.equals("A7")) {
					result = true;
				}
			}

        }
        return result;
    }

    /**
     * 路线引导时的事件描述
     * 
     * @param eventInfo
     * @return
     */
    public static String getRouteRcEventDesc(CldEventInfo eventInfo) {
        String res = ("");

        if (eventInfo == null || eventInfo.eventDesc == null) {
            CldLog.e("kclan", "eventinfor is null!");
            return res;
        }
        if (eventInfo.Source == 0) { // 上报事件
            res = CldModeUtils.getReportTime(eventInfo.StartTime);
        } else if (!TextUtils.isEmpty(eventInfo.eventDesc.StartDesc)
                && !TextUtils.isEmpty(eventInfo.eventDesc.EndDesc)) {
            if (eventInfo.eventDesc.Distance <= 0) {
                res = eventInfo.eventDesc.StartDesc + " - "
                        + eventInfo.eventDesc.EndDesc;
            } else {
                res = eventInfo.eventDesc.StartDesc
                        + " - "
                        + eventInfo.eventDesc.EndDesc
                        + ",长约"
                        + CldSearchUtils.getStrByMeterDis(
                                eventInfo.eventDesc.Distance, false);

            }
        } else if (!TextUtils.isEmpty(eventInfo.eventDesc.StartDesc)) {
            if (eventInfo.eventDesc.Distance <= 0) {
                res = eventInfo.eventDesc.StartDesc;
            } else {
                res = eventInfo.eventDesc.StartDesc
                        + ",长约"
                        + CldSearchUtils.getStrByMeterDis(
                                eventInfo.eventDesc.Distance, false);

            }
        } else if (!TextUtils.isEmpty(eventInfo.eventDesc.EndDesc)) {
            if (eventInfo.eventDesc.Distance <= 0) {
                res = eventInfo.eventDesc.EndDesc;
            } else {
                res = eventInfo.eventDesc.EndDesc
                        + ",长约"
                        + CldSearchUtils.getStrByMeterDis(
                                eventInfo.eventDesc.Distance, false);
            }
        } else {
            if (eventInfo.eventDesc.Distance <= 0) {
                res = "";
            } else {
                res = "长约"
                        + CldSearchUtils.getStrByMeterDis(
                                eventInfo.eventDesc.Distance, false);
            }
        }
        return res;
    }

    /**
     * Needs project type 2, the traffic-event setting on and a logged-in account. The fetch then
     * runs 3000 ms after the last call, because message 104 is removed and reposted.
     */
    public static void tryToUpdateCorpWarning() {
        if (CldNvBaseEnv.getProjectType() == 2
                && CldKclanSetting.isViewRcEventOpen()
                && CldKAccountAPI.getInstance().isLogined()) {
            mHandler.removeMessages(104);
            mHandler.sendEmptyMessageDelayed(104, 3000);
        }
    }
}
