/*
 * Acts as the entry activity: it checks storage, handles outdated map data, records how the app
 * was launched, and then hands over to CldLogoActivity. The storage callback in onCreate and the
 * map-data listener set isFinished. initFinish is called from those paths and from onResume, but
 * it starts the logo screen and finishes this activity only once isFinished is true. Before that
 * handover, onResume copies shortcut extras, a URI or a push message from the launching intent
 * into the shared context.
 */
package com.belbetra.cm.launch.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.belbetra.cm.frame.CldModeFrame;
import com.belbetra.cm.frame.CldNaviCtx;
import com.belbetra.cm.misc.statistics.CldNvStatistics;
import com.belbetra.cm.ui.base.BaseActivity;
import com.belbetra.cm.ui.startup.mode.CldLogoActivity;
import com.belbetra.cm.ui.startup.util.CldStartUpUtil;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.CldStorageInitUtils;
import com.belbetra.cm.util.share.CldIntentShare;
import com.belbetra.cm.util.ucenter.CldKMessageUtil;
import com.belbetra.log.CldLog;
import com.belbetra.ols.module.mimessage.CldKMiMessageAPI;
import com.belbetra.ols.module.mimessage.bean.CldKMessageEnity;
import com.belbetra.setting.CldSetting;

public class NaviOneActivity extends BaseActivity {
	private int      waybillCount;
    private int      msgType;
    private int      notificationMsgType;
    /**
     * Set once storage and map-data handling are done; it gates initFinish.
     */
    private boolean  isFinished = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CldStorageInitUtils.checkStorage(this,new CldStorageInitUtils.StorageInitListener() {

			@Override
			public void onInitFinished(int state) {
				// State 0 launches at once when the data is current, and -1 exits. Any other state
				// only marks completion, which leaves the launch to a later initFinish call such
				// as the one in onResume. The default label sits before case -1, but Java still
				// sends -1 to its own case.
				switch (state) {
				case 0:
					if (MapdataHandler.isMapDataExpired()) {
						handleOldMapdata();
					} else {
						isFinished = true;
						initFinish();
					}
					break;
				default:
					if (MapdataHandler.isMapDataExpired()) {
						handleOldMapdata();
					} else {
						isFinished = true;
					}
					break;

				case -1:
					CldStartUpUtil.exitApp(NaviOneActivity.this);
					break;
				}
			}
		});
        
        CldModeFrame.getInstance().initScreen(this);
    }

    private void handleOldMapdata() {
		MapdataHandler.handledOldMapData(this, new MapdataHandler.MapdataHandlerListener() {
			
			@Override
			public void onFinish() {
				// Runs on the worker thread that MapdataHandler starts after the deletion.
				isFinished = true;
				initFinish();
			}
		});
	}

	@Override
    protected void onResume() {
        Intent intent = getIntent();
        CldLog.i("shortCut", "intent = " + intent);
        CldIntentShare.setNavi(false);
        if (intent != null) {
            CldLog.i("-navioneresume-" + intent.getBooleanExtra(CldKMessageUtil.NOTIFICATION,false));
            CldLog.i("-oneActivity-" + intent.getIntExtra("msgType", -1));
            Uri data = intent.getData();
            msgType = intent.getIntExtra("msgType", -1);
            notificationMsgType = intent.getIntExtra("notificationMsgType", -1);
            String addreType = intent.getStringExtra("adressType");
            CldLog.d("shortCut", "addreType = " + addreType);
            // Shortcut types "0" and "1" load the saved home or company entry and turn navigation
            // on. Type "3" loads the subway entry without navigation, and "key_map_down_flag"
            // passes the string itself. Any other non-empty value, such as "2", still sets start
            // type 2 but sets no intent data.
            if (!TextUtils.isEmpty(addreType)) {
                if (addreType.equals("0")) {
                    CldNaviCtx.setAppIntentData(CldSetting.getString("home"));
                    CldIntentShare.setNavi(true);
                } else if (addreType.equals("1")) {
                    CldNaviCtx.setAppIntentData(CldSetting.getString("commpany"));
                    CldIntentShare.setNavi(true);
                }else if(addreType.equals("3")){
                	CldNaviCtx.setAppIntentData(CldSetting.getString("subway"));
                } else if(addreType.equals("key_map_down_flag")){
                	CldNaviCtx.setAppIntentData(addreType);
                } 
                CldNaviCtx.setAppStartType(2);
            } else if (data != null) {
                CldLog.v("NaviOneActivity", "intent data: " + data.toString());
                String mUrl = data.toString();
                CldLog.p("intent data URL" + mUrl);
                CldNaviCtx.setAppIntentData(mUrl);
                CldNaviCtx.setAppStartType(1);
                CldLog.p("url_sample_test---" + mUrl);
                CldModeUtils.enableChangeOration(false);
            } 
            // Push message extras are handled independently of the shortcut and URI branches
            // above.
            CldKMessageEnity msgEnity = intent.getParcelableExtra("PushMsgEnity");
            if(msgEnity != null){
            	CldKMessageUtil.getInstance().setNotifiClickMessage(msgEnity);
            	CldKMiMessageAPI.getInstance().saveUserMessage(msgEnity);
            }
            if (intent.getBooleanExtra(CldKMessageUtil.NOTIFICATION,false)) {
            	CldKMessageUtil.getInstance().notificationMsgDispose(this);
            } 
        }    
        CldLog.i("NaviOneActivity", "onResume---");
        super.onResume();
        // If the storage check has not finished yet, isFinished is false and this call does
        // nothing; the launch then comes from the storage callback.
        initFinish();
        CldNvStatistics.onResume(this);
        
    }

	private void initFinish() {
		if (isFinished) {
			CldLog.d("NaviOneActivity", "app Path = "+CldNaviCtx.getAppPath());
			startActivity(new Intent(this, CldLogoActivity.class));
			finish();
		}
	}

	@Override
	protected void onPause() {
		CldLog.d("onPause");
		super.onPause();
		CldNvStatistics.onPause(this);
	}


}
