// Stand-in for the kclan download SDK's task callbacks (status 1 running, 2 stopped, 3 done, 4 failed).
package com.belbetra.kclan.download;

public interface OnCldDownloadTaskStatusListener {
	void OnTaskStatusChanged(int status, CnvDownloadTaskInfo taskInfo);

	void OnTaskInfoObtained(CnvDownloadTaskInfo taskInfo);
}
