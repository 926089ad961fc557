// Stand-in for the kclan download SDK's task progress (bytes, bytes per second).
package com.belbetra.kclan.download;

public class CnvDownloadTaskInfo {
	public String mFileName;
	public String mSavePath;
	public long mFileSize;
	public long mDownSize;
	public long mCurSpeed;
}
