package cnv.hf.widgets;

/**
 * One life-cycle record of a mode: the step, its time and how long it took.
 */
public class HFAnalyticsStorage {
	protected String mModeName;
	private int mLifeCycle;
	private long mCurrentTime;
	private long mCostTime;

	public void setModeName(String modeName) {
		mModeName = modeName;
	}

	public void setLifeCycle(int lifeCycle) {
		mLifeCycle = lifeCycle;
	}

	public long getCurrentTime() {
		return mCurrentTime;
	}

	public void setCurrentTime(long currentTime) {
		mCurrentTime = currentTime;
	}

	public long getCostTime() {
		return mCostTime;
	}

	public void setCostTime(long costTime) {
		mCostTime = costTime;
	}

	@Override
	public String toString() {
		return "mode=" + mModeName + " lifeCycle=" + mLifeCycle + " time=" + mCurrentTime + " cost=" + mCostTime;
	}
}
