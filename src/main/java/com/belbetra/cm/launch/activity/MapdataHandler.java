/*
 * Detects outdated map data and, if the user agrees, clears it before startup continues.
 * isMapDataExpired makes the decision. handledOldMapData renames MAPMGR.CLD to mapmgr.bak and asks
 * the user what to do: confirming deletes every .ndz file in the app path on a worker thread, and
 * cancelling restores the backup and exits. The static handler shows and dismisses a progress
 * dialog on mActivity, which handledOldMapData must set before message 0 is sent.
 * getRestoreMapInfo reads the backup and caches the parsed map list in mMapLst.
 */
package com.belbetra.cm.launch.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.belbetra.cm.frame.CldNaviCtx;
import com.belbetra.cm.util.control.CldPromptDialog;
import com.belbetra.file.CldFile;
import com.belbetra.mapmgr.CnvMapInfo;
import com.belbetra.mapmgr.CnvMapMgr;
import com.belbetra.nv.h.R;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;

public class MapdataHandler {
	private static ProgressDialog mProgress = null;
	private static Activity mActivity = null;
	/**
	 * Cache for getRestoreMapInfo; once it is non-null it is returned without rereading
	 * mapmgr.bak.
	 */
	private static List<CnvMapInfo> mMapLst = null;

	public static boolean isMapDataExpired() {
		boolean bMapExpired = false;
		String tcFile = CldNaviCtx.getAppPath() + "/typecode.ndz";
		String mgrFile = CldNaviCtx.getAppPath() + "/MAPMGR.CLD";
		long mgrSize = CldFile.getSize(mgrFile);
		// Data counts as expired only when typecode.ndz is absent and MAPMGR.CLD is larger than 68
		// bytes; in every other case any leftover mapmgr.bak is removed.
		if (!CldFile.isExist(tcFile) && mgrSize > 68) {
			bMapExpired = true;
		} else {
			String dstFile = CldNaviCtx.getAppPath() + "/mapmgr.bak";
			CldFile.delete(dstFile);
		}
		return bMapExpired;
	}
	
	public static void handledOldMapData(Activity activity,final MapdataHandlerListener listener){
		// handle old map data	
		String srcFile = CldNaviCtx.getAppPath() + "/MAPMGR.CLD";
		String dstFile = CldNaviCtx.getAppPath() + "/mapmgr.bak";
		// Renaming first keeps the old index on disk, so onCancel can rename it back.
		CldFile.rename(srcFile, dstFile);
		
		mActivity = activity;
		CldPromptDialog.createPromptDialog(
				activity, "提示",
				activity.getString(R.string.map_delete_prompt), "确定", "取消",
				new CldPromptDialog.PromptDialogListener() {

					@Override
					public void onSure() {						
						// Message 0 is handled on the handler's looper and shows the progress
						// dialog while the deletion runs on the thread below.
						handler.sendEmptyMessage(0);
						new Thread(new Runnable() {
							@Override
							public void run() {
								String appPath = CldNaviCtx.getAppPath();
								List<String> files = getNdzFileList(appPath);
								for (String fileName : files) {
									CldFile.delete(appPath + "/" + fileName);
								}
								try {
									// The fixed two-second pause keeps the dialog up even when
									// deletion is quick; message 1 then dismisses it, and
									// listener.onFinish runs on this worker thread rather than the
									// UI thread.
									Thread.sleep(2000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								handler.sendEmptyMessage(1);
								listener.onFinish();
							
							}
						}).start();
					}

					@Override
					public void onCancel() {
						// Cancelling restores MAPMGR.CLD from mapmgr.bak and ends the process.
						CldFile.rename(CldNaviCtx.getAppPath() + "/mapmgr.bak",
								CldNaviCtx.getAppPath() + "/MAPMGR.CLD");
						System.exit(0);
					}
				});
	}
	
	
	public static List<CnvMapInfo> getRestoreMapInfo(){
		if (mMapLst != null) {
			return mMapLst;
		}
		
		CnvMapMgr mgr = CnvMapMgr.getInstance();
		String strInfo = mgr.getBakMapMgrInfo(CldNaviCtx.getAppPath()
				+ "/mapmgr.bak");
		if (!TextUtils.isEmpty(strInfo)) {
			String[] sNames = strInfo.split(";");
			mMapLst = new ArrayList<CnvMapInfo>();
			for (int i = 0; i < sNames.length; i++) {
				CnvMapInfo info = new CnvMapInfo();
				// Names come from a semicolon-separated string, and only names for which
				// getMapInfo returns 0 are kept, so the list can be shorter than the name count or
				// empty. An empty info string returns null and leaves the cache unset, so the next
				// call reads the file again.
				if (0 == mgr.getMapInfo(sNames[i], info)) {
					mMapLst.add(info);
				}
			}
			return mMapLst;
		}	

		return null;
	}

	@SuppressLint("HandlerLeak")
	static Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				mProgress = ProgressDialog.show(mActivity, "", mActivity.getString(R.string.map_deleting));
				break;
			case 1:
				if (mProgress != null)
					mProgress.cancel();
				break;
			default:
				break;
			}
		}
	};
	
	public interface MapdataHandlerListener {
		public void onFinish();
	}
	
	static List<String> getNdzFileList(String path){
		File file = new File(path);
		final List<String> files = new ArrayList<String>();
		// The filter collects names as a side effect, and the array that listFiles returns is
		// ignored. If path is not a directory, listFiles returns null without calling the filter,
		// and the method returns an empty list.
		file.listFiles(new FilenameFilter() {
			
			@Override
			public boolean accept(File dir, String filename) {
				if (filename.endsWith(".ndz")) {
					files.add(filename);
					return true;
				}
				
				return false;
			}
		});
		return files;
	}
}
