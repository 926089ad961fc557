/*
 * Downloads one HTTP resource into a local file and reports progress through an
 * ICldFileDownloadCallBack. A probe GET with Apache HttpClient reads the Content-Length.
 * HttpURLConnection requests then fetch the body with a Range header that starts at the bytes
 * already written. On a connection error the loop waits 3 s and asks again from the current
 * offset. The isStop and mDlCb fields are plain instance state, read and written by
 * downloadFileSync, stop() and setCB(). A static per-URL monitor caps how often a fresh
 * (non-resume) download of the same URL may start.
 */
package com.belbetra.net;

import android.text.TextUtils;

import com.belbetra.device.CldPhoneNet;
import com.belbetra.log.CldLog;
import com.belbetra.utils.CldAlg;
import com.belbetra.utils.CldTask;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class CldFileDownloader {

    /**
     * Keyed by the MD5 of the URL string and shared by every instance; only the synchronized
     * checkUrl reads or writes it, and no shown code removes entries.
     */
    private static HashMap<String, MonitorItem> mReqMonitor = new HashMap<String, MonitorItem>();
    private boolean     isStop                              = false;
    /**
     * Counts connection attempts since the last chunk was read; the read loop resets it to 0 on
     * each chunk.
     */
    private long        retryNmu                            = 0;
    private ICldFileDownloadCallBack mDlCb                      = null;

    public void downloadFile(final String url, final String target, final boolean isResume,
            final ICldFileDownloadCallBack callback) {
        // The boolean result of downloadFileSync is dropped here, so an async caller learns the
        // outcome only through the callback.
        CldTask.execute(new Runnable() {

            @Override
            public void run() {
                downloadFileSync(url, target, isResume, callback);

            }

        });

    }

    public boolean downloadFileSync(final String url, final String target, final boolean isResume,
            final ICldFileDownloadCallBack callback) {
        mDlCb = callback;
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(target)) {
            if (mDlCb != null) {
                mDlCb.onFailure("download parameter error!");
            }
            return false;
        }
        // A resumed download skips the repeat check. A fresh one is counted against the URL, and
        // is refused once checkUrl's limits are reached.
        if (!isResume) {
            if (!checkUrl(url, 0, false)) {
                return false;
            }
        }

        // Reset for each call, so a stop() from an earlier download does not cancel this one.
        isStop = false;
        retryNmu = 0;

        try {

            // This client is used only for the probe request that learns the file size, and its
            // connection manager is shut down before any body is read.
            HttpClient client = new DefaultHttpClient();
            client.getParams().setParameter(CoreProtocolPNames.USER_AGENT, "CldHttpV1.0");
            //Set the timeout in milliseconds until a connection is established.
            HttpParams httpParams = client.getParams();
            //设置连接超时和 Socket 超时
            HttpConnectionParams.setConnectionTimeout(httpParams, 3000);
            HttpConnectionParams.setSoTimeout(httpParams, 5000);
            if (mDlCb != null) {
                mDlCb.onConnecting(false, "connecting to server...");
            }
            String strUrl = url;
            if (url.startsWith("www") || !url.contains("://")) {
                strUrl = "http://" + url;
                CldLog.i("strUrl: " + strUrl);
            }
            String tag = CldNetUtil.getUrlTag(url);
            CldResponse.ICldNetworkFlow flowListener = CldHttpClient.getFlowListener();
            if (flowListener != null) {
                flowListener.onResponse(256L, 256L, 100, strUrl);
            }

            HttpGet get = new HttpGet(strUrl);
            HttpResponse response = client.execute(get);
            long fileSize = 0;
            int statusCode = response.getStatusLine().getStatusCode();
            // A status below 300 stores the size in the monitor (bUpdate true records the size
            // without adding to the count). Any other status leaves fileSize at 0. An unknown
            // length (-1) also leads to the failure branch below.
            if (statusCode < 300) {
                fileSize = response.getEntity().getContentLength();
                checkUrl(url, fileSize, true);
            }
            client.getConnectionManager().shutdown();

            boolean isSuccess = false;
            if (fileSize <= 0) {
                if (mDlCb != null) {
                    mDlCb.onFailure("download file size error! size: " + fileSize
                            + ", statusCode: " + statusCode);
                }
            } else {
                long downloadSize = 0;
                byte[] buf = new byte[4096];
                int nRead;
                String saveFile = target;

                // If target is an existing directory, the URL's last segment, slash included, is
                // appended: "/sdcard/dl" with ".../p/a.apk" gives "/sdcard/dl/a.apk".
                File targetFile = new File(saveFile);
                if (!targetFile.exists()) {
                    File dir = targetFile.getParentFile();
                    if (dir.exists() || dir.mkdirs()) {
                        targetFile.createNewFile();
                    }
                } else if (targetFile.isDirectory()) {
                    int pos = url.lastIndexOf("/");
                    String fileName = url.substring(pos);
                    saveFile += fileName;
                    CldLog.i("save file: " + saveFile);
                    targetFile = new File(saveFile);
                    targetFile.createNewFile();
                }

                FileOutputStream fileOutputStream = null;
                // Resume appends and counts the existing file length as already downloaded.
                // Otherwise the file is truncated and the download starts at 0.
                if (isResume) {
                    downloadSize = targetFile.length();
                    fileOutputStream = new FileOutputStream(saveFile, true);
                } else {
                    fileOutputStream = new FileOutputStream(saveFile);
                }

                URL fileUrl = new URL(strUrl);
                InputStream input = null;
                long lDownSize = 0, lStartTime = System.currentTimeMillis(), lEndTime, lElapse,
                        lRate;
                long lCurDonwSize = 0;
                long lCurStartTime = lStartTime;
                try {
                // Each pass opens a new connection, so after a failed pass the next request
                // resumes from downloadSize.
                while (downloadSize < fileSize && !isStop) {
                    try {
                        CldLog.d("try to get: " + url);
                        // After more than 200 attempts without data the flag is set, but the
                        // current attempt still runs; the outer loop then ends.
                        if (retryNmu > 200) {
                            isStop = true;
                        }
                        retryNmu++;
                        HttpURLConnection httpConnection = (HttpURLConnection) fileUrl
                                .openConnection();
                        httpConnection.setRequestProperty("User-Agent", "CldHttpV1.0");
                        //设置连接超时为5秒
                        httpConnection.setConnectTimeout(5000);
                        //设置读取超时为5秒
                        httpConnection.setReadTimeout(5000);
                        // E.g. "bytes=1048576-" once 1 MiB is on disk. HTTP header names are
                        // case-insensitive, so "RANGE" works as Range.
                        String sProperty = "bytes=" + downloadSize + "-";
                        httpConnection.setRequestProperty("RANGE", sProperty);
                        input = httpConnection.getInputStream();

                        while ((nRead = input.read(buf)) > 0 && downloadSize < fileSize && !isStop) {
                            int netType = CldPhoneNet.getNetworkType();
                            // Off WiFi, the download stops once the mobile flow quota is reported
                            // exhausted.
                            if (CldPhoneNet.NET_TYPE_WIFI != netType) {
                                if (CldNetUtil.isMoblieFlowExhausted()) {
                                    CldLog.e("Moblie Flow Exhausted!");
                                    isStop = true;
                                }
                            }
                            //非WiFi下载超过60M停止：
                            if (lCurDonwSize > 62914560) {
                                if (!CldPhoneNet.isWifiConnected()) {
                                    isStop = true;
                                }
                            }
                            // reset retryNum:
                            retryNmu = 0;

                            CldNetUtil.updateFlow(netType, 0, nRead);
                            downloadSize += nRead;
                            lCurDonwSize += nRead;
                            try {
                                CldLog.i("socket read: " + nRead + "," + lCurDonwSize);
                                fileOutputStream.write(buf, 0, nRead);
                                lDownSize += nRead;
                                if (mDlCb != null) {
                                    lEndTime = System.currentTimeMillis();
                                    lElapse = lEndTime - lStartTime;
                                    // Progress goes out at most about once per second, with the
                                    // rate in bytes per second. For example, 300000 bytes in 1500
                                    // ms gives 1000 × 300000 / 1500 = 200000.
                                    if (lElapse > 1000) {
                                        lRate = 1000 * lDownSize / lElapse;
                                        mDlCb.updateProgress(downloadSize, fileSize, lRate);
                                        lDownSize = 0;
                                        lStartTime = lEndTime;
                                    }
                                }
                            } catch (Exception e) {
                                isStop = true;
                            }
                        }

                        // Sent after every pass with the running total and elapsed time for this
                        // whole call, so later passes repeat earlier bytes in their figures.
                        if (flowListener != null) {
                            long curTime = System.currentTimeMillis();
                            flowListener.onResponse(0, lCurDonwSize, curTime - lCurStartTime, tag);
                        }
                        try {
                            fileOutputStream.flush();
                        } catch (Exception e) {
                            isStop = true;
                        }
                    } catch (FileNotFoundException e) {
                        isStop = true;
                    } catch (Exception eConn) {
                        if (input != null) {
                            input.close();
                            input = null;
                        }
                        CldTask.sleep(3000);
                        if (mDlCb != null) {
                            mDlCb.onConnecting(true, eConn.getMessage());
                        }
                    }
                    if (input != null) {
                        input.close();
                    }
                }
                } finally {
                    // Closing here also covers an exception that escapes the loop. That exception
                    // reaches the outer catch and ends as onFailure.
                    fileOutputStream.close();
                }

                if (mDlCb != null) {
                    // Success needs an exact byte match with the probed size. A loop that ended
                    // short because of the stop flag reports onCancel.
                    if (downloadSize == fileSize) {
                        mDlCb.onSuccess(lCurDonwSize, System.currentTimeMillis() - lCurStartTime);
                    } else if (isStop) {
                        mDlCb.onCancel();
                    }
                }
                if (downloadSize == fileSize) {
                    isSuccess = true;
                }
            }
            return isSuccess;
        } catch (Exception eDown) {
            if (mDlCb != null) {
                mDlCb.onFailure("download error! exception: " + eDown.getMessage());
            }
            return false;
        }
    }

    /**
     * The loops see the flag only at their next check, so a read already in progress finishes
     * first.
     */
    public void stop() {
        isStop = true;
    }

    /**
     * downloadFileSync replaces this callback with its own argument at the start of each call.
     */
    public void setCB(ICldFileDownloadCallBack callback) {
        mDlCb = callback;
    }

    /**
     * Rejects a URL once it has more than 10 fresh starts, or at least 3 once a size is known. A
     * fresh start with no record adds one; a probe (bUpdate) records the size. For example, with
     * the probe succeeding each time, starts 1 to 3 pass and the fourth fails. When the size is
     * never recorded, 11 starts pass. The probe call's own result is ignored.
     */
    private static synchronized boolean checkUrl(String url, long size, boolean bUpdate) {

        String key = CldAlg.getMd5(url.getBytes());
        MonitorItem m = mReqMonitor.get(key);
        if (null == m) {
            m = new MonitorItem();
            m.count = 1;
            m.size = size;
            mReqMonitor.put(key, m);
        } else {
            if (m.count > 10 || (m.size > 0 && m.count >= 3)) {
                CldLog.e("file download repeat too much! url: " + url);
                return false;
            }
            if (bUpdate)
                m.size = size;
            else
                m.count++;
            mReqMonitor.put(key, m);
        }
        return true;
    }

    private static class MonitorItem {

        /**
         * Number of fresh download starts recorded for the URL.
         */
        protected long count = 0;
        /**
         * Last content length stored by a successful probe, 0 while unknown.
         */
        protected long size  = 0;
    }
}
