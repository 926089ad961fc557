package com.belbetra.mapmgr;

/**
 * 离线地图信息
 */
public class CnvMapInfo {
	public String DistNo = "";
	public String DistName = "";
	public long DistSize;
	public long NPakSize;
	/** 1 未下载，2 等待，4 下载中，8 暂停，16 失败，32 已下载 */
	public int Status;
}
