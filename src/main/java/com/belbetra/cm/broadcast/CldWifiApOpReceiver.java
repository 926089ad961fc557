/*
 * Answers the wifiap broadcast by sorting the whole address book and taking its last entry. It
 * converts that entry's point to a K-code and sends the name and code through CldHotLink with
 * selType 1, the address-book source. Nothing is sent when the address book is empty or the
 * context is null.
 */
package com.belbetra.cm.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belbetra.cm.util.more.CldHotLink;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.wifiap.ProtocalData;

import hmi.packages.HPAddressBookAPI;
import hmi.packages.HPSysEnv;

/**
 * 【功能】：接收 HotLink请求，发送地址簿中最后一个地址
 */
public class CldWifiApOpReceiver extends BroadcastReceiver{
    private static final String ACTION_WIFIAPOP = "com.belbetra.cm.wifiap";// 地址簿地址上传
    	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();		
		if (action.equals(ACTION_WIFIAPOP)) {				
			HPSysEnv hpEnv = CldNvBaseEnv.getHpSysEnv();
			HPAddressBookAPI hpBookAPI = hpEnv.getAddrBookAPI();
			// A search with -1, an empty key, 0 and null returns the entry count used to locate
			// the last item after sorting.
			int nTotal = hpBookAPI.search(-1, "", 0, null);
			hpBookAPI.sort(0, true);	
			HPAddressBookAPI.HPAddressBookItem item = new HPAddressBookAPI.HPAddressBookItem();	
			if (nTotal > 0) {
				// The index is nTotal-1, the final entry in the order set by sort(0, true).
				hpBookAPI.getItem(nTotal-1, item);
				ProtocalData.ApPoiInfo mApPoiInfo = new ProtocalData.ApPoiInfo();
				mApPoiInfo.name = item.uiName;
				String kcode = hpEnv.getCommonAPI().worldToKCode(item.getPoint());
				mApPoiInfo.kcode = kcode;
				mApPoiInfo.selType = 1;//1 地址本
				if (context != null) {
					CldHotLink.getInstance().sendConnectedMessage(mApPoiInfo, context);
				}
			}
		}
	}
}
