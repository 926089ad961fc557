/*
 * Answers map status queries through the CnvMapMgr singleton: it checks the task list first, then
 * the map file on disk.
 */
package com.belbetra.mapmgr;

/**
 * 地图数据的装载状态
 */
public class CnvMapMgrJni {

	private static final CnvMapMgrJni mInstance = new CnvMapMgrJni();

	public static CnvMapMgrJni getInstance() {
		return mInstance;
	}

	/**
	 * @return 1 该地图已有下载任务或数据文件已在本地，0 都没有
	 */
	public int getMapStatusByNo(String distNo) {
		CnvMapMgr mgr = CnvMapMgr.getInstance();
		return mgr.getMapDLTaskByNo(distNo, new CnvMapDLTaskInfo()) == 0 || mgr.isMapFileExist(distNo) ? 1 : 0;
	}
}
