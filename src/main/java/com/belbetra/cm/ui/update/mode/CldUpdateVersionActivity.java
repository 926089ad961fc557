/*
 * Runs the in-app version update flow. It starts only when the current HF mode is null or named A,
 * A0 or M3, and otherwise finishes at once. It shows an expired-version prompt if the stored
 * OUTTIME has passed, or a new-version prompt if not. Accepting starts an APK download through
 * CldFileDownloader. Its callback posts what-codes 0 (fail), 1 (progress), 2 (success) and 3
 * (cancel) to updateHandler, which updates the progress dialog and a status-bar notification and
 * installs the APK after a signature check. A force flag of 1 on upgradeInfo makes onDestroy end
 * the process.
 */
package com.belbetra.cm.ui.update.mode;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import cnv.hf.widgets.HFModeWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.frame.CldNaviCtx;
import com.belbetra.cm.launch.activity.NaviOneActivity;
import com.belbetra.cm.misc.statistics.CldNvStatistics;
import com.belbetra.cm.ui.base.BaseActivity;
import com.belbetra.cm.ui.update.util.CldUpdateUtil;
import com.belbetra.cm.util.control.CldPromptDialog;
import com.belbetra.device.CldPhoneNet;
import com.belbetra.log.CldLog;
import com.belbetra.net.CldFileDownloader;
import com.belbetra.net.ICldFileDownloadCallBack;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.h.R;
import com.belbetra.ols.module.scat.CldKScatAPI;
import com.belbetra.ols.module.scat.bean.CldUpgradeInfo;
import com.belbetra.setting.CldSetting;

import hmi.packages.HPGLRenderer;

import java.io.File;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;

public class CldUpdateVersionActivity extends BaseActivity {
	/**
	 * CldSetting key holding an expiry time in epoch milliseconds; a stored value of 0 means no
	 * expiry is checked.
	 */
	public static final String OUTTIME = "outtime";
	public static final String VERSIONCODE = "versionCode";
	/**
	 * Set in onCreate only for accepted modes; every dialog builder requires it to be non-null.
	 */
	public static Activity mActivity = null;
	private CldUpgradeInfo upgradeInfo = null;
	private CldUpdateAlertDialog dialog = null;
	private NotificationManager manager = null;
	private Notification notification = null;
	private RemoteViews remoteViews = null;
	/**
	 * One id is shared by the progress and failure notifications, so each replaces the other and a
	 * single cancel removes either.
	 */
	private int UPDATE_NOTIFICATION_ID = 140612;
	CldFileDownloader mDownloader = null;
	/**
	 * Becomes true in onDestroy so later dialog builders show nothing on a destroyed activity.
	 */
	private boolean isFinished = false;
	/**
	 * Built with the no-argument constructor during activity construction, so messages are handled
	 * on that thread's looper; all download UI updates are funnelled through here.
	 */
	private Handler updateHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(!Thread.currentThread().isInterrupted()){
				switch (msg.what) {
					case 0:
						if(null != dialog)
							dialog.dismiss();
						updateFailDialog();
						downloadFailNotifacation();
						break;
					case 1:
						CldDownProgressBean bean = (CldDownProgressBean) msg.obj;
						if(upgradeInfo == null) {
							CldLog.e("upgradeInfo is null!");
							return;
						}
						if(bean == null) {
							CldLog.e("DOWN bean is null!");
							return;
						}
						long downSize = bean.down;
						long totalSize = bean.total;
						int progress = bean.progress;
						String strDownSize = CldUpdateUtil.bytesToString(downSize);
						// A bean whose total is 0 (the constructor leaves fields at zero unless
						// down and total are both positive) falls back to the size reported in
						// upgradeInfo.
						String strTotalSize = '/'
	                            + ((totalSize != 0L) ? CldUpdateUtil.bytesToString(totalSize) : CldUpdateUtil.bytesToString(upgradeInfo
	                                    .getFilesize()));
						
						dialog.setMessage(R.string.version_updating_content1);
						dialog.setProgressDownSize(strDownSize);
						dialog.setProgressTotalSize(strTotalSize);
						dialog.setProgressBar(progress);
						
						updateNotifacation( bean);
						break;
					// Download finished: clear the notification and hand the file to installApk,
					// which checks it first.
					case 2:
						cancelUpdateNotification();
						installApk();
						break;
					case 3:
						cancelUpdateNotification();
						break;
					default:
						break;			
				}
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * Each callback only logs or posts a what-code to updateHandler; no UI is touched here.
	 */
	ICldFileDownloadCallBack mDownloadCB = new ICldFileDownloadCallBack() {
		@Override
		public void onConnecting(boolean bReconnect, String errMsg) {
			CldLog.i("bReconnect: " + bReconnect + ", msg: " + errMsg);
		}

		@Override
		public void updateProgress(long down, long total, long rate) {
			// Used only for the log line; CldDownProgressBean recomputes the same percentage for
			// the UI.
			int progress = (int) ((down * 1d / total) * 100);
			CldLog.i("down: " + down + ", total: " + total + ", rate: " + rate + ",progress: " + progress + "%");
			Message msg = new Message();
			CldDownProgressBean bean = new CldDownProgressBean( down, total, rate);
			msg.what = 1;
			msg.obj = bean;
			updateHandler.sendMessage(msg);
		}

		@Override
		public void onSuccess(long size, long elapseMs) {
			CldLog.i("onSuccess!!!");
			CldNvStatistics.updateAPKSpeed(size, elapseMs);
			updateHandler.sendEmptyMessage(2);
		}

		@Override
		public void onFailure(String errMsg) {
			CldLog.i("onFailure!!! errMsg: " + errMsg);
			updateHandler.sendEmptyMessage(0);
		}

		@Override
		public void onCancel() {
			updateHandler.sendEmptyMessage(3);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		HFModeWidget mode = HFModesManager.getCurrentMode();
		if(mode != null) {
			CldLog.d("TAG", mode.getName());
		}
		// A null mode counts as accepted; any other mode name closes the activity without
		// prompting.
		if(mode == null || "A".equals(mode.getName()) || "A0".equals(mode.getName()) || "M3".equals(mode.getName())) {
			mActivity = this;
			isFinished = false;
			upgradeInfo = CldKScatAPI.getInstance().getUpgradeInfo();
			// Expired when a non-zero time is stored and lies before now, e.g. stored 1000 with
			// now 2000 leads to versionOutTime.
			if (0 != CldSetting.getLong(OUTTIME) && CldSetting.getLong(OUTTIME) < Calendar.getInstance().getTimeInMillis()) {
				versionOutTime();
			} else {
				updateNewVersionDialog();
			}
		} else {
			finish();
		}
	}
	
	@Override
    protected void onResume() {
        super.onResume();
        // Re-enables map updating and broadcasts "map_update" on every resume, not just the first.
        HPGLRenderer.setMapUpdateEnable(true);
        
        Intent intent = new Intent("map_update");
		sendBroadcast(intent);
	}
	
	/**
	 * 版本过期提示dialog
	 */
	private void versionOutTime() {
	    if (null != mActivity && !isFinished) {
	        String tiltle = getResources().getString(R.string.version_outtime_title);
	        String content = getResources().getString(R.string.version_outtime_content);
            String postStr = getResources().getString(R.string.version_update);
            String negativeStr = getResources().getString(R.string.version_exit_app);
            CldPromptDialog.createPromptDialog(this, tiltle, content, postStr, negativeStr, 
                    new CldPromptDialog.PromptDialogListener() {
                @Override
                public void onSure() {
                	// The accept handler picks one outcome: no update info finishes; no network
                	// shows a toast, sets force flag 1 and finishes, so onDestroy ends the
                	// process; too little space finishes; an empty file path sets force flag 1 and
                	// shows the failure dialog; otherwise the download starts.
                	if(upgradeInfo == null){
                        finish();
                    }else if(!CldPhoneNet.isNetConnected()){
                        Toast.makeText(CldUpdateVersionActivity.this, getResources().getString(R.string.common_network_abnormal), Toast.LENGTH_LONG).show();
                        upgradeInfo.setForceFlag(1);
                        finish();
                    }else {
                    	// Needs the file size plus 10 MiB of headroom, e.g. a 50,000,000-byte APK
                    	// requires 60,485,760 free bytes.
                    	if(!CldUpdateUtil.isHaveFreeZoonByPath(CldNvBaseEnv.getAppDownloadFilePath(),upgradeInfo.getFilesize()+(10 * 1024 * 1024))){
    						Toast.makeText(CldUpdateVersionActivity.this, R.string.download_nofree_msg, Toast.LENGTH_LONG).show();
    						finish();
    					}else{
    						if (!TextUtils.isEmpty(upgradeInfo.getFilepath())) {
                    			updatingNewVersionDialog();
                                startDownloadApk(upgradeInfo.getFilepath().trim());
                    		} else {
                                upgradeInfo.setForceFlag(1);
                                updateFailDialog();
                            }
    					}
                    }
                }

                @Override
                public void onCancel() {
                    // Declining an expired version sets force flag 1 whenever update info exists,
                    // so closing the activity then exits the app.
                    if(upgradeInfo == null){
                        finish();
                    }else{
                        upgradeInfo.setForceFlag(1);
                        finish();
                    }
                }
            });
	    }
	}
	
	/**
	 * 提示更新版本dialog
	 */
	private void updateNewVersionDialog() {
        if (null != mActivity && upgradeInfo != null && !isFinished) {
            String tiltle = getResources().getString(R.string.version_new_title);
            String content = upgradeInfo.getMark();
            String postStr = getResources().getString(R.string.version_update);
            // Force flag 0 offers a "later" label; any other value offers "exit app".
            int i = (upgradeInfo.getForceFlag() == 0) ? R.string.version_later
                    : R.string.version_exit_app;
            String negativeStr = getResources().getString(i);

            CldPromptDialog.PromptDialogListener listener = new CldPromptDialog.PromptDialogListener() {
                @Override
                public void onSure() {
                    if (upgradeInfo == null) {
                        finish();
                    }
                    if (!TextUtils.isEmpty(upgradeInfo.getFilepath())) {
                    	if(!CldUpdateUtil.isHaveFreeZoonByPath(CldNvBaseEnv.getAppDownloadFilePath(),upgradeInfo.getFilesize()+(10 * 1024 * 1024))){
    						Toast.makeText(CldUpdateVersionActivity.this, R.string.download_nofree_msg, Toast.LENGTH_LONG).show();
    						finish();
    					}else{
							// Here the download starts before the progress dialog is created; the
							// expired-version path does these in the opposite order.
							startDownloadApk(upgradeInfo.getFilepath().trim());
                            updatingNewVersionDialog();
    					}
                    } else {
                        updateFailDialog();
                    }
                }

                @Override
                public void onCancel() {
                    // Only finishes; onDestroy exits the process only if the force flag is already
                    // 1.
                    finish();
                }
            };
            CldPromptDialog.createPromptDialog(this, tiltle, content, postStr, negativeStr, listener);
        }
	}

	
	/**
	 * Builds the progress dialog that handler code 1 fills in. Its negative button stops the
	 * download, deletes the partial file and clears the notification before finishing.
	 */
	private void updatingNewVersionDialog(){
		if (null != mActivity && upgradeInfo != null && !isFinished) {
			dialog = new CldUpdateAlertDialog(this);
			dialog.setTitle(R.string.version_updating_title);
			dialog.setMessage("正在获取大小...");
			dialog.setProgressBar(0);
			
			int negative = upgradeInfo.getForceFlag() == 0?R.string.version_cancel:R.string.version_exit_app;
			dialog.setNegativeButton(negative, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					stopDownloadApk();
					dialog.dismiss();
					// Dropping queued fail and progress messages keeps them from reopening a
					// dialog or notification after the user cancelled.
					updateHandler.removeMessages(0);
					updateHandler.removeMessages(1);
					cancelUpdateNotification();
					finish();
				}
			});
		}
	}

	private void updateFailDialog() {
		if (null != mActivity && upgradeInfo != null && !isFinished) {
			String content = getResources().getString(R.string.version_update_fail);
			int i = upgradeInfo.getForceFlag() == 0 ? R.string.version_cancel : R.string.version_exit_app;
			String negStr = getResources().getString(i);
			// onSure clears the notification, stops the download, deletes the partial file and
			// finishes; onCancel does nothing.
			CldPromptDialog.PromptDialogListener listener = new CldPromptDialog.PromptDialogListener() {
				@Override
				public void onSure() {
					cancelUpdateNotification();
					stopDownloadApk();
					finish();
				}

				@Override
				public void onCancel() {
				}
			};
			CldPromptDialog.createPromptDialog(this, null, content, null, negStr, false, listener);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Set first so that dialog builders reached by later handler messages see the activity as
		// gone.
		isFinished = true;
		if(dialog!= null) {
			dialog.dismiss();
		}
		// A force flag of 1, whether it came with the update info or was set by the prompts above,
		// turns closing this screen into ending the app, after dropping queued fail and progress
		// messages.
		if(null != upgradeInfo && 1 == upgradeInfo.getForceFlag()){
			updateHandler.removeMessages(0);
			updateHandler.removeMessages(1);
			exitApp();
		}
		// Reached only when exitApp was not called, since System.exit does not return normally.
		cancelUpdateNotification();
	}

	/**
	 * 更新通知
	 * 
	 * @param bean
	 */

	@SuppressWarnings("deprecation")
	private void updateNotifacation( CldDownProgressBean bean) {

		// Created lazily because cancelUpdateNotification nulls manager; the next progress update
		// then fetches the service again and builds a fresh Notification.
		if (manager == null||notification == null) {
			manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			notification = new Notification();
		}

		if(remoteViews == null){
			// 设置下载过程中，点击通知栏，回到主界面额布局
			remoteViews = new RemoteViews(getPackageName(), R.layout.app_update_notification);
		}

		if(bean == null){
			CldLog.e("DOWN bean is null!");
			return ;
		}
		int progress = bean.progress;
		// Max of 100 matches the percentage stored in the bean.
		remoteViews.setProgressBar(R.id.progress, 100, progress, false);
		remoteViews.setTextViewText(R.id.percentage, "已下载" + progress + "%");
		remoteViews.setViewVisibility(R.id.sys_warning,View.GONE);

		//设置通知
		notification.icon = R.drawable.app_icon36;
		notification.tickerText = getString(R.string.app_name);
		notification.flags = Notification.FLAG_ONGOING_EVENT;
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.contentView = remoteViews;

		// Tapping the progress notification reopens this activity; the request code plus
		// FLAG_UPDATE_CURRENT reuse one PendingIntent slot for this intent.
		Intent intent = new Intent(this, CldUpdateVersionActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent pendingIntent = PendingIntent.getActivity(this,
				R.string.app_name, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.contentIntent = pendingIntent;
		manager.notify(UPDATE_NOTIFICATION_ID, notification);
	}
	private void downloadFailNotifacation(){
		if (manager == null || notification == null) {
			manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			notification = new Notification();
		}

		if(remoteViews == null){
			// 设置下载过程中，点击通知栏，回到主界面额布局
			remoteViews = new RemoteViews(getPackageName(), R.layout.app_update_notification);
		}

		// The failure layout hides the progress bar and shows the warning view in the same
		// RemoteViews kept from progress updates.
		remoteViews.setViewVisibility(R.id.progress, View.GONE);
		remoteViews.setTextViewText(R.id.percentage, "下载失败");
		remoteViews.setViewVisibility(R.id.sys_warning,View.VISIBLE);
		
        //设置通知
        notification.icon = R.drawable.app_icon36;
        notification.tickerText = getString(R.string.app_name);
        notification.flags = Notification.FLAG_ONGOING_EVENT;
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.contentView = remoteViews;
        
        // Tapping the failure notification opens NaviOneActivity with an adressType extra rather
        // than returning here.
        Intent intent = new Intent(this, NaviOneActivity.class);
        intent.putExtra("adressType",
                "key_map_down_flag");
        PendingIntent pendingIntent = PendingIntent.getActivity(this, R.string.app_name, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        notification.contentIntent = pendingIntent;

        manager.notify(UPDATE_NOTIFICATION_ID, notification);
	}
	/**
	 * Does nothing unless a notification was posted since the last cancel, because only the
	 * notification builders set manager; it also dismisses the progress dialog.
	 */
	private void cancelUpdateNotification(){
		if(manager != null) {
			if(dialog != null)
			dialog.dismiss();
			manager.cancel(UPDATE_NOTIFICATION_ID);
			manager = null;
		}
	}
	
	/**
	 * Installs from the same path startDownloadApk writes to, after confirming the archive matches
	 * this app.
	 */
	protected void installApk() {
		Intent intent = new Intent(Intent.ACTION_VIEW);  
		String name = CldNvBaseEnv.getAppDownloadFilePath() + "/" + CldNaviCtx.getNaviApkFileName(); 
		File apkFile = new File(name);
		// On a mismatch the file is deleted and both the failure dialog and the failure
		// notification are shown instead of installing.
		if (!isSignedLikeThisApp(apkFile)) {
			CldLog.e("downloaded apk does not match installed package");
			apkFile.delete();
			updateFailDialog();
			downloadFailNotifacation();
			return;
		}
        intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");  
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        // Finishing here runs onDestroy, which exits the process if the force flag is 1.
        finish();
	}
	
	/**
	 * Returns true when the archive's package name equals this app's and its signature set equals
	 * the installed one, or when the archive reports no signatures; a parse failure or any
	 * exception returns false.
	 */
	private boolean isSignedLikeThisApp(File apk) {
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			if (archive == null || !getPackageName().equals(archive.packageName)) {
				return false;
			}
			if (archive.signatures == null || archive.signatures.length == 0) {
				// the system installer still verifies the signature against the installed package
				return true;
			}
			Signature[] own = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES).signatures;
			// Compared as sets, so order and repeats do not matter, e.g. installed {A} and archive
			// {A, A} match.
			return own != null && new HashSet<Signature>(Arrays.asList(own))
					.equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
		} catch (Exception e) {
			CldLog.e("apk check failed: " + e.getMessage());
			return false;
		}
	}
	
	/**
	 * Reuses one downloader across attempts and always writes to the same file name under the app
	 * download path.
	 */
	protected void startDownloadApk(String url) {	
		if(mDownloader == null) {
			mDownloader = new CldFileDownloader();
		}
		String name = CldNvBaseEnv.getAppDownloadFilePath() + "/" + CldNaviCtx.getNaviApkFileName(); 
		mDownloader.downloadFile(url, name, false, mDownloadCB);
	}
	
	/**
	 * Deletes the partially downloaded file so a later attempt starts fresh; does nothing if no
	 * download was ever started.
	 */
	protected void stopDownloadApk() {
		if(mDownloader != null) {
			mDownloader.stop();
			String name = CldNvBaseEnv.getAppDownloadFilePath() + File.separator + CldNaviCtx.getNaviApkFileName(); 
			File file = new File(name);
			file.delete();
		}
	}
	/**
     * 退出应用
     */
    private void exitApp() {
    	// Called from onDestroy when the force flag is 1.
    	System.exit(0);    	
    	final int pid = android.os.Process.myPid();
    	android.os.Process.killProcess(pid);
    }
    
    /**
     * Snapshot of one progress callback, passed to updateHandler as msg.obj for what-code 1.
     */
    public class CldDownProgressBean {

        public long down;
        public long total;
        public long rate;
        public int progress;

        public CldDownProgressBean() {
        }

        public CldDownProgressBean(long down, long total, long rate) {
            // Fields are filled only when both counts are positive, e.g. down 512000 and total
            // 2048000 give progress 25; otherwise everything stays 0.
            if (down > 0 && total > 0) {
                this.down = down;
                this.total = total;
                this.rate = rate;

                int progress = (int) ((down * 1d / total) * 100);
                this.progress = progress;
            }
        }
    }
}
