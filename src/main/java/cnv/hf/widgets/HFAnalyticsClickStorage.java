package cnv.hf.widgets;

/**
 * One click record: the mode, the widget and how long its click handler took.
 */
public class HFAnalyticsClickStorage {
	private String mModeName;
	private String mWidgetName;
	private long mCostTime;

	public void setModeName(String modeName) {
		mModeName = modeName;
	}

	public void setWidgetName(String widgetName) {
		mWidgetName = widgetName;
	}

	public long getCostTime() {
		return mCostTime;
	}

	public void setCostTime(long costTime) {
		mCostTime = costTime;
	}

	@Override
	public String toString() {
		return "mode=" + mModeName + " click=" + mWidgetName + " cost=" + mCostTime;
	}
}
