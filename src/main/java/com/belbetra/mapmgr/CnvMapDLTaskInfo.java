package com.belbetra.mapmgr;

/**
 * 地图下载任务
 */
public class CnvMapDLTaskInfo {
	public String DistNo = "";
	/** 1 等待，2 暂停，4 下载中，8 出错暂停，16 完成 */
	public int Status;
	/** 1 地图包 */
	public int Type;
	public long Size;
	public long DownSize;
}
