/*
 * Holds one deferred mode message in static fields and shows or hides a tips widget from several
 * pending-update flags. saveSendMessage records a message and checkSendMessage later delivers it
 * through HFModesManager and empties the slot, so nothing is sent until the check runs. A second
 * save before the check replaces the first.
 */
package com.belbetra.cm.ui.navi.util;

import cnv.hf.widgets.HFModeWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.ui.mapmgr.util.CldMapmgrUtil;
import com.belbetra.cm.ui.popularize.util.CldPopularizeTipsUtil;
import com.belbetra.cm.ui.update.util.CldUpdateUtil;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.ucenter.CldKAccountUtil;
import com.belbetra.cm.util.ucenter.CldKMessageUtil;
import com.belbetra.log.CldLog;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.setting.CldSetting;

public class CldAUtil {

    public static int msgId = 0;
    public static Object in_Handle = null;
    public static Object params1 = null;
    public static Object params2 = null;
    
    /**
     * Only one message is kept; calling this again before checkSendMessage overwrites all four
     * fields.
     */
    public static void saveSendMessage(Object in_Handle, int msgId, Object params1, Object params2) {
        CldAUtil.msgId = msgId;
        CldAUtil.in_Handle = in_Handle;
        CldAUtil.params1 = params1;
        CldAUtil.params2 = params2;
    }
    
    public static void checkSendMessage() {
        // A msgId of 0 marks the slot as empty, so a message saved with id 0 is never sent.
        if (msgId != 0) {
            HFModesManager.sendMessage(in_Handle, msgId, params1, params2);
            msgId = 0;
            in_Handle = null;
            params1 = null;
            params2 = null;
        }
    }
    
    
    
    /**
     * 显示更多菜单的提示图片
     */
    public static void updateImgUpdateTipsControl(HFModeWidget mode,int widgetId){
        boolean isNewVersion = CldUpdateUtil.hasUpdateVer; //有新版本更新
        boolean isLookIntoOffLineMap = CldMapmgrUtil.hasUpdate();//有地图更新
        boolean hasNewMessage2 = CldKMessageUtil.getInstance().getNewMessageCount() > 0;//有新消息
        boolean hasActivity = !CldPopularizeTipsUtil.hasSeeRedDot();//有新活动
        boolean isUserStart = false;
        // This flag applies only to project type 2 with a logged-in account whose
        // statGuideFirstShow setting is still false or unset.
        if(CldNvBaseEnv.getProjectType() == 2 && CldKAccountUtil.getInstance().isLogined()
        		&& !CldSetting.getBoolean("statGuideFirstShow", false)){
        	isUserStart = true;
        }
        // Any one true flag makes the widget visible; it is hidden only when all five are false.
        boolean needShow = isNewVersion || isLookIntoOffLineMap || hasNewMessage2 || hasActivity || isUserStart;
        CldLog.i("isNewVersion="+isNewVersion+";isLookIntoOffLineMap="+isLookIntoOffLineMap
        		+";isHasMessage="+hasNewMessage2+";hasActivity="+hasActivity+";isUserStart="+isUserStart);
        CldModeUtils.setWidgetVisible(mode, widgetId, needShow);
    }
}
