// Stand-in for the ols scat SDK's upgrade check answer.
package com.belbetra.ols.module.scat.bean;

public class CldUpgradeInfo {
	private int curVersionNum;
	private long curVersionExpiredtime;
	private int upgradeVersionNum;
	private long upgradeVersionExpiredtime;
	private int upgradeFlag;
	private int forceFlag;
	private String filepath;
	private long filesize;
	private String mark;

	public CldUpgradeInfo(int curVersionNum, long curVersionExpiredtime, int upgradeVersionNum,
			long upgradeVersionExpiredtime, int upgradeFlag, int forceFlag, String filepath, long filesize, String mark) {
		this.curVersionNum = curVersionNum;
		this.curVersionExpiredtime = curVersionExpiredtime;
		this.upgradeVersionNum = upgradeVersionNum;
		this.upgradeVersionExpiredtime = upgradeVersionExpiredtime;
		this.upgradeFlag = upgradeFlag;
		this.forceFlag = forceFlag;
		this.filepath = filepath;
		this.filesize = filesize;
		this.mark = mark;
	}

	public int getCurVersionNum() {
		return curVersionNum;
	}

	public long getCurVersionExpiredtime() {
		return curVersionExpiredtime;
	}

	public int getUpgradeVersionNum() {
		return upgradeVersionNum;
	}

	public long getUpgradeVersionExpiredtime() {
		return upgradeVersionExpiredtime;
	}

	public int getUpgradeFlag() {
		return upgradeFlag;
	}

	public int getForceFlag() {
		return forceFlag;
	}

	public void setForceFlag(int forceFlag) {
		this.forceFlag = forceFlag;
	}

	public String getFilepath() {
		return filepath;
	}

	public long getFilesize() {
		return filesize;
	}

	public String getMark() {
		return mark;
	}
}
