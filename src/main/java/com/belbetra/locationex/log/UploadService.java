/*
 * Collects files in the log directory whose names contain "new" and uploads them one at a time
 * over HTTP POST from a background thread, deleting each file once the server confirms it. onStart
 * fills the shared list lstFile and calls upZip, which checks for a network and starts the worker
 * thread. The thread and the lifecycle methods synchronize on lstFile itself, and clearing it in
 * onDestroy makes the thread leave its loop at its next check. Binding hands back the service
 * instance through UploadBinder.
 */
package com.belbetra.locationex.log;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Binder;
import android.os.IBinder;

import com.belbetra.locationex.Const;
import com.belbetra.locationex.util.Utils;
import com.belbetra.net.CldNetUtil;
import com.belbetra.utils.CldTask;

import java.io.File;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.FileEntity;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 上传服务
 */
public class UploadService extends Service {
    
    private UploadBinder upBinder = null;   // bind 的服务
    /**
     * Queue of files still to send; the worker thread takes from the head, and the list object
     * doubles as the lock, so it must never be reassigned.
     */
    private List<File> lstFile = null;      // 准备传的文件

    public UploadService() {
        lstFile = new ArrayList<File>();
        upBinder = new UploadBinder();
    }

    @Override
    public IBinder onBind(Intent intent) {
        Utils.writeCat("up|on bind");
        return upBinder;
    }

    @Override
    public void onCreate() {
        Utils.writeCat("up|on create");
    }

    @Override
    public void onStart(Intent intent, int iStart) {
        Utils.writeCat("up|on start");
        // Scans only when the queue is empty, so a start that arrives while files are still queued
        // adds nothing and starts no second thread.
        if (lstFile.size() <= 0) {
            File fileDir = new File(Storage.getLogDir(UploadService.this));
            if (fileDir.isDirectory()) {
                File[] fa = fileDir.listFiles();
                if (fa.length == 0) {
                    Utils.writeCat("up|no zip existed");
                } else {
                    lstFile.clear();
                    for (File f : fa) {
                        // Matches "new" anywhere in the name, so both "a_new.zip" and
                        // "renewal.txt" are queued.
                        if (f.getName().indexOf("new") != -1) {
                            if (f.exists()) {
                                Utils.writeCat("up|add \"", f.getName(), "\"");
                                lstFile.add(f);
                            }
                        }
                    }
                    // Runs even when no file matched; upZip then logs and returns without starting
                    // a thread.
                    upZip();
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        Utils.writeCat("up|on destroy");
        // Clearing under the list's lock makes the worker's next isEmpty check true, which ends
        // its loop.
        synchronized (lstFile) {
            lstFile.clear();
        }
        upBinder = null;
        super.onDestroy();
    }

    private void upZip() {
        if (lstFile.size() == 0) {
            Utils.writeCat("up|no zip existed");
            return;
        }
        ConnectivityManager cm = (ConnectivityManager) Utils
                .getService(UploadService.this, Context.CONNECTIVITY_SERVICE);
        // A network type of -1 is treated as no connection, and no thread is started.
        int iNetworkType = CldNetUtil.getNetworkType(cm.getActiveNetworkInfo());
        if (iNetworkType == -1) {
            Utils.writeCat("up|no net available");
            return;
        }
        Thread thread = new Thread("cld-nlp-up-thread") {
            public void run() {
                // The query string is built once per thread, so it carries the Const.strImei and
                // Const.strImsi values read at thread start.
                StringBuffer sbUrl = new StringBuffer();
                sbUrl.append("https://xxx/collection/writedata?ver=xxx");
                sbUrl.append("&zei=");
                sbUrl.append(Const.strImei);
                sbUrl.append("&zsi=");
                sbUrl.append(Const.strImsi);
                while (true) {
                    File file;
                    // Only the read of the head happens under the lock; the upload runs outside
                    // it, so onDestroy never waits on the network.
                    synchronized (lstFile) {
                        if (lstFile.isEmpty()) {
                            break;
                        }
                        file = lstFile.get(0);
                    }
                    Utils.writeCat("up|pre \"", file.getName(), "\"");
                    // A file deleted since it was queued is dropped without an upload attempt.
                    if (!file.exists()) {
                        Utils.writeCat("up|\"", file.getName(), "\"not existed");
                        synchronized (lstFile) {
                            lstFile.remove(file);
                        }
                        continue;
                    }
                    // On failure the file stays at the head, so the same file is retried after the
                    // pause and files are sent strictly in queue order.
                    if (doUp(sbUrl.toString(), file)) {
                        file.delete();
                        synchronized (lstFile) {
                            lstFile.remove(file);
                        }
                    }
                    // The 2000 ms pause follows every attempt, successful or not.
                    CldTask.sleep(2000);
                }
                sbUrl.delete(0, sbUrl.length());
            }
        };
        thread.start();
    }

    /**
     * Returns true only when the server answers status 200 with a body of exactly "true"; any
     * other status, body or exception yields false.
     */
    private boolean doUp(String strUrl, File file) {
        boolean bSuccess = false;
        HttpClient hc = new DefaultHttpClient();
        // Passes a 60000 ms timeout to Utils.setTimeOut for this client.
        Utils.setTimeOut(hc.getParams(), 60000);
        HttpPost hp = new HttpPost(strUrl);
        // The whole file is sent as the raw request body.
        FileEntity fe = new FileEntity(file, "binary/octet-stream");
        fe.setContentEncoding("UTF-8");
        hp.setEntity(fe);
        try {
            HttpResponse hr = hc.execute(hp);
            int iStatusCode = hr.getStatusLine().getStatusCode();
            HttpEntity he = hr.getEntity();
            String strRespContent = Utils.isToStr(he.getContent());
            if (iStatusCode != 200) {
                Utils.writeCat("up|err:status code ", iStatusCode);
            } else if (!strRespContent.equals("true")) {
                Utils.writeCat("up|err:resp content ", strRespContent);
            } else {
                Utils.writeCat(hr.getStatusLine(), "#", strRespContent);
                bSuccess = true;
            }
        } catch (UnknownHostException e) {
            // Unknown-host and all other exceptions are logged and leave bSuccess false.
            Utils.writeCat("unknown host e");
        } catch (Exception e) {
            Utils.printE(e);
        } finally {
            // Each call builds its own client, so aborting the request and shutting down its
            // connection manager releases every connection this upload used.
            if (hp != null) {
                hp.abort();
            }
            if (hc != null) {
                hc.getConnectionManager().shutdown();
            }
        }
        return bSuccess;
    }

    /**
     * Lets a client bound in the same process get the service object itself.
     */
    public class UploadBinder extends Binder {
        public UploadService getServ() {
            return UploadService.this;
        }
    }
}
