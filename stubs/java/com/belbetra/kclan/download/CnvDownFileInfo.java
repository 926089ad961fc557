// Stand-in for the kclan download SDK's file to fetch (URL, save path, checks).
package com.belbetra.kclan.download;

public class CnvDownFileInfo {
	public String URL;
	public String SaveFilePath;
	public int NoCheck;
	public int IsSupportBT;
}
