/*
 * Downloads three data files in sequence for the HUD and reports progress by broadcast. Callers
 * bind and then call startJvDLTask or autoStartJvDLTask, which pick the current file from the rows
 * kept by CldHudSqlHelper and queue it with the shared CldDownloader. The downloader's status
 * listener moves mDownloadId from 1 to 3 and saves each step's status and progress. After the
 * third file it moves the result into the C730 folder. While a file runs, task info is polled
 * every two seconds through the handler and turned into an overall percentage.
 */
package com.belbetra.cm.misc.hud;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.Toast;

import com.belbetra.cm.frame.CldNaviCtx;
import com.belbetra.file.CldDirectory;
import com.belbetra.kclan.download.CldDownloader;
import com.belbetra.kclan.download.CnvDownFileInfo;
import com.belbetra.kclan.download.CnvDownloadTaskInfo;
import com.belbetra.kclan.download.OnCldDownloadTaskStatusListener;
import com.belbetra.log.CldLog;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.utils.CldNumber;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class CldJVDownloadService extends Service {
    private static final String ACTION_JV_DOWNLOAD = "action.jv.download";
    private Context mCtx = null;
    private IBinder mBinder;
    private static final int TYPE_DOWNLOAD_STOP = 1000;
    private static final int TYPE_DOWNLOAD_START = 1001;
    private static final int TYPE_DOWNLOAD_SUCCESS = 1002;
    private static final int TYPE_PROGRESS_UPDATE = 1003;
    /**
     * Last status seen from the downloader; 0 means no status has arrived yet in this service
     * instance.
     */
    private int mDownloaderStatus = 0;
    private static final int STATUS_RUNNING = 1;
    private static final int STATUS_PAUSED = 2;
    private static final int STATUS_SUCCESS = 3;
    private static final int STATUS_FAILED = 4;
    private static final String downFile = "http://download.example/linshi/JVP/3828J0R/C730/";
    /**
     * Names of the three files in download order; the index is mDownloadId minus one.
     */
    private String[] jvFileName = new String[3];
    /**
     * Which of the three files is in progress, from 1 to 3; it stays 0 until a start method sets
     * it.
     */
    private int mDownloadId = 0;
    /**
     * Overall percentage across all three files, not the percentage of the current file.
     */
    private double mProgress = 0;

    /**
     * Routes every status and info event of the shared downloader to this service; onDestroy
     * clears the listener again.
     */
    public void initDownloader() {
        CldDownloader.getInstance().setDownloadTaskStatusListener(cldDownloadTaskStatusListener);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mBinder = new LocalBinder();
        initDownloader();
        mCtx = CldNvBaseEnv.getAppContext();
    }

    public class LocalBinder extends Binder {
        public CldJVDownloadService getService() {
            return CldJVDownloadService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onDestroy() {
        CldLog.i("-----------onDestroy----------");
        CldDownloader.getInstance().setDownloadTaskStatusListener(null);
        // Drops the pending two-second poll so it cannot fire after the service is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        CldLog.i("-------onUnbind-------");
        return super.onUnbind(intent);
    }

    private OnCldDownloadTaskStatusListener cldDownloadTaskStatusListener = new OnCldDownloadTaskStatusListener() {
        @Override
        public void OnTaskInfoObtained(final CnvDownloadTaskInfo taskInfo) {
            CldLog.i("--OnTaskInfoObtained---mCurSpeed---" + taskInfo.mCurSpeed + "---mFileSize---"
                    + taskInfo.mFileSize + "---mDownSize---" + taskInfo.mDownSize+"---fileName---"+taskInfo.mFileName+"---filePath---"+taskInfo.mSavePath);
            // The first file fills 0 to 98 percent, and the second and third add at most one point
            // each. For example, 512 of 1024 bytes gives 49.0 for file 1 and 98.5 for file 2. A
            // zero file size leaves the previous value unchanged.
            if (mDownloadId == 1) {
                if (taskInfo.mFileSize != 0) {
                    mProgress = ((double) taskInfo.mDownSize / taskInfo.mFileSize) * 98;
                    CldLog.i("------mProgress current-----"+mProgress);
                }
            } else if (mDownloadId == 2) {
                if (taskInfo.mFileSize != 0) {
                    mProgress = ((double) taskInfo.mDownSize / taskInfo.mFileSize) + 98;
                }
            } else if (mDownloadId == 3) {
                if (taskInfo.mFileSize != 0) {
                    mProgress = ((double) taskInfo.mDownSize / taskInfo.mFileSize) + 99;
                }
            }
            CldLog.i("------mProgress before-----"+mProgress);
            // Rounds to one decimal with a dot separator whatever the device locale, so the text
            // can be parsed back; for example, 32.6666 becomes 32.7.
            DecimalFormat df=new DecimalFormat(".#", new DecimalFormatSymbols(Locale.US));
            mProgress=CldNumber.parseDouble(df.format(mProgress));
            CldLog.i("------mProgress-----"+mProgress);
            CldHudUtils.setLastJvDLProgress((float) mProgress);
            // Each info reply schedules the next request. The handler sends it only while the
            // status is still running, which is what ends the loop.
            handler.sendEmptyMessageDelayed(11, 2000);
            sendBroadcast(TYPE_PROGRESS_UPDATE);
        }

        @Override
        public void OnTaskStatusChanged(int status, CnvDownloadTaskInfo taskInfo) {
            CldLog.i("--status--" + status + "---OnTaskStatusChanged---mCurSpeed---"+ taskInfo.mCurSpeed + "---mFileSize---"
                    + taskInfo.mFileSize + "---mDownSize---" + taskInfo.mDownSize);
            switch (status) {
            // Status 1 means running: the toast is shown and the first info request starts the
            // polling loop. The start broadcast goes out only for the first file, so moving on to
            // later files stays silent.
            case 1:
                CldHudSqlHelper.getInstance().updateStatus(mDownloadId,STATUS_RUNNING);
                CldHudUtils.setLastJvDLStatus(STATUS_RUNNING);
                mDownloaderStatus = STATUS_RUNNING;
                handler.sendEmptyMessage(107);
                CldDownloader.getInstance().getTaskInfo();
                if(mDownloadId == 1){
                    sendBroadcast(TYPE_DOWNLOAD_START);
                }
                break;
            case 3:
                CldHudSqlHelper.getInstance().updateStatus(mDownloadId,STATUS_SUCCESS);
                mDownloaderStatus = STATUS_SUCCESS;
                CldHudUtils.setLastJvDLStatus(STATUS_SUCCESS);
                // After file 1 or 2 its share is saved as 98 or 99 and the next file is queued;
                // for example, id 2 becomes 3 and jvFileName[2] is fetched.
                if (mDownloadId < 3) {
                    if(mDownloadId==1){
                        CldHudSqlHelper.getInstance().updateProgress(mDownloadId,98f);
                    }else if(mDownloadId==2){
                        CldHudSqlHelper.getInstance().updateProgress(mDownloadId,99f);
                    }
                    mDownloadId++;
                    addJvDLTask(jvFileName[mDownloadId - 1]);
                } else {
                    CldHudUtils.moveJvFile(CldNvBaseEnv.getAppPath()+"/C730/");
                    CldHudSqlHelper.getInstance().updateProgress(mDownloadId,100f);
                    sendBroadcast(TYPE_DOWNLOAD_SUCCESS);
                }
                break;
            case 2:
                CldHudSqlHelper.getInstance().updateStatus(mDownloadId,STATUS_PAUSED);
                mDownloaderStatus = STATUS_PAUSED;
                CldHudUtils.setLastJvDLStatus(STATUS_PAUSED);
                sendBroadcast(TYPE_DOWNLOAD_STOP);
                break;
            // A failure is stored but not broadcast, so listeners learn of it only through the
            // saved status.
            case 4:
                CldHudSqlHelper.getInstance().updateStatus(mDownloadId,STATUS_FAILED);
                mDownloaderStatus = STATUS_FAILED;
                CldHudUtils.setLastJvDLStatus(STATUS_FAILED);
                break;
            default:
                break;
            }
        }
    };

    /**
     * Builds the task on a new thread. The create result is only logged, and progress arrives
     * later through the status listener.
     */
    public void addJvDLTask(final String fileName) {
        final CnvDownFileInfo out_DownFileInfo = new CnvDownFileInfo();
        new Thread() {
            public void run() {
                String path = CldNvBaseEnv.getAppPath() + "/download/";
                // The folder must exist before the downloader writes into it.
                CldDirectory.makeDir(path);
                out_DownFileInfo.NoCheck = 1;// 不计算md5校验码
                out_DownFileInfo.IsSupportBT = 0;
                out_DownFileInfo.URL = downFile + fileName;
                out_DownFileInfo.SaveFilePath = path + fileName;
                int result = CldDownloader.getInstance().createTask(out_DownFileInfo);
                CldLog.i("------result------" + result);
            }
        }.start();
    }

    /**
     * Resumes after a restart: the first row still marked running becomes the current file. That
     * file is queued only if this service has seen no status yet, so a download already going is
     * not started twice.
     */
    public void autoStartJvDLTask() {
        setDownloadFile();
        for (int i = 1; i < 4; i++) {
            int status = CldHudSqlHelper.getInstance().queryStatus(i);
            if (status == STATUS_RUNNING) {
                mDownloadId = i;
                String jvName=CldHudSqlHelper.getInstance().queryName(1);
                jvFileName[0] =jvName ;
                jvName=CldHudSqlHelper.getInstance().queryName(2);
                jvFileName[1] =jvName;
                jvName=CldHudSqlHelper.getInstance().queryName(3);
                jvFileName[2] =jvName;
                if(mDownloaderStatus==0){
                    addJvDLTask(jvFileName[i - 1]);
                }
                break;
            }
        }
    }

    /**
     * Starts or restarts on request, checking rows in order 1 to 3. The first paused or
     * never-started row is queued. If a finished row comes first, its status is reset to 0 and the
     * sequence begins again with id 1 and the default names.
     */
    public void startJvDLTask() {
        setDownloadFile();
        for (int i = 1; i < 4; i++) {
            int status = CldHudSqlHelper.getInstance().queryStatus(i);
            if (status == STATUS_PAUSED || status == 0) {
                mDownloadId = i;
                String jvName=CldHudSqlHelper.getInstance().queryName(1);
                jvFileName[0] =jvName;
                jvName=CldHudSqlHelper.getInstance().queryName(2);
                jvFileName[1] =jvName;
                jvName=CldHudSqlHelper.getInstance().queryName(3);
                jvFileName[2] =jvName;
                addJvDLTask(jvFileName[i - 1]);
                break;
            }else if (status == STATUS_SUCCESS) {
                CldHudSqlHelper.getInstance().updateStatus(i,0);
                jvFileName[0] = "3828J0R_3826J0P.CDT";
                jvFileName[1] = "3828J0R_3826J0P.CDX";
                jvFileName[2] = "JVS_3828J0R.CLD";
                mDownloadId =1;
                addJvDLTask(jvFileName[i - 1]);
                break;
            }
        }
    }

    public void stopJvDLTask() {
        CldDownloader.getInstance().stop();
    }

    public void deleteJvDLTask() {
        CldDownloader.getInstance().cancel();
    }

    private void setDownloadFile() {
        String jvTmp[] = CldHudUtils.getDownloadJvVer("download_jv_version").split("_");
        String s = jvTmp[0];
        jvFileName[0] = "3828J0R_3826J0P.CDT";
        jvFileName[1] = "3828J0R_3826J0P.CDX";
        jvFileName[2] = "JVS_3828J0R.CLD";
        // Seeds the table once with the three default names so that the status and name queries in
        // the start methods find rows.
        if (CldHudSqlHelper.getInstance().isTabEmpty()) {
            CldHudSqlHelper.getInstance().add(jvFileName[0]);
            CldHudSqlHelper.getInstance().add(jvFileName[1]);
            CldHudSqlHelper.getInstance().add(jvFileName[2]);
        }
    }

    /**
     * Uses the context taken in onCreate, so it must not run before onCreate.
     */
    private void sendBroadcast(int type) {
        Intent intent = new Intent(ACTION_JV_DOWNLOAD);
        intent.putExtra("jv_download", type);
        mCtx.sendBroadcast(intent);
    }

    /**
     * Created without a looper argument, so messages run on the thread that created the service.
     * Message 11 is the info poll and 107 the start toast.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 11:
                if (mDownloaderStatus == STATUS_RUNNING) {
                    CldDownloader.getInstance().getTaskInfo();
                }
                break;
            case 107:
                Toast.makeText(CldNaviCtx.getAppContext(), "jv数据开始下载", Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
            }
        };
    };
    /**
     * Clears everything the download left behind: the C730 folder, the three rows, and the saved
     * status and progress. The next start then begins again from file 1.
     */
    public void sendJvData(){
        String C730= CldNvBaseEnv.getAppPath()+"/C730/";
        CldDirectory.removeDir(C730);
        
        CldHudSqlHelper.getInstance().delete(1);
        CldHudSqlHelper.getInstance().delete(2);
        CldHudSqlHelper.getInstance().delete(3);
        CldHudUtils.setLastJvDLStatus(0);
        CldHudUtils.setLastJvDLProgress(0);
    }
}
