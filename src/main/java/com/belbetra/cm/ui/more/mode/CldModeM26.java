/*
 * Backs a settings screen of five list rows. After a confirmation dialog, a tap clears the map
 * cache, erases route and search history, restores default settings, or returns the app to its
 * first-install state. onInit measures the two cache files and wires up the list adapter, the back
 * button and a message listener, and the adapter reads the shared static mapCacheSize when it
 * draws row 0. Clearing the cache posts MSG_ID_EMPTYCACHE_SUCCED, which the message listener turns
 * into a zero label and a list redraw. The reset paths wipe CldSetting, so the click listener
 * first copies districtName and the first-login flag into fields that the resets write back.
 */
package com.belbetra.cm.ui.more.mode;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.frame.CldNaviCtx;
import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.navi.util.CldKclanUtil;
import com.belbetra.cm.ui.navi.util.CldLocationUtil;
import com.belbetra.cm.ui.popularize.util.CldPopularizeTipsUtil;
import com.belbetra.cm.ui.route.util.CldUiRouteUtil;
import com.belbetra.cm.ui.search.util.SearchHistoryBean;
import com.belbetra.cm.util.CldDataFromat;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.CldNavigatorManager;
import com.belbetra.cm.util.ToastDialog;
import com.belbetra.cm.util.control.CldPromptDialog;
import com.belbetra.cm.util.guide.CldGuideMessageManager;
import com.belbetra.cm.util.guide.GuideSharePreUtils;
import com.belbetra.cm.util.more.CldBitmapUtil;
import com.belbetra.cm.util.more.CldMoreUtil;
import com.belbetra.cm.util.more.CldPioneerBlueGPS;
import com.belbetra.cm.util.search.CldDNPoiSearchUtil;
import com.belbetra.cm.util.search.CldNRPoiSearchUtil;
import com.belbetra.cm.util.search.CldSearchResultUtil;
import com.belbetra.cm.util.setting.CldSysSetting;
import com.belbetra.cm.util.ucenter.CldKAccountUtil;
import com.belbetra.cm.util.ucenter.CldKMessageUtil;
import com.belbetra.db.utils.CldDbUtils;
import com.belbetra.log.CldLog;
import com.belbetra.net.wifi.CldWifiUtil;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.favorites.CldCloudDestination;
import com.belbetra.nv.favorites.CldFavoritesSync;
import com.belbetra.nv.h.R;
import com.belbetra.nv.route.CldRoute;
import com.belbetra.nv.setting.CldFavorSetting;
import com.belbetra.nv.setting.CldMapSetting;
import com.belbetra.nv.setting.CldNvSetting;
import com.belbetra.ols.module.account.CldKAccountAPI;
import com.belbetra.ols.module.logo.CldKLogoAPI;
import com.belbetra.setting.CldSetting;

import hmi.packages.HPCommonAPI;
import hmi.packages.HPWidgetEvent;

import java.io.File;
import java.util.ArrayList;

public class CldModeM26 extends BaseHFModeFragment {

	private final int WIDGET_ID_BTN_BACK = 1;
	private HFExpandableListWidget mListSetUp;
	private HMISetAdapter hmisetAdapter;
	/**
	 * Formatted total of both cache files; onInit and the message listener write it, and the
	 * adapter reads it when it draws row 0.
	 */
	private static String mapCacheSize;

	/**
	 * Both cache paths are built once, when the class loads, from the app path plus a fixed file
	 * name.
	 */
	private final static String BUFCDTPATH = CldNaviCtx.getAppPath() + "/"
			+ "NaviDBuf.CDT";

	private final static String BUFCDXPATH = CldNaviCtx.getAppPath() + "/"
			+ "NaviDBuf.CDX";

	private static int naviDBufCDTSize;
	private static int naviDBufCDXSize;

	/**
	 * Copied from CldSetting on every row click so that the reset routines can put them back after
	 * CldSetting.clear() wipes them.
	 */
	private boolean isfirstLogin = true;
	private String districtName = null;

	
	/**
	 * Static because the static getMapCacheSize needs a context for its toast; onInit assigns it.
	 */
	private static Context mContext = null;

	@Override
	protected String getModeName() {
		return "M26.lay";

	}

	@Override
	protected boolean onInit() {
		// Set before the size calls, because a missing cache file makes getMapCacheSize show a
		// toast with this context.
		mContext = getActivity();
		naviDBufCDTSize = getMapCacheSize(new File(BUFCDTPATH));
		naviDBufCDXSize = getMapCacheSize(new File(BUFCDXPATH));
		// The two byte counts are added before formatting, so a 3000-byte CDT file and a 1000-byte
		// CDX file give bytesToString(4000).
		mapCacheSize = CldDataFromat.bytesToString(naviDBufCDTSize
				+ naviDBufCDXSize);

		// Runs after the sizes are known, so the adapter has label text on its first draw.
		initControls();

		return super.onInit();
	}

	@Override
	protected boolean initLayers() {
		return false;
	}

	@Override
	protected boolean initControls() {

		HMIOnCtrlClickListener mListener = new HMIOnCtrlClickListener();
		bindControl(WIDGET_ID_BTN_BACK, "btnLeft", mListener);
		hmisetAdapter = new HMISetAdapter();
		mListSetUp = (HFExpandableListWidget) CldModeUtils.findWidgetByName(
				this, "ListSetUp");
		mListSetUp.setAdapter(hmisetAdapter);
		// Row taps go through the group click listener; the adapter reports no children, so rows
		// never expand.
		mListSetUp.setOnGroupClickListener(new HMIListGroupClickListener());

		setOnMessageListener(new HMIOnMessageListener());
		return true;
	}

	class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
		@Override
		public void onClick(HFBaseWidget sender) {
			switch (sender.getId()) {
			case WIDGET_ID_BTN_BACK:
				HFModesManager.returnMode();
				break;
			}
		}
	}

	protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {
		@Override
		public void OnHandleMessage(Context context, Message msg) {
			switch (msg.what) {
			// Posted both by the row 0 dialog and by the first-install task after they call
			// setOnlineParams(1, null).
			case CldModeUtils.CLDMessageId.MSG_ID_EMPTYCACHE_SUCCED:

				naviDBufCDTSize = getMapCacheSize(new File(BUFCDTPATH));
				naviDBufCDXSize = getMapCacheSize(new File(BUFCDXPATH));
				// The label is set to a fixed zero text instead of being formatted from the sizes
				// just re-read.
				mapCacheSize = "0KB";
				// Redraws the rows so that getGroupData writes the new label text into row 0.
				mListSetUp.notifyDataChanged();

				break;

			}
		}
	}

	/**
	 * 递归遍历文件夹，计算缓存
	 * 
	 * @param file
	 *            文件或文件夹
	 * @return 缓存字节
	 */
	public static int getMapCacheSize(File file) {
		int size = 0;
		// A missing path returns 0 and shows a toast naming both cache files, whichever one was
		// asked for.
		if (file.exists()) {
			if (file.isDirectory()) {
				File[] fileList = file.listFiles();
				// Directory sizes are the sum of their entries, found by recursing into each one.
				for (File f : fileList) {
					size += getMapCacheSize(f);
				}
			} else {
				// The long length is cast to int to fit the return type.
				size = (int) file.length();
			}
		} else {
			Toast.makeText(mContext, "错误：未找到NaviDBuf.CDT或NaviDBuf.CDX文件！",
					Toast.LENGTH_SHORT).show();
		}
		return size;
	}

	public class HMISetAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {
		@Override
		public int getGroupCount() {
			// Five rows: 0 clears the map cache, 1 clears history, 3 restores settings, 4 restores
			// first install; row 2 has no click action.
			return 5;
		}

		@Override
		public int getChildCount(int groupPosition) {
			return 0;
		}

		@Override
		public View getGroupData(int groupIndex, View listItem) {
			HFLayerWidget layer = (HFLayerWidget) listItem;

			// Only row 0 has text that depends on state; the other rows keep their layout text.
			if (groupIndex == 0) {
				HFLabelWidget labe1 = (HFLabelWidget) layer
						.findWidgetByName("lblMapCache");
				if (labe1 != null) {
					labe1.setText("清空地图缓存（" + mapCacheSize + "）");
				}

			}
			return listItem;
		}

		@Override
		public View getChildData(int groupPosition, int childPosition,
				View listItem) {
			return null;
		}

	}

	/**
	 * Runs the full first-install reset in doInBackground, then does the screen-side cleanup and
	 * feedback in onPostExecute.
	 */
	private class MyAsyncTask extends AsyncTask<Void, Integer, Boolean> {

		@Override
		protected Boolean doInBackground(Void... params) {

			long startUtc = System.currentTimeMillis();

			// 卸载kclan
			CldKclanUtil.uninit();
			CldLog.i("M26恢复初装-----重置KClan");

			// 清除账户相关数据
			CldKAccountUtil.getInstance().uninit();
			CldLog.i("M26恢复初装-----清除帐户相关数据");

			// 清除我的消息
			CldKMessageUtil.getInstance().uninit();
			CldLog.i("M26恢复初装-----清除我的消息数据");

			// 清除Logo模块数据
			CldKLogoAPI.getInstance().uninit();
			CldLog.i("M26恢复初装-----清除Logo模块数据");

			// 重置云目的地
			CldCloudDestination.getInstance().recoverInitial();
			CldLog.i("M26恢复初装-----重置云目的地");

			// 重置地图设置
			CldMapSetting.resetParams();
			CldLog.i("M26恢复初装-----重置地图设置");

			// 重置导航设置
			CldNvSetting.resetParams();
			CldLog.i("M26恢复初装-----重置导航设置");
			
			// 重置角度视图
			CldNavigatorManager.resetNavigatorAngleView();
			CldLog.i("M26恢复初装----恢复参数");

			SocialToolDeauthorize();

			HPCommonAPI mcommonapi = CldNvBaseEnv.getHpSysEnv().getCommonAPI();
			// Same call the row 0 dialog makes to clear the map cache; the message that follows
			// updates the row 0 label.
			mcommonapi.setOnlineParams(1, null);
			CldLog.i("M26恢复初装-----清除地图缓存");
			sendMessage(CldModeUtils.CLDMessageId.MSG_ID_EMPTYCACHE_SUCCED, mcommonapi);

			// 重置先锋导航连接
			CldPioneerBlueGPS.getInstance().SetPioneerBlueGPSStauts(0);
			CldLog.i("M26恢复初装-----重置先锋导航连接");

			// 清除路线
			CldRoute.clearRoute();
			CldLog.i("M26恢复初装-----清除路线");

			// 获取duid
			String duid = CldKAccountAPI.getInstance().getDuid() + "";
			CldLog.i("M26恢复初装-----获取duid");

			// 清除引导数据和导航设置
			GuideSharePreUtils.clearGuide();
			CldSetting.clear();
			// The shortcut flag is put back right after the wipe.
			CldSetting.put("has_short_cut", true);
			CldLog.i("M26恢复初装-----清除导航设置");

			CldSetting.put("duid", duid);
			CldLog.i("M26恢复初装-----恢复初装后重设duid");

			CldSetting.put("districtName", districtName);
			CldLog.i("M26恢复初装-----重新保存用户设置地区");

			// 设置热点开关为默认状态
			CldWifiUtil.enableAp(false);
			CldLog.i("M26恢复初装-----设置无线热联开关到默认");

			// 重设收藏云同步开关
			CldFavorSetting.setCloudDestDuration(24l * 3600);
			CldFavorSetting.setAutoSyncKCloud(true);
			CldLog.i("M26恢复初装-----设置收藏云同步开关到默认状态");
			// 重设自动同步开关
			CldFavorSetting.setAutoSyncForWifi(true);
			CldLog.i("M26恢复初装-----设置wifi下自动同步开关到默认状态");

			// 重置初次进入k云页
			CldSysSetting.setFirstUseKCloud(true);
			CldLog.i("M26恢复初装-----恢复首次进入k云页面");
			CldSetting.put("w_is_checked", true);
			CldLog.i("M26恢复初装-----重置特别提示页");

			// 保存版本号
			CldSetting.put("version_code", CldNvBaseEnv.getAppVersionCode());
			CldLog.i("M26恢复初装-----恢复默认设置情况下，保存版本号。");

			// 清除引导数据
			CldPopularizeTipsUtil.clearTips();
			CldGuideMessageManager.clear();
			// This overwrites the version code stored above, so after the reset the setting holds
			// 0.
			CldSetting.put("version_code", 0);

			CldLog.i("M26恢复初装-----恢复到初装，保存特别提示标识到默认状态");

			CldFavoritesSync.getInstance().setSynchingFlag(0);
			String defaultInfor = CldNaviCtx.getAppContext().getResources()
					.getString(R.string.synchInfor);
			CldSetting.put("synchTime", defaultInfor);
			// deleteAllFile removes only files under the parameter path and leaves its
			// directories, and switchCollectDataDir is called after it.
			deleteAllFile(CldNaviCtx.getAppParamFilePath());
			CldFavoritesSync.getInstance().switchCollectDataDir();
			CldLog.i("M26恢复初装-----恢复到初装切换目录");

			// Removes the home and company shortcuts by their string-resource names, using the
			// context saved in onInit.
			CldMoreUtil.deleteShortCut(mContext,
					mContext.getString(R.string.native_tohome));
			CldMoreUtil.deleteShortCut(mContext,
					mContext.getString(R.string.native_tocommpany));

			// 清除路线、搜索历史和云目的地
			cleanUpHistory();

			long endUtc = System.currentTimeMillis();
			CldLog.d("uninit", "uninit utc:" + (endUtc - startUtc));
			// onPostExecute therefore receives null as its result.
			return null;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// AsyncTask runs this on the UI thread, so the toast and the mode switch happen here
			// and not in doInBackground.
			CldLocationUtil.unInit();
			// 清除搜索到的附近，到达数据
			CldNRPoiSearchUtil.clearNearRouteData();
			CldLog.i("M26恢复初装-----清除搜索到的数据");
			CldDNPoiSearchUtil.clearDNData();
			ToastDialog.showToast(mContext, "已恢复到初装状态");

			// Only for project type 2 does the task open mode Y1, with flags that mark the call as
			// coming from this screen with no truck parameters set.
			if (CldNvBaseEnv.getProjectType() == 2) {
				Intent mintent = new Intent(getContext(),
						CldNaviCtx.getClass("Y1"));
				mintent.putExtra("isFromM26", true);
				mintent.putExtra("KEY_Y1_TRUCKPARAM_HASSET", false);
				HFModesManager.createMode(mintent);
			}
		}

	}

	/**
	 * 恢复默认
	 */
	private void defaultInit() {
		// displaySystemInit(0) runs on its own thread, so callers return before the settings are
		// rewritten.
		new Thread(new Runnable() {
			@Override
			public void run() {
				displaySystemInit(0);
			}
		}).start();
	}

	/**
	 * 恢复默认，并清除历史记录
	 */
	private synchronized void defaultInitClearData() {
		// The method is synchronized, so two calls cannot interleave their settings rewrites.
		displaySystemInit(1);
		// 清除路线、搜索历史和云目的地
		cleanUpHistory();
	}

	/**
	 * DESC:清除路线、搜索历史和云目的地.
	 */
	protected void cleanUpHistory() {

		// 清除路线
		CldUiRouteUtil.calUnInit();
		// calUnInit runs before the stored route is cleared.
		CldRoute.clearRoute();
		// 清除搜索历史
		CldDbUtils.deleteAll(SearchHistoryBean.class);

		// 清除搜索结果缓存
		CldSearchResultUtil.clearSearchResultData();
		// 重置云目的地
		CldCloudDestination.getInstance().recoverInitial();

	}

	// 分享平台取消授权
	private void SocialToolDeauthorize() {

	}

	/**
	 * DESC:恢复默认
	 * 
	 * @param type
	 *            恢复类型
	 */
	private void displaySystemInit(int type) {

		// Any exception stops the remaining steps; it is printed, not rethrown, so settings can be
		// left partly reset.
		try {

			CldRoute.clearRoute();
			CldLog.i("M26恢复初装-----清除路线");

			// The duid is read before the wipe below and stored again right after it.
			String duid = CldKAccountAPI.getInstance().getDuid() + "";
			CldLog.i("M26恢复初装-----获取duid");

			// 清除导航设置
			CldSetting.clear();
			CldLog.i("M26恢复初装-----清除导航设置");
			CldSetting.put("duid", duid);
			CldLog.i("M26恢复初装-----恢复初装后重设duid");

			CldSetting.put("districtName", districtName);
			CldLog.i("M26恢复初装-----重新保存用户设置地区");


			// 设置热点开关为默认状态
			CldWifiUtil.enableAp(false);
			CldLog.i("M26恢复初装-----设置无线热联开关到默认");

			// 重设收藏云同步开关
			CldFavorSetting.setCloudDestDuration(24l * 3600);
			CldFavorSetting.setAutoSyncKCloud(true);
			CldLog.i("M26恢复初装-----设置收藏云同步开关到默认状态");
			// 重设自动同步开关
			CldFavorSetting.setAutoSyncForWifi(true);
			CldLog.i("M26恢复初装-----设置wifi下自动同步开关到默认状态");

			// 重置初次进入k云页
			CldSysSetting.setFirstUseKCloud(true);
			CldLog.i("M26恢复初装-----恢复首次进入k云页面");
			CldSetting.put("w_is_checked", true);
			CldLog.i("M26恢复初装-----重置特别提示页");

			// 保存版本号
			CldSetting.put("version_code", CldNvBaseEnv.getAppVersionCode());
			CldLog.i("M26恢复初装-----恢复默认设置情况下，保存版本号。");

			// Writes back the first-login flag copied from CldSetting when the row was clicked.
			CldSetting.put("cld_ucenter_is_first_login", isfirstLogin);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Empties myPath; a null or missing path returns at once.
	 */
	public void deleteDirectoryDocument(File myPath, int whichFlag) {

		ArrayList<File> allDirList = new ArrayList<File>();
		if (null == myPath || !myPath.exists()) {
			return;
		}
		File arrSubFiles[] = myPath.listFiles();
		for (int i = 0; i < arrSubFiles.length; i++) {
			// 判断是否是文件夹
			if (arrSubFiles[i].isDirectory()) {
				// Subdirectories go to deleteAllFile, which deletes every file under them,
				// including the three names kept at the top level.
				deleteAllFile(arrSubFiles[i].getPath());
			} else {
				// 判断是不是systemsetting.cld。
				if (arrSubFiles[i].getName().endsWith("systemsetting.cld")) {
					continue;
				}
				// 判断是否是AddrParams.cld文件
				if (arrSubFiles[i].getName().endsWith("AddrParams.cld")) {
					continue;
				}
				// 判断是否是线路
				if (arrSubFiles[i].getName().endsWith("RPRouteSchemeParams.cld")) {
					continue;
				}
				arrSubFiles[i].delete();
			}
		}

		for (int x = 0; x < allDirList.size(); x++) {
			File tempDir = allDirList.get(x);
			// 取当前文件目录下的文件数组
			String[] files = tempDir.list();
			File[] tempArrFiles = new File[files.length];
			for (int i = 0; i < files.length; i++) {
				File file = new File(files[i]);
				tempArrFiles[i] = file;
			}
			for (int i = 0; i < tempArrFiles.length; i++) {
				// 判断是否为目录，如果是目录，添加到目录列表
				if (tempArrFiles[i].isDirectory()) {
					allDirList.add(tempArrFiles[i]);
				} else {
					if (arrSubFiles[i].getName().endsWith("systemsetting.cld")) {
						continue;
					}
					if (whichFlag == 0) {
						// 判断是否是AddrParams.cld文件
						if (arrSubFiles[i].getName().endsWith("AddrParams.cld")) {
							continue;
						}
						// 判断是否是路线
						if (arrSubFiles[i].getName().endsWith(
								"RPRouteSchemeParams.cld")) {
							continue;
						}
					}
					arrSubFiles[i].delete();
				}
			}
		}

		for (int i = allDirList.size() - 1; i >= 0; i--) {
			allDirList.get(i).delete();
		}
	}

	/**
	 * Recursively deletes every file under folderFullPath, leaving the directories themselves in
	 * place; flag never changes, so it returns false on every path.
	 */
	public static boolean deleteAllFile(String folderFullPath) {
		boolean flag = false;
		File file = new File(folderFullPath);
		if (!file.exists()) {
			return flag;
		} else {
			if (file.isDirectory()) {
				File[] fileList = file.listFiles();
				for (int i = 0; i < fileList.length; i++) {
					String filePath = fileList[i].getPath();
					deleteAllFile(filePath);
				}
			}
			if (file.isFile()) {
				file.delete();
			}
		}
		return flag;

	}

	@Override
	protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument event) {
		// 返回键处理
		if (event.eventType == 1) {
			HPWidgetEvent.HPWidgetKeyArgument keyEvent = event.getKeyEventArgs();
			if (keyEvent.keyCode == KeyEvent.KEYCODE_BACK
					&& event.eventSubtype == 2) {
				HFModesManager.returnMode();
				return true;
			}
		}
		return super.onMessageProc(event);
	}

	@Override
	protected boolean onReEnter() {
		return super.onReEnter();
	}

	protected class HMIListGroupClickListener implements
			HFExpandableListWidget.HFOnListGroupClickInterface {

		@Override
		public void OnClick(HFBaseWidget sender, HFLayerWidget layer,
				int groupPosition) {

			// A second tap that comes too soon after the first is dropped, so two dialogs cannot
			// open.
			if (CldBitmapUtil.isFastDoubleClick()) {
				return;
			}
			// Read on every click, before any dialog, so the reset paths can write these values
			// back after they wipe CldSetting.
			districtName = CldSetting.getString("districtName");
			isfirstLogin = CldSetting.getBoolean("cld_ucenter_is_first_login");
			// groupPosition 2 reaches the default branch and does nothing.
			switch (groupPosition) {
			case 0:

				CldPromptDialog.PromptDialogListener listener = new CldPromptDialog.PromptDialogListener() {

					@Override
					public void onSure() {
						HPCommonAPI commonapi = CldNvBaseEnv.getHpSysEnv()
								.getCommonAPI();
						// Clears the cache and then posts the message that makes the row 0 label
						// show zero.
						commonapi.setOnlineParams(1, null);
						sendMessage(CldModeUtils.CLDMessageId.MSG_ID_EMPTYCACHE_SUCCED,
								commonapi);
						ToastDialog.showToast(mContext,
								getString(R.string.clear_suecess));

					}

					@Override
					public void onCancel() {

					}
				};
				CldPromptDialog.createPromptDialog(getContext(),
						getString(R.string.sure_clearmap), null,
						getString(R.string.clear), getString(R.string.cancel),
						listener);

				break;
			case 1:

				CldPromptDialog.PromptDialogListener cleanlistener = new CldPromptDialog.PromptDialogListener() {

					@Override
					public void onSure() {
						// 清除数据
						cleanUpHistory();
						ToastDialog.showToast(mContext,
								getString(R.string.clear_record_suecess));
					}

					@Override
					public void onCancel() {

					}
				};
				CldPromptDialog.createPromptDialog(getContext(),
						getString(R.string.clear_record_title),
						getString(R.string.clear_search_record),
						getString(R.string.clear),
						getString(R.string.cancel), cleanlistener);

				break;
			case 3:
				CldPromptDialog.PromptDialogListener default_listener = new CldPromptDialog.PromptDialogListener() {

					@Override
					public void onSure() {
						// 卸载kclan
						CldKclanUtil.uninit();
						// 重置地图设置
						CldMapSetting.resetParams();
						// 重置导航设置
						CldNvSetting.resetParams();
						// 重置角度视图
						CldNavigatorManager.resetNavigatorAngleView();
						defaultInit();
						ToastDialog.showToast(mContext,
								getString(R.string.recover_setting_sucess));
						if (CldNvBaseEnv.getProjectType() == 2) {
							Intent mintent = new Intent(getContext(),
									CldNaviCtx.getClass("Y1"));
							mintent.putExtra("isFromM26", true);
							mintent.putExtra("KEY_Y1_TRUCKPARAM_HASSET", false);
							HFModesManager.createMode(mintent);
						}
					}

					@Override
					public void onCancel() {

					}
				};
				CldPromptDialog.createPromptDialog(getContext(),
						getString(R.string.sure_recover_setting),
						getString(R.string.recover_seting),
						getString(R.string.recover),
						getString(R.string.cancel), default_listener);
				break;
			case 4:
				CldPromptDialog.PromptDialogListener init_listener = new CldPromptDialog.PromptDialogListener() {

					@Override
					public void onSure() {
						// A new task is built on each confirm, because an AsyncTask instance can
						// only execute once.
						new MyAsyncTask().execute();
					}

					@Override
					public void onCancel() {

					}
				};
				CldPromptDialog.createPromptDialog(getContext(),
						getString(R.string.sure_recover_init),
						getString(R.string.init_userdata),
						getString(R.string.recover),
						getString(R.string.cancel), init_listener);

				break;
			default:
				break;
			}
		}
	}

}
