package com.belbetra.mapmgr;

/**
 * 地图下载任务状态变化回调
 */
public interface CnvMapMgrListener {
	/**
	 * @param CurStatus 任务状态：1 等待，2 暂停，4 下载中，16 完成
	 */
	void OnMapDLTaskStatusChanged(String DistNo, int CurStatus);
}
