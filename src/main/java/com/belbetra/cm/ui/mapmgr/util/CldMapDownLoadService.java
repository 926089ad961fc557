/*
 * Runs as an Android service that drives offline map downloads. It turns the map manager's task
 * states into CldDownloader jobs, keeps static map and task lists for the UI, and shows progress
 * in a foreground notification. The map manager's status callbacks go to downloadManageHandler,
 * which updates map status, rebuilds the task lists and broadcasts DOWNLOAD_UPDATE. addDLTask asks
 * the manager for the current file and hands it to the downloader on a worker thread; the
 * downloader's callbacks feed handler, which polls progress, retries errors and moves on to the
 * next file. Bulk operations wrap their work in setisOperation(true/false), so the per-task
 * refreshes wait for one final getTaskList and broadcast; the static lists are rebuilt under
 * objLock and handed to bound clients by reference.
 */
package com.belbetra.cm.ui.mapmgr.util;

import android.annotation.SuppressLint;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import cnv.hf.widgets.HFModeWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.launch.activity.NaviOneActivity;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.control.CldPromptDialog;
import com.belbetra.device.CldPhoneNet;
import com.belbetra.kclan.download.CldDownloader;
import com.belbetra.kclan.download.CldRateInfo;
import com.belbetra.kclan.download.CnvDownFileInfo;
import com.belbetra.kclan.download.CnvDownloadTaskInfo;
import com.belbetra.kclan.download.OnCldDownloadTaskStatusListener;
import com.belbetra.location.CldLocationManager;
import com.belbetra.log.CldLog;
import com.belbetra.mapmgr.CnvMapDLTaskInfo;
import com.belbetra.mapmgr.CnvMapInfo;
import com.belbetra.mapmgr.CnvMapMgr;
import com.belbetra.mapmgr.CnvMapMgrListener;
import com.belbetra.nv.h.R;
import com.belbetra.nv.setting.CldMapSetting;
import com.belbetra.nv.setting.CldNvSetting;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CldMapDownLoadService extends Service {
	/**
	 * Key of the int extra that carries one of the constants below in every broadcast sent by
	 * sendBroadcast(int).
	 */
	public final static String FLAG = "flag";
	public final static int DOWNLOAD_UPDATE = 100;// 地图下载后刷新列表
	public final static int DOWNLOAD_COMPLETE = 101;// 地图下载完成
	public final static int NET_CHANGE = 102;// 网络状态变化
	public final static int APP_RESTART = 103;//地图下载完成后重启
	public final static int DOWNLOAD_FAIL = 104;//下载出错
	public final static int DOWNLOAD_DELETE = 105;//下载删除
	private static String TAG = "CldOffLineMapDownLoadService";

	/**
	 * groups and childs are parallel: childs.get(z) holds the entries shown under groups.get(z),
	 * and updateCityMapList relies on both lists having the same size. Index 0 is the slot that
	 * setCurrentCity fills.
	 */
	private static List<CnvMapInfo> groups = new ArrayList<CnvMapInfo>(); // groups
																			// 集合
	private static List<List<CnvMapInfo>> childs = new ArrayList<List<CnvMapInfo>>();// childs
																						// 集合
	public static List<CnvMapDLTaskInfo> dlTaskInfos = new ArrayList<CnvMapDLTaskInfo>();// 所有地图下载列表
	/**
	 * The buckets below are filled by forDlTaskListSort from each task's Status: 4 goes here, 1 to
	 * waiting, 2 or 8 to paused, 16 to complete, 32 to dlhasnewlist and 64 to updateList.
	 */
	private static List<CnvMapDLTaskInfo> downdloadingList = new ArrayList<CnvMapDLTaskInfo>();// 正在下载
	private static List<CnvMapDLTaskInfo> waitingList = new ArrayList<CnvMapDLTaskInfo>();// 等待下载
	private static List<CnvMapDLTaskInfo> completeList = new ArrayList<CnvMapDLTaskInfo>();// 已完成
	private static List<CnvMapDLTaskInfo> pauseList = new ArrayList<CnvMapDLTaskInfo>();// 暂停下载
	private static List<CnvMapDLTaskInfo> updateList = new ArrayList<CnvMapDLTaskInfo>();// 待更新
	private static List<CnvMapDLTaskInfo> dlhasnewlist = new ArrayList<CnvMapDLTaskInfo>();// 可更新下载，未下载
	/**
	 * Set by addDLTask from the manager's current download file, and null when there is none. Both
	 * downloader callbacks ignore events while it is empty.
	 */
	public static String currentDistNo = null;
	/**
	 * Read once in onCreate. setCurrentCity uses it for a name lookup, with the province as the
	 * fallback.
	 */
	private static String recommendCity = null;// 当前城市
	private static String recommendProvince = null;// 当前省份
	/** 重启对话框 */
	public static Dialog appRestartDialog;

	/**
	 * Guards the clearing and refilling of dlTaskInfos and the buckets. getDownloadListNum and the
	 * getters read without it.
	 */
	private static Object objLock = new Object();
	/**
	 * A null value means no notification has been created since the last canelNotification.
	 * createMapDLTask and status 4 handling test it for that.
	 */
	public NotificationManager notificationManager;
	private Notification notification;
	// 添加下载任务
	private final int ADD_DL_TASK = 1001;
	private final int REFRESH_LOCALCITY = 1002;
	private final int REQUEST_LOCALCITY = 1003;

	public CnvMapMgr cnvMapMgr = null;
	private IBinder mBinder = null;
	/**
	 * Filled together with currentDistNo by getCurDownFile and passed back to updateDLFileInfo
	 * with every progress update.
	 */
	private Integer currentFileIdx = new Integer(-1);
	private RemoteViews contentView = null;
	/**
	 * True between the 10000 and 10001 messages posted by setisOperation. While it is true, status
	 * messages skip the list rebuild and the broadcast.
	 */
	private boolean isOperation = false;
	/**
	 * Averaged download speed, zeroed on pause and when retries give up.
	 */
	private long mCurSpeed;

	/**
	 * Sum of at most ten speed samples, which with mTotalSpeedNum forms the average in
	 * OnTaskInfoObtained.
	 */
	private long mTotalSpeed = 0;
	private long mTotalSpeedNum = 0;
	/**
	 * Number of consecutive progress reports with a speed below 1024.
	 */
	private long mSerialNoSpeedNum = 0;
	/**
	 * -2 means the network type has not been read yet.
	 */
	private int mlastTimeNetType = -2;
	/**
	 * Counts progress reports between network checks, which run every eleventh report.
	 */
	private int mTotalUpdateNum = 0;
	private CldRateInfo mCurRate = null;

	/**
	 * Moves each manager status change onto downloadManageHandler, with DistNo in the "distNo"
	 * bundle entry and the status as the message's what.
	 */
	CnvMapMgrListener cnvMapMgrListener = new CnvMapMgrListener() {

		@Override
		public void OnMapDLTaskStatusChanged(String DistNo, int CurStatus) {
			CldLog.d(TAG, "----OnMapDLTaskStatusChanged----DistNo: " + DistNo + " CurStatus: " + CurStatus);
			Message msg = Message.obtain();
			Bundle bundle = new Bundle();
			bundle.putString("distNo", DistNo);
			msg.setData(bundle);
			msg.what = CurStatus;
			downloadManageHandler.sendMessage(msg);
		}
	};

	/**
	 * Built with the no-argument Handler, so it runs on the looper of the thread that constructs
	 * the service.
	 */
	Handler downloadManageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String DistNo = msg.getData().getString("distNo");
			// Maps the manager's task status to the value given to updateMapStatusByNo: 1 to 2, 2
			// to 8, 4 to 4, 8 to 16 and 16 to 32.
			switch (msg.what) {
			case 1:
				CnvMapMgr.getInstance().updateMapStatusByNo(DistNo, 2);
				break;

			case 2:
				CnvMapMgr.getInstance().updateMapStatusByNo(DistNo, 8);
				// After a status 2 change, a new current file is picked unless a bulk operation is
				// running.
				if (!isOperation) {
					handler.sendEmptyMessage(ADD_DL_TASK);
				}
				break;

			case 4:// 执行地图下载任务
				CnvMapMgr.getInstance().updateMapStatusByNo(DistNo, 4);
				// With no notification yet, the lists are refreshed; the broadcast after the
				// switch then reaches statreUpdate, which creates the notification.
				if (notificationManager == null) {
					getTaskList();
				}
				break;

			case 8:
				CnvMapMgr.getInstance().updateMapStatusByNo(DistNo, 16);
				break;

			case 16:// 地图下载完成
				// After a finish, the lists are refreshed before deleteChildMap and
				// getDownloadListNum read them.
				CnvMapMgr.getInstance().updateMapStatusByNo(DistNo, 32);
				getTaskList();
				deleteChildMap(currentDistNo, 32, false);
				// With nothing left to download, message 4 shows the restart prompt and the finish
				// notification. Otherwise the notification is refreshed and the next file starts
				// after 1 s.
				if (CldMapDownLoadService.getDownloadListNum() == 0) {
					handler.sendEmptyMessage(4);
				} else {
					statreUpdate();
					handler.sendEmptyMessageDelayed(ADD_DL_TASK, 1000);
				}
				break;

			// 10000 and 10001 return early, so a flag change never triggers a refresh. Because the
			// flag flips in queue order, messages posted between the two are handled while it is
			// true.
			case 10000:
				isOperation = true;
				return;
				
			case 10001:
				isOperation = false;
				return;

			default:
				break;
			}

			// Every status message refreshes that map's entry in groups and childs. The task lists
			// are rebuilt and broadcast only outside bulk operations.
			updateCityMapList(DistNo);

			if (!isOperation) {
				getTaskList();
				sendBroadcast(DOWNLOAD_UPDATE);
			}
		}
	};

	OnCldDownloadTaskStatusListener cldDownloadTaskStatusListener = new OnCldDownloadTaskStatusListener() {

		@Override
		public void OnTaskStatusChanged(int curStatus, CnvDownloadTaskInfo taskInfo) {
			CldLog.d(TAG, "----OnTaskStatusChanged----currentDistNo: " + currentDistNo + " curStatus: " + curStatus + "("
					+ taskInfo.mDownSize + "/" + taskInfo.mFileSize + ") fileName: " + taskInfo.mFileName);

			// Events that arrive while no current map is set are ignored.
			if (!TextUtils.isEmpty(currentDistNo)) {
				mCurSpeed = taskInfo.mCurSpeed;
				// Clears any pending poll so only one chain of message 1 runs; status 1 starts it
				// again.
				handler.removeMessages(1);
				switch (curStatus) {
				case 1:
					handler.sendEmptyMessage(1);
					break;

				case 2:
					mCurSpeed = 0;
					break;

				// A file is recorded as finished only when the downloaded size equals the file
				// size. For map "-1" both sizes are divided by 1024 first; the next file starts 1
				// s later.
				case 3:
					if (taskInfo.mDownSize == taskInfo.mFileSize) {
						cnvMapMgr
								.updateDLFileInfo(
										currentDistNo,
										currentFileIdx,
										currentDistNo.equals("-1") ? (taskInfo.mFileSize / 1024)
												: taskInfo.mFileSize,
										currentDistNo.equals("-1") ? (taskInfo.mDownSize / 1024)
												: taskInfo.mDownSize, 0, 2, 0);
						handler.sendEmptyMessageDelayed(ADD_DL_TASK, 1000);
					}
					break;

				// Downloader status 4 goes to handler message 5, the retry path.
				case 4:
					handler.sendEmptyMessage(5);
					break;

				default:
					break;
				}
			}
		}
		
		// Called with each progress report. It averages the speed, stores progress in the manager,
		// restarts stalled downloads and checks the network every eleventh report.
		@Override
		public void OnTaskInfoObtained(CnvDownloadTaskInfo taskInfo) {
			CldLog.i(TAG, "----OnTaskInfoObtained----No:"+currentDistNo+" curSpeed: "+taskInfo.mCurSpeed+" DownSize: "+taskInfo.mDownSize);
			if(TextUtils.isEmpty(currentDistNo))
				return;
			
			// The first ten samples build a plain sum. After that each sample replaces the
			// previous average: a sum of 10000 over 10 gives 1000, and a new sample of 2000 makes
			// the sum 11000 and the average 1100.
			if(mTotalSpeedNum < 10)
			{
				mTotalSpeed += taskInfo.mCurSpeed;
				mTotalSpeedNum++;
			}
			else
			{
				mTotalSpeed += taskInfo.mCurSpeed - mCurSpeed;			
			}
			
			// mTotalSpeedNum is at least 1 here, since the first branch increments it whenever it
			// is below 10.
			mCurSpeed = mTotalSpeed / mTotalSpeedNum;
			
			// Progress is stored with status argument 1, then message 0 refreshes that task's list
			// entry and broadcasts.
			cnvMapMgr
			.updateDLFileInfo(
					currentDistNo,
					currentFileIdx,
					currentDistNo.equals("-1")?(taskInfo.mFileSize/1024):taskInfo.mFileSize,
					currentDistNo.equals("-1")?(taskInfo.mDownSize/1024):taskInfo.mDownSize,
					0,	1, 0);
			handler.sendEmptyMessage(0);
			
			// A run of slow reports restarts the downloader on the 61st report in a row below
			// 1024; any faster report resets the count.
			if(taskInfo.mCurSpeed < 1024)
			{
				++mSerialNoSpeedNum;
			}
			else
			{
				mSerialNoSpeedNum = 0;
			}
			
			if(mSerialNoSpeedNum > 60)
			{
				CldDownloader.getInstance().stop();
				CldDownloader.getInstance().start();
				mSerialNoSpeedNum = 0;
			}
			
			HashMap<String, String> evtParam = new HashMap<String, String>();
			
			// Reports 1 to 10 only count up, and the first one stores the network type. The
			// eleventh resets the counter and reads the network again.
			if(mTotalUpdateNum < 10)
			{
				++mTotalUpdateNum;
				if(-2 == mlastTimeNetType)
				{
					mlastTimeNetType = CldMapmgrUtil.aboutNetwork(CldMapDownLoadService.this);
				}
			}
			else
			{
				mTotalUpdateNum = 0;
				int netType = CldMapmgrUtil.aboutNetwork(CldMapDownLoadService.this);
				// Going from type 1 to type 0 between checks pauses all tasks through
				// changeTaskStaticByNetStatic and stops the downloader.
				if(netType == 0 && 1 == mlastTimeNetType)
				{
					changeTaskStaticByNetStatic(0);
					CldDownloader.getInstance().stop();
				}
				
				mlastTimeNetType = netType;
				
				CldRateInfo rate = new CldRateInfo();
				CldDownloader.getInstance().getDownRate(rate);
				
				Log.d("MapDownload","1--as:" + rate.AllSize + ",hs:" + rate.HttpSize + ",bs:" + rate.BTSize);
				
				// The first reading is kept as is. Later readings overwrite BTSize and AllSize
				// with the new value minus the stored one: a stored BTSize of 100 and a reading of
				// 150 store 50.
				if(null == mCurRate)
				{
					mCurRate = rate;
				}
				else
				{
					mCurRate.BTSize = rate.BTSize - mCurRate.BTSize;
					mCurRate.AllSize = rate.AllSize - mCurRate.AllSize;
				}
				
				// An integer percentage: a BTSize of 30 and an AllSize of 120 give "25".
				if(mCurRate.BTSize > 0 && mCurRate.AllSize > 0)
				{				
					String btper = ""+((mCurRate.BTSize * 100) / mCurRate.AllSize);
					evtParam.put("CMDL_MAP_BT", btper);					
				}
				
				Log.d("MapDownload","as:" + rate.AllSize + ",hs:" + rate.HttpSize + ",bs:" + rate.BTSize);
			}				
		}
	};
	
	/**
	 * Shared by all maps; handler message 5 resets it only when it gives up.
	 */
	private int retryNum = 0;

	/**
	 * Runs on the same looper as downloadManageHandler, so both handlers and the list rebuilds
	 * they start are serialized on one thread.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message m) {

			switch (m.what) {
			// Removing pending 0 messages collapses a burst of progress reports into one refresh.
			case 0:
				handler.removeMessages(0);
				updateDownloadList(currentDistNo);
				sendBroadcast(DOWNLOAD_UPDATE);
				break;

			// Polls the downloader for task info every 2000 ms for as long as a current map is
			// set.
			case 1:
				CldDownloader.getInstance().getTaskInfo();

				if (currentDistNo != null) {
					handler.sendEmptyMessageDelayed(1, 2000);
				}
				break;

			// Rebuilds the whole map list, which calls setLocalCity again, so a failed city lookup
			// is retried every 2 s.
			case REQUEST_LOCALCITY:
				getMapList();
				break;

			case REFRESH_LOCALCITY:
				sendBroadcast(DOWNLOAD_UPDATE);
				break;

			// The restart prompt and the finish notification appear only if no task is left in the
			// downloading, waiting or paused lists.
			case 4:
				handler.removeMessages(4);

				if (getDownloadListNum() == 0) {
					handler.removeMessages(1);
					downLoadReStart();
					downloadFinishNotification();
				}

				break;

			case 5:// 地图下载出错
				if (CldMapDownLoadService.currentDistNo == null) {
					break;
				}
				// Map "0" is retried without limit; any other map is retried ten times and given
				// up on the eleventh error.
				if (CldMapDownLoadService.currentDistNo.equals("0")) {
					startMapDLTask(CldMapDownLoadService.currentDistNo, true);
				} else {
					if (retryNum < 10) {
						startMapDLTask(CldMapDownLoadService.currentDistNo, true);
						retryNum++;
					} else {
						// Giving up marks the task with 8 and the map with 16, zeroes the speed,
						// broadcasts DOWNLOAD_FAIL and moves to the next file after 1 s.
						retryNum = 0;
						String curDistNo = CldMapDownLoadService.currentDistNo;
						CnvMapMgr.getInstance().updateMapDLTaskByNo(curDistNo, 8);
						CnvMapMgr.getInstance().updateMapStatusByNo(curDistNo, 16);
						updateCityMapList(curDistNo);
						mCurSpeed = 0;
						CldMapDownLoadService.getTaskList();
						sendBroadcast(DOWNLOAD_FAIL);
						handler.sendEmptyMessageDelayed(ADD_DL_TASK, 1000);
					}
				}
				break;

			case ADD_DL_TASK:
				addDLTask();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * The listener is registered and the lists are built before the downloader listener is set, so
	 * early downloader callbacks find cnvMapMgr and the lists ready.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate() {
		super.onCreate();
		CldLog.d(TAG, "--------onCreate()---------");
		mBinder = new LocalBinder();

		if (cnvMapMgr == null) {
			cnvMapMgr = CnvMapMgr.getInstance();
			cnvMapMgr.setMapMgrListener(cnvMapMgrListener);
		}
		recommendCity = CldLocationManager.getInstance().getLocationCity();
		recommendProvince = CldLocationManager.getInstance().getLocationProvince();
		getMapList();
		getTaskList();
		CldDownloader.getInstance().setDownloadTaskStatusListener(cldDownloadTaskStatusListener);
	}

	/**
	 * Looks up the city id of the current position on a new thread. A successful lookup fills
	 * groups slot 0; an error schedules REQUEST_LOCALCITY after 2 s.
	 */
	private void setLocalCity() {

		new Thread(new Runnable() {

			@Override
			public void run() {
				// With no position, nothing happens and no retry is scheduled.
				if (CldModeUtils.getLocPosition() != null) {
					CldModeUtils.getPointCityId(CldModeUtils.getLocPosition().getPoint(),
							new CldModeUtils.OnGetLocCityIdListener() {

								@Override
								public void onGetLocCityId(int errorCode, int cityId) {
									if (errorCode == 0) {
										setCurrentCity(cityId);
									} else {
										if (handler != null) {
											handler.sendEmptyMessageDelayed(REQUEST_LOCALCITY, 2000);
										}
									}
								}
							});
				}
			}
		}).start();
	}

	/**
	 * Returns the LocalBinder created in onCreate, through which clients get this service
	 * instance.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		CldLog.d(TAG, "--------onBind()---------");
		return mBinder;
	}
	
	@Override
	public boolean onUnbind(Intent intent) {
		CldLog.d(TAG, "--------onUnbind()---------");
		return super.onUnbind(intent);
	}

	/**
	 * 创建下载任务
	 * 
	 * @param distNo
	 * @return
	 */
	public int createMapDLTask(String distNo) {
		// Stays -1 when distNo is empty; otherwise it holds the result of the last manager call
		// made.
		int result = -1;
		if (!TextUtils.isEmpty(distNo)) {
			CnvMapDLTaskInfo out_mapDLTaskInfo = new CnvMapDLTaskInfo();
			// A "0" task found in state 2 or 8 is started again before distNo is created.
			if (CnvMapMgr.getInstance().getMapDLTaskByNo("0", out_mapDLTaskInfo) == 0) {
				if (2 == out_mapDLTaskInfo.Status
						|| 8 == out_mapDLTaskInfo.Status) {
					result = CnvMapMgr.getInstance().startMapDLTask("0", false);
					String downFileNo = getCurDownFileDistNo();
					// If the manager's current file is "0", addDLTask hands that file to the
					// downloader.
					if (!TextUtils.isEmpty(downFileNo) && downFileNo.equals("0")) {
						addDLTask();
					}
					// The new task is created only when distNo differs from the fetched task;
					// otherwise the result of starting it is returned.
					if (!distNo.equals(out_mapDLTaskInfo.DistNo)) {
						result = CnvMapMgr.getInstance().createMapDLTask(distNo);
					}

				} else {
					// If no file is current, the new task is handed to the downloader only when
					// creation returns 0.
					if (getCurDownFileDistNo() == null) {
						result = CnvMapMgr.getInstance().createMapDLTask(distNo);
						if (result == 0) {
							addDLTask();
						}
					} else {
						// If a file is already current but no notification exists yet, addDLTask
						// runs before the new task is created.
						if (notificationManager == null) {
							addDLTask();
						}
						result = CnvMapMgr.getInstance().createMapDLTask(distNo);
					}
				}
 			} else {
				if (getCurDownFileDistNo() == null) {
					result = CnvMapMgr.getInstance().createMapDLTask(distNo);
					if (result == 0) {
						addDLTask();
					}
				} else {
					if (notificationManager == null) {
						addDLTask();
					}
					result = CnvMapMgr.getInstance().createMapDLTask(distNo);
				}
			}
			
			HashMap<String, String> evtParam = new HashMap<String, String>();
			evtParam.put("CMDL_MAP_CREATE_NO", distNo);
			String city = CldLocationManager.getInstance().getLocationCity();
			String prov = CldLocationManager.getInstance().getLocationProvince();
			if(!TextUtils.isEmpty(city))
				evtParam.put("CMDL_MAP_CITY", city);
			if(!TextUtils.isEmpty(prov))
				evtParam.put("CMDL_MAP_PROV", prov);
			
			try {
				int net = CldPhoneNet.getNetworkType();
				evtParam.put("CMDL_MAP_NET", ""+net);
			} catch (Exception e) {

			}
		}

		// Runs even for an empty distNo, so the map entry and the task lists are always refreshed.
		updateCityMapList(distNo);
		getTaskList();
		return result;
	}

	/**
	 * 删除下载任务
	 * 
	 * @param distNo
	 * @param bBackup
	 * @return
	 */
	public int deleteMapDLTask(String distNo, boolean bBackup) {
		// A map that is downloading is cancelled in the downloader first, and is deleted from the
		// manager only if that cancel returns 0.
		Integer out_idx = new Integer(0);
		CnvDownFileInfo out_DownFileInfo = new CnvDownFileInfo();
		int result;

		String downFileNo = CnvMapMgr.getInstance().getCurDownFile(out_idx, out_DownFileInfo);
		if (downFileNo != null && downFileNo.equals(distNo)) {// 正在下载中
			result = CldDownloader.getInstance().cancel();
			if (result == 0) {
				result = CnvMapMgr.getInstance().deleteMapDLTask(distNo, bBackup);
				if (result == 0) {
					updateCityMapList(distNo);
				}
			}
		} else {
			result = CnvMapMgr.getInstance().deleteMapDLTask(distNo, bBackup);
			if (result == 0) {
				updateCityMapList(distNo);
			}
		}
		// addDLTask then picks the next current file, and the notification is cleared when nothing
		// is left or refreshed otherwise.
		getTaskList();
		addDLTask();
		sendBroadcast(DOWNLOAD_DELETE);
		if (getDownloadListNum() == 0) {
			canelNotification();
		} else {
			statreUpdate();
		}
		return result;
	}

	/**
	 * 暂停下载
	 * 
	 * @param distNo
	 * @param bAuto
	 * @return
	 */
	public int stopMapDLTask(String distNo, boolean bAuto) {
		int result = -1;
		// Distinct "0" handling: every waiting and downloading task is stopped, with the waiting
		// ones in reverse order first.
		if (!TextUtils.isEmpty(distNo) && distNo.equals("0")) {
			List<CnvMapDLTaskInfo> cnvMapDLTaskInfos = new ArrayList<CnvMapDLTaskInfo>();
			for (int i = waitingList.size() - 1; i >= 0; i--) {
				cnvMapDLTaskInfos.add(waitingList.get(i));
			}
			cnvMapDLTaskInfos.addAll(downdloadingList);

			// Bracketed so the status callbacks from each stop skip their refresh until the single
			// getTaskList and broadcast after the loop.
			setisOperation(true);
			for (int i = 0; i < cnvMapDLTaskInfos.size(); i++) {
				// A status 4 task stops the downloader first and the manager only if that
				// succeeds; status 1 or 2 tasks stop in the manager only.
				if (cnvMapDLTaskInfos.get(i).Status == 4) {
					result = CldDownloader.getInstance().stop();
					if (result == 0) {
						result = CnvMapMgr.getInstance().stopMapDLTask(cnvMapDLTaskInfos.get(i).DistNo, bAuto);
					}

				} else if (cnvMapDLTaskInfos.get(i).Status == 2
						|| cnvMapDLTaskInfos.get(i).Status == 1) {
					result = CnvMapMgr.getInstance().stopMapDLTask(cnvMapDLTaskInfos.get(i).DistNo, bAuto);
				}
			}
			setisOperation(false);
			getTaskList();
			sendBroadcast(DOWNLOAD_UPDATE);
			return result;

		} else {
			Integer out_idx = new Integer(0);
			CnvDownFileInfo out_DownFileInfo = new CnvDownFileInfo();
			String downFileNo = CnvMapMgr.getInstance().getCurDownFile(out_idx, out_DownFileInfo);

			// Stopping the current file also stops the downloader, and on success addDLTask moves
			// to the next current file.
			if (downFileNo != null && distNo.equals(downFileNo)) {// 正在下载中

				result = CldDownloader.getInstance().stop();
				if (result == 0) {
					result = CnvMapMgr.getInstance().stopMapDLTask(distNo, bAuto);
					if (result == 0) {
						addDLTask();
					}
				}

			} else {
				result = CnvMapMgr.getInstance().stopMapDLTask(distNo, bAuto);
			}
		}
		return result;
	}

	// 全部暂停
	public int stopAllMapDLTask(boolean bAuto) {
		// Returns the result of the last stop in the manager, or -1 when no task was waiting or
		// downloading.
		setisOperation(true);
		List<CnvMapDLTaskInfo> cnvMapDLTaskInfos = new ArrayList<CnvMapDLTaskInfo>();
		cnvMapDLTaskInfos.addAll(waitingList);
		cnvMapDLTaskInfos.addAll(downdloadingList);
		int result = -1;
		for (int i = 0; i < cnvMapDLTaskInfos.size(); i++) {
			// A downloading task goes through stopMapDLTask and then another downloader stop,
			// retried once, before the manager stop.
			if (4 == cnvMapDLTaskInfos.get(i).Status) {
				stopMapDLTask(cnvMapDLTaskInfos.get(i).DistNo, bAuto);
				if (CldDownloader.getInstance().stop() == 0) {
					result = CnvMapMgr.getInstance().stopMapDLTask(cnvMapDLTaskInfos.get(i).DistNo, bAuto);
				} else {
					if (CldDownloader.getInstance().stop() == 0) {// 重试一次
						result = CnvMapMgr.getInstance().stopMapDLTask(cnvMapDLTaskInfos.get(i).DistNo, bAuto);
					}
				}

			} else {
				result = CnvMapMgr.getInstance().stopMapDLTask(cnvMapDLTaskInfos.get(i).DistNo, bAuto);

			}
		}
		setisOperation(false);
		getTaskList();
		sendBroadcast(DOWNLOAD_UPDATE);
		// The downloader is stopped again after the lists are rebuilt.
		CldDownloader.getInstance().stop();
		return result;
	}

	// 全部开始
	public int startAllMapDLTask(boolean bAuto) {
		// A task already downloading is handed to the downloader again before the paused tasks are
		// restarted.
		setisOperation(true);
		int result = -1;
		if (downdloadingList.size() != 0) {
			addDLTask();
		}

		if (pauseList.size() > 0) {
			// Iterates a copy of pauseList, because forDlTaskListSort clears and refills the
			// shared list.
			List<CnvMapDLTaskInfo> cnvMapDLTaskInfos = new ArrayList<CnvMapDLTaskInfo>();
			cnvMapDLTaskInfos.addAll(pauseList);
			for (int i = 0; i < cnvMapDLTaskInfos.size(); i++) {

				if (cnvMapDLTaskInfos.get(i).Status == 2
						|| cnvMapDLTaskInfos.get(i).Status == 8) {
					result = startMapDLTask(cnvMapDLTaskInfos.get(i).DistNo, bAuto);

				}
			}
		}
		setisOperation(false);
		getTaskList();
		sendBroadcast(DOWNLOAD_UPDATE);
		return result;
	}

	/**
	 * 开始下载
	 * 
	 * @param distNo
	 * @param bAuto
	 * @return
	 */
	public int startMapDLTask(String distNo, boolean bAuto) {

		// Stays -1 for an empty distNo. It also stays -1 when distNo is the "0" task itself and
		// that task is started from state 2 or 1.
		int result = -1;
		if (!TextUtils.isEmpty(distNo)) {
			CnvMapDLTaskInfo out_mapDLTaskInfo = new CnvMapDLTaskInfo();
			if (CnvMapMgr.getInstance().getMapDLTaskByNo("0", out_mapDLTaskInfo) == 0) {
				// Already downloading or waiting: nothing is started and 0 is returned.
				if (distNo.equals(out_mapDLTaskInfo.DistNo)
						&& (4 == out_mapDLTaskInfo.Status
						|| 1 == out_mapDLTaskInfo.Status)) {
					result = 0;
				} else if (2 == out_mapDLTaskInfo.Status
						|| 1 == out_mapDLTaskInfo.Status) {
					// A "0" task in state 2 or 1 is started first, and the downloader takes it if
					// it became the current file.
					CnvMapMgr.getInstance().startMapDLTask("0", bAuto);
					String downFileNo = getCurDownFileDistNo();
					if (!TextUtils.isEmpty(downFileNo) && downFileNo.equals(out_mapDLTaskInfo.DistNo)) {
						addDLTask();
					}
					if (!distNo.equals(out_mapDLTaskInfo.DistNo)) {
						result = CnvMapMgr.getInstance().startMapDLTask(distNo, bAuto);
					}
				}else{
					// Otherwise distNo is started directly, and addDLTask runs only if the manager
					// then reports it as the current file.
					result = CnvMapMgr.getInstance().startMapDLTask(distNo, bAuto);
					String downFileNo = getCurDownFileDistNo();
					if (!TextUtils.isEmpty(downFileNo) && downFileNo.equals(distNo)) {
						addDLTask();
					}
				}
			} else {
				result = CnvMapMgr.getInstance().startMapDLTask(distNo, bAuto);
				String downFileNo = getCurDownFileDistNo();
				if (!TextUtils.isEmpty(downFileNo) && downFileNo.equals(distNo)) {
					addDLTask();
				}
			}
		}
		return result;
	}

	/**
	 * 获取地图包信息
	 * 
	 * @param distNo
	 * @return
	 */
	public static CnvMapInfo getMapInfo(String distNo) {
		// The manager's return code is not checked, so a failed lookup returns the fresh object as
		// the manager left it.
		CnvMapInfo cnvMapInfo = new CnvMapInfo();
		CnvMapMgr.getInstance().getMapInfo(distNo, cnvMapInfo);
		return cnvMapInfo;
	}

	/**
	 * 获取下载信息
	 * 
	 * @return
	 */
	public String getCurDownFileDistNo() {
		// Returns the distNo of the manager's current download file. The index and file info are
		// filled but dropped.
		Integer out_idx = new Integer(-1);
		CnvDownFileInfo cnvDownFileInfo = new CnvDownFileInfo();
		return CnvMapMgr.getInstance().getCurDownFile(out_idx, cnvDownFileInfo);
	}

	public CnvMapDLTaskInfo getCurDownByDistNo(String distNo) {

		// Null for an empty distNo. Otherwise the object is returned whatever the lookup result.
		CnvMapDLTaskInfo out_MapDLTask = null;

		if (!TextUtils.isEmpty(distNo)) {
			out_MapDLTask = new CnvMapDLTaskInfo();
			CnvMapMgr.getInstance().getMapDLTaskByNo(distNo, out_MapDLTask);
		}
		return out_MapDLTask;
	}

	/**
	 * 更新地图
	 * 
	 * @param distNo
	 * @param status
	 * @return
	 */
	public int updateMapTask(String distNo, int status) {
		int result = -1;

		// Acts only on status 64 or 32, the statuses of the update and new-package lists, and
		// returns 0 when distNo is not empty.
		if (64 == status || 32 == status) {
			if (!TextUtils.isEmpty(distNo)) {

				if (!distNo.equals("0") && !distNo.equals("-1")) {// 当更新城市地图时更新全国
					checkmapPackgeUpdate("0");
				}
				checkmapPackgeUpdate(distNo);
				result = 0;
			}
			updateCityMapList(distNo);
		}
		return result;
	}

	/**
	 * 更新所有地图
	 * 
	 * @return
	 */
	public int updateAllMapTask() {
		// Returns -1 on every path, since result is never reassigned.
		setisOperation(true);
		getTaskList();
		int result = -1;
		List<CnvMapDLTaskInfo> cnvMapDLTaskInfos = new ArrayList<CnvMapDLTaskInfo>();
		CnvMapDLTaskInfo cnvMapDLTaskInfo_0 = null;
		// Task "0" is pulled out of updateList so it is handled first.
		for (int i = 0; i < updateList.size(); i++) {
			CnvMapDLTaskInfo temp = updateList.get(i);
			if ("0".equals(temp.DistNo)) {
				cnvMapDLTaskInfo_0 = temp;
			}
		}
		if (cnvMapDLTaskInfo_0 != null) {
			cnvMapDLTaskInfos.add(cnvMapDLTaskInfo_0);
			updateList.remove(cnvMapDLTaskInfo_0);
		}
		// When a download is running, the downloader is stopped and the downloading and waiting
		// tasks are queued for a manager restart.
		if (downdloadingList.size() > 0) {
			CldDownloader.getInstance().stop();
			cnvMapDLTaskInfos.addAll(downdloadingList);
			cnvMapDLTaskInfos.addAll(waitingList);
		}
		cnvMapDLTaskInfos.addAll(updateList);
		cnvMapDLTaskInfos.addAll(dlhasnewlist);

		for (int i = 0; i < cnvMapDLTaskInfos.size(); i++) {
			// Map "-1" is deleted and recreated, with bBackup true only when its Size exceeds 1024
			// * 1024 = 1048576.
			if ("-1".equals(cnvMapDLTaskInfos.get(i).DistNo)) {
				if (cnvMapDLTaskInfos.get(i).Size > (1024 * 1024)) {
					deleteMapDLTask(cnvMapDLTaskInfos.get(i).DistNo, true);
				} else {
					deleteMapDLTask(cnvMapDLTaskInfos.get(i).DistNo, false);
				}
				CnvMapMgr.getInstance().createMapDLTask(cnvMapDLTaskInfos.get(i).DistNo);
			} else {
				// Active tasks, status 4 or 1, are stopped and started again. Others are deleted
				// (bBackup true for 64, false for 32; no delete for other statuses) and then
				// recreated.
				if (4 == cnvMapDLTaskInfos.get(i).Status
						|| 1 == cnvMapDLTaskInfos.get(i).Status) {
					CnvMapMgr.getInstance().stopMapDLTask(cnvMapDLTaskInfos.get(i).DistNo, true);
					CnvMapMgr.getInstance().startMapDLTask(cnvMapDLTaskInfos.get(i).DistNo, true);
				} else {
					if (64 == cnvMapDLTaskInfos.get(i).Status) {
						CnvMapMgr.getInstance().deleteMapDLTask(cnvMapDLTaskInfos.get(i).DistNo, true);
					} else if (32 == cnvMapDLTaskInfos.get(i).Status) {
						CnvMapMgr.getInstance().deleteMapDLTask(cnvMapDLTaskInfos.get(i).DistNo, false);
					}
					CnvMapMgr.getInstance().createMapDLTask(cnvMapDLTaskInfos.get(i).DistNo);
				}
			}

			// Status messages are suppressed inside the bracket, so each map entry is refreshed
			// here.
			updateCityMapList(cnvMapDLTaskInfos.get(i).DistNo);
		}
		setisOperation(false);
		getTaskList();
		addDLTask();
		sendBroadcast(DOWNLOAD_UPDATE);
		return result;
	}

	/**
	 * 获取城市地图列表
	 */
	public void getMapList() {
		// Rebuilds groups and childs from the manager's three-level tree. Example: one top entry
		// with children A (3 children) and one name from the list below gives groups [slot 0, A,
		// that name, top] and childs [[], [A, a1, a2, a3], [], []].
		groups.clear();
		childs.clear();
		CnvMapInfo cnvMapInfo = new CnvMapInfo();
		// Slot 0 starts as an empty entry that setCurrentCity may replace.
		groups.add(cnvMapInfo);
		childs.add(new ArrayList<CnvMapInfo>());

		// A null parent asks the manager for the top-level entries.
		int firstCount = CnvMapMgr.getInstance().getChildMapNum(null);
		for (int i = 0; i < firstCount; i++) {
			CnvMapInfo firstCnvMapInfo = new CnvMapInfo();
			CnvMapMgr.getInstance().getChildMapByIdx(null, i, firstCnvMapInfo);

			int secondCount = CnvMapMgr.getInstance().getChildMapNum(firstCnvMapInfo.DistNo);
			for (int j = 0; j < secondCount; j++) {
				CnvMapInfo secondCnvMapInfo = new CnvMapInfo();
				CnvMapMgr.getInstance().getChildMapByIdx(firstCnvMapInfo.DistNo, j, secondCnvMapInfo);
				groups.add(secondCnvMapInfo);
				int thirdCount = CnvMapMgr.getInstance().getChildMapNum(secondCnvMapInfo.DistNo);
				List<CnvMapInfo> child = new ArrayList<CnvMapInfo>();
				// Entries whose names start with one of these six strings get an empty child list.
				if (secondCnvMapInfo.DistName.startsWith("北京") || secondCnvMapInfo.DistName.startsWith("上海")
						|| secondCnvMapInfo.DistName.startsWith("重庆") || secondCnvMapInfo.DistName.startsWith("天津")
						|| secondCnvMapInfo.DistName.startsWith("香港") || secondCnvMapInfo.DistName.startsWith("澳门")) {

				} else {
					Map<String, CnvMapInfo> map = new HashMap<String, CnvMapInfo>();
					map.put("child", secondCnvMapInfo);
					// A child list starts with the entry itself, followed by its own children.
					child.add(secondCnvMapInfo);
					for (int z = 0; z < thirdCount; z++) {
						CnvMapInfo thirdCnvMapInfo = new CnvMapInfo();
						CnvMapMgr.getInstance().getChildMapByIdx(secondCnvMapInfo.DistNo, z, thirdCnvMapInfo);
						child.add(thirdCnvMapInfo);
					}
				}
				childs.add(child);

			}
			// Each top-level entry is appended after its children, with an empty child list.
			groups.add(firstCnvMapInfo);
			childs.add(new ArrayList<CnvMapInfo>());

		}
		setLocalCity();
	}

	/**
	 * 根据DistNo获取子地图列表
	 * 
	 * @param distNo
	 * @return
	 */
	private static List<CnvMapInfo> getChildMapByDistNo(String distNo) {
		// Returns null, not an empty list, when distNo has no children.
		int childSize = CnvMapMgr.getInstance().getChildMapNum(distNo);
		if (childSize > 0) {
			List<CnvMapInfo> list = new ArrayList<CnvMapInfo>();
			for (int i = 0; i < childSize; i++) {
				CnvMapInfo cnvMapInfo = new CnvMapInfo();
				CnvMapMgr.getInstance().getChildMapByIdx(distNo, i, cnvMapInfo);
				list.add(cnvMapInfo);
			}
			return list;
		} else {
			return null;
		}
	}

	/**
	 * 获取地图下载列表
	 */
	private static void getTaskList() {
		// Copies every manager task into dlTaskInfos, then reorders and buckets them.
		synchronized (objLock) {
			dlTaskInfos.clear();
			int taskCount = CnvMapMgr.getInstance().getMapDLTaskCount();
			for (int i = 0; i < taskCount; i++) {
				CnvMapDLTaskInfo out_MapDLTask = new CnvMapDLTaskInfo();
				CnvMapMgr.getInstance().getMapDLTaskByIdx(i, out_MapDLTask);
				dlTaskInfos.add(out_MapDLTask);
			}
		}
		// The sort takes objLock again separately, so another thread may see the unsorted list
		// between the two blocks.
		forDlTaskListSort(true);
	}

	private static void forDlTaskListSort(boolean isSort) {
		synchronized (objLock) {
			downdloadingList.clear();
			waitingList.clear();
			pauseList.clear();
			dlhasnewlist.clear();

			// With isSort false, completeList and updateList keep their old contents, and status
			// 16 and 64 tasks fall into no bucket.
			if (isSort) {
				completeList.clear();
				updateList.clear();
			}

			try {
				for (int i = 0; i < dlTaskInfos.size(); i++) {
					if (4 == dlTaskInfos.get(i).Status) {
						downdloadingList.add(dlTaskInfos.get(i));
					} else if (1 == dlTaskInfos.get(i).Status) {
						waitingList.add(dlTaskInfos.get(i));
					} else if (2 == dlTaskInfos.get(i).Status
							|| 8 == dlTaskInfos.get(i).Status) {
						pauseList.add(dlTaskInfos.get(i));
					} else if (32 == dlTaskInfos.get(i).Status) {// 新增包
						dlhasnewlist.add(dlTaskInfos.get(i));
					} else if (16 == dlTaskInfos.get(i).Status && isSort) {
						completeList.add(dlTaskInfos.get(i));
					} else if (64 == dlTaskInfos.get(i).Status && isSort) {
						updateList.add(dlTaskInfos.get(i));
					}
				}
				if (isSort) {
					// Moves "0" and "0n" to the front, with "0n" first. Example: [A, 0, B, 0n]
					// becomes [0, A, B, 0n] and then [0n, 0, A, B]; with "0n" already first, the
					// second pass is skipped.
					if (completeList.size() > 1 && !completeList.get(0).DistNo.equals("0")) {
						for (int i = 0; i < completeList.size(); i++) {
							if (completeList.get(i).DistNo.equals("0") || completeList.get(i).DistNo.equals("0n")) {
								CnvMapDLTaskInfo temp = completeList.get(i);
								completeList.remove(i);
								completeList.add(0, temp);
							}

						}

						if (!completeList.get(0).DistNo.equals("0n")) {
							for (int i = 0; i < completeList.size(); i++) {

								if (completeList.get(i).DistNo.equals("0n")) {
									CnvMapDLTaskInfo temp = completeList.get(i);
									completeList.remove(i);
									completeList.add(0, temp);
									break;
								}
							}
						}
					}

				}
				// dlTaskInfos is rebuilt as downloading, waiting, paused, new-package, update and
				// then completed tasks. Tasks with other statuses are left out.
				dlTaskInfos.clear();

				for (int i = 0; i < downdloadingList.size(); i++) {
					dlTaskInfos.add(downdloadingList.get(i));
				}
				for (int i = 0; i < waitingList.size(); i++) {
					dlTaskInfos.add(waitingList.get(i));
				}
				for (int i = 0; i < pauseList.size(); i++) {
					dlTaskInfos.add(pauseList.get(i));
				}
				for (int i = 0; i < dlhasnewlist.size(); i++) {
					dlTaskInfos.add(dlhasnewlist.get(i));
				}
				for (int i = 0; i < updateList.size(); i++) {
					dlTaskInfos.add(updateList.get(i));
				}

				// Completed tasks are appended in reverse, so the "0n" and "0" entries moved to
				// the front end up last, giving B, A, 0, 0n for the example above.
				for (int i = completeList.size() - 1; i >= 0; i--) {
					dlTaskInfos.add(completeList.get(i));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Counts tasks that are downloading, waiting or paused in the last sort; completed,
	 * new-package and update tasks are not counted.
	 */
	public static int getDownloadListNum() {
		return (downdloadingList.size() + waitingList.size() + pauseList.size());
	}

	/**
	 * 下载进度通知
	 */
	@SuppressWarnings("deprecation")
	private void createDownloadingNotifaction() {
		// Runs only while a task is downloading and no notification manager exists, so it builds
		// the notification just once until canelNotification.
		try {
			int iTotal = getDownloadListNum();
			if (iTotal == 0 || downdloadingList.size() == 0) {
				return;
			}
			if (notificationManager == null) {
				notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				notification = new Notification();
				int icon = R.drawable.app_icon36;
				String toasttitle = "";

				contentView = new RemoteViews(getPackageName(), R.layout.offlinemap_download_notification);
				contentView.setViewVisibility(R.id.progress, View.VISIBLE);
				contentView.setViewVisibility(R.id.tv_notification_title, View.VISIBLE);
				contentView.setViewVisibility(R.id.tv_notification_finish, View.GONE);
				if (downdloadingList.size() > 0) {
					String tips = "";
					// The package-type suffix is added for every map except "0" and "0n", and
					// depends on whether Type is 1.
					if(!downdloadingList.get(0).DistNo.equals("0") && !downdloadingList.get(0).DistNo.equals("0n"))
					 {
						tips = "离线" + (1 == downdloadingList.get(0).Type?"地图包":"导航包");
					}
					toasttitle = "正在下载:【" + getMapInfo(downdloadingList.get(0).DistNo).DistName + "】" + tips;
					double size = 0;
					// Progress is DownSize * 100 / Size with a float division: 512 of 1024 gives
					// 50.0, shown as "50%" by the "#.#" format.
					if (0 != downdloadingList.get(0).Size) {
						size = (float) (downdloadingList.get(0).DownSize * 100) / downdloadingList.get(0).Size;
					}
					// Capped at 99.9, so a finished file never reads 100% in the text; 1023 of
					// 1024 gives 99.9%, although the bar rounds to 100.
					if (size > 99.9) {
						size = 99.9;
					}
					contentView.setProgressBar(R.id.prb_notification_progress, 100, (int) Math.round(size), false);
					contentView.setTextViewText(R.id.tv_notification_title, toasttitle);

					String text = "已下载";
					if (0 == size) {
						text += "0%";
					} else {
						text += new DecimalFormat("#.#").format(size) + "%";
					}

					contentView.setTextViewText(R.id.tv_notification_downloadprogress, text);

				}
				notification.icon = icon;
				notification.tickerText = toasttitle;
				notification.flags = Notification.FLAG_ONGOING_EVENT; // 将此通知放到通知栏的"Ongoing"即"正在运行"组中
				notification.flags |= Notification.FLAG_AUTO_CANCEL; // 点击通知后自动清除
				notification.contentView = contentView;

				// Tapping opens NaviOneActivity with the "adressType" extra set to
				// "key_map_down_flag".
				Intent intent = new Intent(CldMapDownLoadService.this, NaviOneActivity.class);
				intent.setAction("android.intent.action.MAIN");
				intent.addCategory("android.intent.category.LAUNCHER");
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				intent.putExtra("adressType", "key_map_down_flag");
				PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
				notification.contentIntent = contentIntent;
				// Makes the service a foreground service under notification id 1, the id that
				// statreUpdate and downloadFinishNotification reuse.
				startForeground(1, notification);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressWarnings("deprecation")
	public void statreUpdate() {
		try {
			// Does nothing when no task is downloading, waiting or paused, and creates the
			// notification when none exists.
			int iTotal = getDownloadListNum();
			if (iTotal == 0) {
				return;
			}
			if (notification == null) {
				createDownloadingNotifaction();
			} else {
				// A fresh RemoteViews is built on every update and posted again through
				// startForeground.
				contentView = new RemoteViews(getPackageName(), R.layout.offlinemap_download_notification);
				contentView.setViewVisibility(R.id.progress, View.VISIBLE);
				contentView.setViewVisibility(R.id.tv_notification_title, View.VISIBLE);
				contentView.setViewVisibility(R.id.tv_notification_downloadprogress, View.VISIBLE);
				contentView.setViewVisibility(R.id.tv_notification_finish, View.GONE);
				// Index 1 of getDLTaskList is the downloading list and index 3 the paused list.
				Object[] object = CldMapDownLoadService.getDLTaskList();
				List<CnvMapDLTaskInfo> downdloadingList1 = (List<CnvMapDLTaskInfo>) object[1]; // 正在下载
				List<CnvMapDLTaskInfo> pauseList1 = (List<CnvMapDLTaskInfo>) object[3];// 暂停
				double size = 0;
				if (downdloadingList1.size() > 0) {

					// Fetches the task again from the manager to get current sizes, since the
					// bucket holds the object from the last sort.
					CnvMapDLTaskInfo curDownload = getCurDownByDistNo(downdloadingList1.get(0).DistNo);// 正在下载。
					if (0 != curDownload.Size) {
						size = (float) (curDownload.DownSize * 100) / curDownload.Size;
					}
					if (size > 99.9) {
						size = 99.9;
					}
					String tips = "";
					if(!curDownload.DistNo.equals("0") && !curDownload.DistNo.equals("0n") )
					 {
						tips = "离线" + (1 == curDownload.Type?"地图包":"导航包");
					}
					contentView.setProgressBar(R.id.prb_notification_progress, 100, (int) Math.round(size), false);
					// The trailing count is getDownloadListNum, which includes the task being
					// shown.
					contentView.setTextViewText(R.id.tv_notification_title, "正在下载:【" + getMapInfo(curDownload.DistNo).DistName
							+ "】" + tips + "(未下载" + iTotal + "个)");
				} else if (downdloadingList1.size() == 0 && pauseList1.size() != 0) {
					// With no active download, the first paused task is shown instead, using its
					// cached sizes.
					if (0 != pauseList1.get(0).Size) {
						size = (float) (pauseList1.get(0).DownSize * 100) / pauseList1.get(0).Size;
					}
					if (size > 99.9) {
						size = 99.9;
					}
					String tips = "";
					// Here only "0" is exempt from the package-type suffix.
					if(!pauseList1.get(0).DistNo.equals("0"))
					{
					  tips = "离线" + (1 == pauseList1.get(0).Type?"地图包":"导航包");
					  
					}
					contentView.setProgressBar(R.id.prb_notification_progress, 100, (int) Math.round(size), false);
					contentView.setTextViewText(R.id.tv_notification_title, "暂停下载:【" + getMapInfo(pauseList1.get(0).DistNo).DistName
							+ "】" + tips + "(未下载" + iTotal + "个)");
				}

				String text = "已下载";
				if (0 == size) {
					text += "0%";
				} else {
					text += new DecimalFormat("#.#").format(size) + "%";
				}

				contentView.setTextViewText(R.id.tv_notification_downloadprogress, text);

				notification.contentView = contentView;
				startForeground(1, notification);

			}

		} catch (Exception e) {

			e.printStackTrace();
		}

	}

	/**
	 * 取消下载通知
	 */
	@SuppressWarnings("deprecation")
	public void canelNotification() {
		// The foreground state and the notifications are cleared only if a manager exists. Both
		// fields are always reset, so the next statreUpdate builds a new notification.
		if (notificationManager != null) {
			stopForeground(true);
			try {
				notificationManager.cancelAll();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		notificationManager = null;
		notification = null;
	}

	/**
	 * 完成下载通知
	 */
	@SuppressWarnings("deprecation")
	public void downloadFinishNotification() {
		try {
			// Clears the progress notification, then posts a non-foreground one under the same id
			// 1 that shows only the finish text.
			canelNotification();
			notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			notification = new Notification(R.drawable.app_icon36, "已完成所有下载", System.currentTimeMillis());
			contentView = new RemoteViews(getPackageName(), R.layout.offlinemap_download_notification);
			contentView.setViewVisibility(R.id.progress, View.GONE);
			contentView.setViewVisibility(R.id.tv_notification_title, View.GONE);
			contentView.setViewVisibility(R.id.tv_notification_finish, View.VISIBLE);
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			notification.contentView = contentView;

			Intent intent = new Intent(CldMapDownLoadService.this, NaviOneActivity.class);
			intent.setAction("android.intent.action.MAIN");
			intent.addCategory("android.intent.category.LAUNCHER");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			intent.putExtra("offlinemap", 0);

			intent.putExtra("adressType", "key_map_down_flag");
			PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			notification.contentIntent = contentIntent;
			// notificationManager stays non-null afterwards, so createMapDLTask and status 4
			// handling treat a notification as present.
			notificationManager.notify(1, notification);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Broadcasts the type under FLAG with the CldMapmgrUtil.DLSERVICEACTION action.
	 */
	private void sendBroadcast(int type) {
		Intent intent = new Intent();
		intent.putExtra(FLAG, type);
		intent.setAction(CldMapmgrUtil.DLSERVICEACTION);
		sendBroadcast(intent);
		// Every broadcast also refreshes the notification.
		statreUpdate();
	}

	/**
	 * 回调当前下载地图
	 */
	public void addDLTask() {
		// currentDistNo and currentFileIdx come from the manager's current file; when there is
		// none, currentDistNo stays null and nothing is started.
		final CnvDownFileInfo out_DownFileInfo = new CnvDownFileInfo();
		currentDistNo = null;
		currentDistNo = cnvMapMgr.getCurDownFile(currentFileIdx, out_DownFileInfo);

		Log.i(TAG, "addDLTask no: " + currentDistNo);
		if (currentDistNo != null) {
			// The downloader task is created on a new thread, with NoCheck and IsSupportBT set to
			// 0 before the call.
			new Thread() {
				@Override
				public void run() {
					super.run();
					out_DownFileInfo.NoCheck = 0;
					out_DownFileInfo.IsSupportBT = 0;
					int result = CldDownloader.getInstance().createTask(out_DownFileInfo);
					CldLog.d(TAG, "------result-----: " + result + " currentDistNo " + currentDistNo
							+ " currentFileIdx:" + currentFileIdx + " URL:"
							+ out_DownFileInfo.URL);

					// A non-zero createTask result restarts the 2000 ms polling of message 1, as
					// long as a current map is set.
					if (result != 0) {
						if (currentDistNo != null) {
							handler.removeMessages(1);
							handler.sendEmptyMessage(1);
						}
					}
				}
			}.start();
		}

	}

	protected void setisOperation(boolean bOp) {
		// The flag is changed through the handler queue instead of directly, so it flips in order
		// with the queued status messages.
		Message msg = Message.obtain();
		if(bOp)
		{
			msg.what = 10000;
		}
		else
		{
			msg.what = 10001;
		}
		downloadManageHandler.sendMessage(msg);
	}

	// 根据网络状态暂停或恢复下载任务
	public void changeTaskStaticByNetStatic(int netType) {
		
		// Type 0 and the cases logged as mobile pause every task; type 2 restarts all paused tasks
		// and refreshes the notification; other values change nothing.
		switch (netType) {
		case 0:
			CldLog.d(TAG,"NONETWORK");
			stopAllMapDLTask(true);
			break;

		case 4:
		case 8:
		case 16:
		case 32:
			CldLog.d(TAG,"MOBILE_NET");
			stopAllMapDLTask(true);
			break;
			
		case 2:
			CldLog.d(TAG,"WIFI_NET");
			if (downdloadingList.size() > 0) {
				stopAllMapDLTask(true);
			}
			startAllMapDLTask(true);
			statreUpdate();
			break;

		default:
			break;
		}
		// NET_CHANGE is broadcast for every type, including ones that change nothing.
		sendBroadcast(NET_CHANGE);
	}

	/**
	 * 删除所有子地图
	 * 
	 * @param status
	 */
	public void deleteChildMap(String distNo, int status, boolean bBackup) // 删除所有子地图
	{
		// Deletes child maps of distNo with the given status. For "-1" it deletes the tasks in the
		// cached lists instead, then rebuilds and broadcasts DOWNLOAD_COMPLETE.
		setisOperation(true);
		if (TextUtils.isEmpty(distNo) || !distNo.equals("-1")) {
			// The manager fills a buffer of 100 preallocated entries, and the loop runs up to Num.
			int MapNum = 100;
			Integer Num = new Integer(MapNum);
			CnvMapInfo[] arrMapInfo = new CnvMapInfo[MapNum];
			for (int i = 0; i < MapNum; i++) {
				arrMapInfo[i] = new CnvMapInfo();
			}
			CnvMapMgr.getInstance().getChildMapByStatus(distNo, status, arrMapInfo, Num);
			for (int j = 0; j < Num; j++) {

				// For status 4, each delete happens only if cancelling the downloader returns 0.
				if (status == 4) {
					if (CldDownloader.getInstance().cancel() == 0) {
						CnvMapMgr.getInstance().deleteMapDLTask(arrMapInfo[j].DistNo, bBackup);
					}
				} else {
					CnvMapMgr.getInstance().deleteMapDLTask(arrMapInfo[j].DistNo, bBackup);
				}

				updateCityMapList(arrMapInfo[j].DistNo);
			}
		} else {
			// Works on the cached lists, which are rebuilt only after the loops, so removals in
			// the manager do not change what is iterated.
			if (status == 4) {// 正在下载

				for (int i = 0; i < downdloadingList.size(); i++) {
					if (CldDownloader.getInstance().cancel() == 0) {
						CnvMapMgr.getInstance().deleteMapDLTask(downdloadingList.get(i).DistNo, bBackup);

						updateCityMapList(downdloadingList.get(i).DistNo);
					}
				}
			} else if (status == 8) {// 可更新包
				// Status 8 clears both the paused list (statuses 2 and 8) and the new-package
				// list.
				for (int i = 0; i < pauseList.size(); i++) {
					CnvMapMgr.getInstance().deleteMapDLTask(pauseList.get(i).DistNo, bBackup);
					updateCityMapList(pauseList.get(i).DistNo);
				}
				for (int i = 0; i < dlhasnewlist.size(); i++) {
					CnvMapMgr.getInstance().deleteMapDLTask(dlhasnewlist.get(i).DistNo, bBackup);
					updateCityMapList(dlhasnewlist.get(i).DistNo);
				}
			} else if (status == 2) {// 等待
				for (int i = 0; i < waitingList.size(); i++) {
					CnvMapMgr.getInstance().deleteMapDLTask(waitingList.get(i).DistNo, bBackup);

					updateCityMapList(waitingList.get(i).DistNo);
				}
			} else if (status == 32) {// 已完成
				// Status 32 clears the completed and update lists, skipping map "-1".
				for (int i = 0; i < completeList.size(); i++) {
					if (!"-1".equals(completeList.get(i).DistNo)) {
						CnvMapMgr.getInstance().deleteMapDLTask(completeList.get(i).DistNo, bBackup);
						updateCityMapList(completeList.get(i).DistNo);
					}

				}
				for (int i = 0; i < updateList.size(); i++) {
					if (!"-1".equals(updateList.get(i).DistNo)) {
						CnvMapMgr.getInstance().deleteMapDLTask(updateList.get(i).DistNo, bBackup);
						updateCityMapList(updateList.get(i).DistNo);
					}

				}
			}
		}
		setisOperation(false);
		getTaskList();
		sendBroadcast(DOWNLOAD_COMPLETE);
	}

	private void updateCityMapList(String distNo) {
		// Replaces every entry with a matching distNo in groups and in childs with freshly fetched
		// info.
		CnvMapInfo out_MapInfo = new CnvMapInfo();
		CnvMapMgr.getInstance().getMapInfo(distNo, out_MapInfo);

		for (int z = 0; z < groups.size(); z++) {
			if (groups.get(z).DistNo.equals(distNo)) {
				groups.set(z, out_MapInfo);
			}
			for (int i = 0; i < childs.get(z).size(); i++) {
				if (childs.get(z).get(i).DistNo.equals(distNo)) {
					childs.get(z).set(i, out_MapInfo);
				}
			}
		}
	}

	private void updateDownloadList(String distNo) {
		// Replaces only the matching entry in dlTaskInfos. The bucket lists keep the object from
		// the last sort, so statreUpdate fetches sizes again.
		CnvMapDLTaskInfo out_MapDLTask = new CnvMapDLTaskInfo();
		CnvMapMgr.getInstance().getMapDLTaskByNo(distNo, out_MapDLTask);

		synchronized (objLock) {
			for (int i = 0; i < dlTaskInfos.size(); i++) {

				try {
					if (!TextUtils.isEmpty(dlTaskInfos.get(i).DistNo) && !TextUtils.isEmpty(distNo)
							&& dlTaskInfos != null && dlTaskInfos.get(i).DistNo.equals(distNo)) {
						dlTaskInfos.set(i, out_MapDLTask);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 设置当前城市
	 */
	private void setCurrentCity(int cityId) {
		// A name lookup on the cached city, or else the province, gives a distNo; a positive
		// cityId overrides it, so cityId 123 gives "123".
		String distNo = null;
		if (!TextUtils.isEmpty(recommendCity)) {
			distNo = CnvMapMgr.getInstance().getMapNoByName(recommendCity);
		} else if (!TextUtils.isEmpty(recommendProvince)) {
			distNo = CnvMapMgr.getInstance().getMapNoByName(recommendProvince);

		}
		CldLog.p("setCurrentCity---recommendCity:"+distNo);
		if (cityId > 0) {
			distNo = cityId + "";
		}

		if (!TextUtils.isEmpty(distNo)) {
			// Slot 0 is replaced only when a distNo was found; REFRESH_LOCALCITY is posted either
			// way.
			groups.set(0, getMapInfo(distNo));
		}
		CldLog.p("setCurrentCity---distNo:"+groups.get(0));
		if (handler != null) {
			handler.sendEmptyMessage(REFRESH_LOCALCITY);
		}

	}

	/**
	 * 获取城市地图列表
	 * 
	 * @return
	 */
	public static Object[] getCityMapList() {
		// Returns the live lists, so callers see later rebuilds and must not expect a snapshot.
		return new Object[] { groups, childs };
	}

	/**
	 * 获取城市地图列表
	 * 
	 * @return
	 */
	public static Object[] getChildCityMapList() {
		return new Object[] { childs };
	}

	/**
	 * 获取地图下载列表
	 * 
	 * @return
	 */
	public static Object[] getDLTaskList() {
		// Index order: all tasks, downloading, waiting, paused, complete, update, new-package;
		// statreUpdate relies on indexes 1 and 3.
		Object[] objects = new Object[] { dlTaskInfos, downdloadingList, waitingList, pauseList, completeList,
				updateList, dlhasnewlist };
		return objects;
	}

	/**
	 * 刷新显示
	 */
	public void updateMapTaskList() {
		// Rebuilds the task lists, broadcasts DOWNLOAD_UPDATE and, through sendBroadcast,
		// refreshes the notification.
		getTaskList();
		sendBroadcast(DOWNLOAD_UPDATE);
	}

	/**
	 * Hands bound clients the service instance itself, so they call its public methods directly.
	 */
	public class LocalBinder extends Binder
	{
		public CldMapDownLoadService getSetvice() {
			return CldMapDownLoadService.this;
		}
	}

	@Override
	public void onDestroy() {
		// Unregisters both listeners and drops every pending message, so no delayed poll, retry or
		// next-file step runs after destruction.
		CldLog.d(TAG, "-------onDestroy()------");
		canelNotification();
		if (cnvMapMgr != null) {
			cnvMapMgr.setMapMgrListener(null);
		}
		CldDownloader.getInstance().setDownloadTaskStatusListener(null);
		handler.removeCallbacksAndMessages(null);
		downloadManageHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	public void checkmapPackgeUpdate(String distNo) {
		// Refreshes one map's package. Updating "0" while a file is current first stops every
		// downloading and waiting task, and then starts them again in their original order.
		if (!TextUtils.isEmpty(distNo)) {
			String downloadingNo = getCurDownFileDistNo();

			if (downloadingNo != null && distNo.equals("0")) {

				List<CnvMapDLTaskInfo> cnvMapDLTaskInfos = new ArrayList<CnvMapDLTaskInfo>();

				cnvMapDLTaskInfos.addAll(downdloadingList);
				cnvMapDLTaskInfos.addAll(waitingList);

				// Stops in reverse order, also stopping the downloader for the task that is
				// currently downloading.
				for (int i = cnvMapDLTaskInfos.size() - 1; i >= 0; i--) {

					if (downloadingNo.equals(cnvMapDLTaskInfos.get(i).DistNo)) {
						CldDownloader.getInstance().stop();
					}

					CnvMapMgr.getInstance().stopMapDLTask(cnvMapDLTaskInfos.get(i).DistNo, false);
				}

				checkPackgeUpdate(distNo);

				for (int i = 0; i < cnvMapDLTaskInfos.size(); i++) {
					CnvMapMgr.getInstance().startMapDLTask(cnvMapDLTaskInfos.get(i).DistNo, false);
				}
			} else {
				checkPackgeUpdate(distNo);
			}
		}
	}

	private void checkPackgeUpdate(String map_distNo) {
		CnvMapDLTaskInfo out_MapDLTask = new CnvMapDLTaskInfo();
		if (CnvMapMgr.getInstance().getMapDLTaskByNo(map_distNo, out_MapDLTask) == 0) {
			// A status 64 task is deleted with bBackup true and recreated. Map "-1" is first
			// deleted with bBackup false when Size exceeds 1048576, and true otherwise.
			if (64 == out_MapDLTask.Status) {
				if ("-1".equals(map_distNo)) {
					if (out_MapDLTask.Size > (1024 * 1024)) {
						deleteMapDLTask(out_MapDLTask.DistNo, false);
					} else {
						deleteMapDLTask(out_MapDLTask.DistNo, true);
					}
				}
				deleteMapDLTask(out_MapDLTask.DistNo, true);
				createMapDLTask(out_MapDLTask.DistNo);
			} else if (32 == out_MapDLTask.Status
					|| 8 == out_MapDLTask.Status)
			{
				// Status 32 or 8 tasks are deleted without backup and recreated.
				deleteMapDLTask(out_MapDLTask.DistNo, false);
				createMapDLTask(out_MapDLTask.DistNo);
			}
		} else {
			// A failed lookup creates the task outright.
			createMapDLTask(map_distNo);
		}
	}

	/**
	 * 重新启动对话框
	 */
	private void downLoadReStart() {

		// Shows a prompt in the current mode's context. Confirming restarts the app; cancelling
		// does nothing.
		CldPromptDialog.PromptDialogListener listener = new CldPromptDialog.PromptDialogListener() {

			@Override
			public void onSure() {

				// Returns to mode "A", clears the notification and saves both settings before the
				// current mode's context is finished.
				HFModesManager.returnToMode("A");

				canelNotification();
				CldNvSetting.saveParams();
				CldMapSetting.saveParams();

				HFModeWidget mode = HFModesManager.getCurrentMode();
				Application app = mode.getApplication();
				((HFModeWidget) mode.getContext()).finish();

				Intent intent = new Intent(app, NaviOneActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				app.startActivity(intent);
				// The restart intent is sent before System.exit(0) ends the process.
				System.exit(0);

			}

			@Override
			public void onCancel() {
			}
		};

		CldPromptDialog.createPromptDialog(HFModesManager.getCurrentContext(),
				getResources().getString(R.string.map_download_finish_title),
				getResources().getString(R.string.map_download_finish_content),
				getResources().getString(R.string.map_now_restart),
				getResources().getString(R.string.map_later_restart), listener);
	}
	
	public long getDownloadSpeed()
	{
		// Returns the averaged speed from OnTaskInfoObtained, 0 after a pause or after retries
		// give up.
		return mCurSpeed;	
	}
	
	
}
