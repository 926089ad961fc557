/*
 * One shared record, created when the class loads, holds flags, two route positions, two lengths
 * and a counter for the current guidance session. Code reads and writes them through accessors,
 * except isNvStartAnimationFinish, which is a public field. clearRecord sets every field back to
 * the value its declaration gives, so the record starts from scratch.
 */
package com.belbetra.cm.ui.navi.util;

import hmi.packages.HPRoutePlanAPI.HPRPPosition;

/**
 * What one guidance session has seen so far: the first position fix, the start prompt and
 * animation, a passed via point, the destination the user set and the parking place put in its
 * stead, and the section-speed camera's lengths. clearRecord starts a new session.
 */
public class CldGuideRecord {
	/**
	 * Created eagerly, so getInStance never returns null and needs no locking.
	 */
	private static CldGuideRecord instance = new CldGuideRecord();

	/**
	 * Public and written directly, unlike the other fields; clearRecord still resets it.
	 */
	public boolean isNvStartAnimationFinish = false;
	private boolean isLocFInish = false;
	private boolean isPlayedNvStart = false;
	private boolean isOverPass = false;
	private boolean isSetNearParkAsDest = false;
	private HPRPPosition userSetDest = null;
	private HPRPPosition targetDest = null;
	private int mRemLength = 0;
	private int mTolLength = 0;
	private int autoSearchGasCount = 0;

	public static CldGuideRecord getInStance() {
		return instance;
	}

	/**
	 * Any field added to this class must also be reset here, or its value carries over into the
	 * next session.
	 */
	public void clearRecord() {
		isNvStartAnimationFinish = false;
		isLocFInish = false;
		isPlayedNvStart = false;
		isOverPass = false;
		isSetNearParkAsDest = false;
		userSetDest = null;
		targetDest = null;
		mRemLength = 0;
		mTolLength = 0;
		autoSearchGasCount = 0;
	}

	public boolean isLocFInish() { return isLocFInish; }
	public void setLocFInish(boolean isLocFInish) { this.isLocFInish = isLocFInish; }
	public boolean isPlayedNvStart() { return isPlayedNvStart; }
	public void setPlayedNvStart(boolean isPlayedNvStart) { this.isPlayedNvStart = isPlayedNvStart; }
	public boolean isOverPass() { return isOverPass; }
	public void setOverPass(boolean isOverPass) { this.isOverPass = isOverPass; }
	public boolean isSetNearParkAsDest() { return isSetNearParkAsDest; }
	public void setSetNearParkAsDest(boolean isSetNearParkAsDest) { this.isSetNearParkAsDest = isSetNearParkAsDest; }
	public HPRPPosition getUserSetDest() { return userSetDest; }
	public void setUserSetDest(HPRPPosition userSetDest) { this.userSetDest = userSetDest; }
	public HPRPPosition getTargetDest() { return targetDest; }
	public void setTargetDest(HPRPPosition targetDest) { this.targetDest = targetDest; }
	public int getmRemLength() { return mRemLength; }
	public void setmRemLength(int mRemLength) { this.mRemLength = mRemLength; }
	public int getmTolLength() { return mTolLength; }
	public void setmTolLength(int mTolLength) { this.mTolLength = mTolLength; }
	public void setAutoSearchGasCount(int autoSearchGasCount) { this.autoSearchGasCount = autoSearchGasCount; }
}
