/*
 * Callbacks for a file download's connection, progress, success, failure and cancellation.
 */
package com.belbetra.net;

/**
 * 文件下载回调
 */
public interface ICldFileDownloadCallBack {

	/** @param reconnect 是否为断线重连 */
	void onConnecting(boolean reconnect, String msg);

	void updateProgress(long downSize, long fileSize, long rate);

	void onSuccess(long size, long elapseMs);

	void onFailure(String reason);

	void onCancel();
}
