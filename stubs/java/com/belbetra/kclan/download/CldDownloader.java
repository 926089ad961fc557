// Stand-in for the kclan download SDK: one resumable HTTP download at a time, fetched from the service stand-in (any host is pointed at it).
package com.belbetra.kclan.download;

import com.belbetra.kclan.env.CldKclanEnvJni;
import com.belbetra.ols.env.base.CldOlsData;
import com.belbetra.ols.env.base.CldOlsEnv;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class CldDownloader {
	public static final int RUNNING = 1, STOPPED = 2, DONE = 3, FAILED = 4;
	private static final int FLOW_TYPE = 10200;
	private static final CldDownloader instance = new CldDownloader();
	private OnCldDownloadTaskStatusListener listener;
	private CnvDownFileInfo file;
	private CnvDownloadTaskInfo info;
	private Thread worker;
	private volatile boolean stopping;
	private long total;

	public static CldDownloader getInstance() {
		return instance;
	}

	public synchronized void setDownloadTaskStatusListener(OnCldDownloadTaskStatusListener l) {
		listener = l;
	}

	/** Replaces the current task with this file and starts it; 0 when started. */
	public int createTask(CnvDownFileInfo f) {
		if (f == null || f.URL == null || f.SaveFilePath == null) {
			return -1;
		}
		stop();
		synchronized (this) {
			file = f;
			info = new CnvDownloadTaskInfo();
			File save = new File(f.SaveFilePath);
			info.mFileName = save.getName();
			info.mSavePath = f.SaveFilePath;
			info.mDownSize = save.length();
		}
		return start();
	}

	public synchronized int start() {
		if (file == null) {
			return -1;
		}
		if (worker == null) {
			stopping = false;
			worker = new Thread(new Runnable() {
				public void run() {
					fetch();
				}
			}, "cld-download");
			worker.start();
		}
		return 0;
	}

	/** Stops the running download; the part kept on disk is resumed by start. */
	public int stop() {
		Thread t;
		synchronized (this) {
			t = worker;
			stopping = true;
		}
		if (t != null) {
			try {
				t.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return -1;
			}
		}
		return 0;
	}

	/** Stops and drops the task and its part file. */
	public int cancel() {
		stop();
		synchronized (this) {
			if (file != null) {
				new File(file.SaveFilePath).delete();
			}
			file = null;
			info = null;
		}
		return 0;
	}

	public void getTaskInfo() {
		CnvDownloadTaskInfo copy = snapshot();
		if (copy != null) {
			notify(0, copy);
		}
	}

	public synchronized void getDownRate(CldRateInfo rate) {
		rate.AllSize = total;
		rate.HttpSize = total;
		rate.BTSize = 0;
	}

	private synchronized CnvDownloadTaskInfo snapshot() {
		if (info == null) {
			return null;
		}
		CnvDownloadTaskInfo c = new CnvDownloadTaskInfo();
		c.mFileName = info.mFileName;
		c.mSavePath = info.mSavePath;
		c.mFileSize = info.mFileSize;
		c.mDownSize = info.mDownSize;
		c.mCurSpeed = info.mCurSpeed;
		return c;
	}

	/** status 0 hands over task info, others report a status change. */
	private void notify(final int status, final CnvDownloadTaskInfo ti) {
		final OnCldDownloadTaskStatusListener l;
		synchronized (this) {
			l = listener;
		}
		if (l != null) {
			CldOlsData.post(new Runnable() {
				public void run() {
					if (status == 0) {
						l.OnTaskInfoObtained(ti);
					} else {
						l.OnTaskStatusChanged(status, ti);
					}
				}
			});
		}
	}

	private void fetch() {
		CnvDownFileInfo f;
		synchronized (this) {
			f = file;
		}
		File save = new File(f.SaveFilePath);
		int status = FAILED;
		long start = System.currentTimeMillis(), got = 0;
		try {
			long have = save.length();
			HttpURLConnection c = (HttpURLConnection) new URL(CldOlsEnv.getInstance().toLocalUrl(f.URL)).openConnection();
			c.setConnectTimeout(5000);
			c.setReadTimeout(10000);
			c.setRequestProperty("Range", "bytes=" + have + "-");
			int code = c.getResponseCode();
			if (code == 416) {
				synchronized (this) {
					info.mFileSize = info.mDownSize = have;
				}
				status = DONE;
			} else if (code == 200 || code == 206) {
				if (code == 200) {
					have = 0;
				}
				synchronized (this) {
					info.mDownSize = have;
					info.mFileSize = have + c.getContentLengthLong();
				}
				notify(RUNNING, snapshot());
				if (save.getParentFile() != null) {
					save.getParentFile().mkdirs();
				}
				InputStream in = c.getInputStream();
				FileOutputStream out = new FileOutputStream(save, have > 0);
				byte[] buf = new byte[8192];
				long t0 = System.currentTimeMillis(), n0 = 0;
				int n;
				while (!stopping && (n = in.read(buf)) > 0) {
					out.write(buf, 0, n);
					n0 += n;
					got += n;
					long now = System.currentTimeMillis();
					synchronized (this) {
						info.mDownSize += n;
						total += n;
						if (now - t0 >= 1000) {
							info.mCurSpeed = n0 * 1000 / (now - t0);
							t0 = now;
							n0 = 0;
						}
					}
				}
				out.close();
				in.close();
				synchronized (this) {
					status = stopping ? STOPPED : info.mDownSize == info.mFileSize ? DONE : FAILED;
				}
			}
			c.disconnect();
		} catch (IOException e) {
			status = stopping ? STOPPED : FAILED;
		}
		CldKclanEnvJni.getInstance().flow(FLOW_TYPE, status == FAILED ? 1 : 0, 1, (int) Math.min(Integer.MAX_VALUE, got),
				(int) (System.currentTimeMillis() - start));
		synchronized (this) {
			worker = null;
			if (info != null) {
				info.mCurSpeed = 0;
			}
		}
		CnvDownloadTaskInfo ti = snapshot();
		notify(status, ti == null ? new CnvDownloadTaskInfo() : ti);
	}
}
