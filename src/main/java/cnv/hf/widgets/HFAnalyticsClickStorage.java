package cnv.hf.widgets;

/**
 * One click record: the mode, the widget and how long its click handler took.
 */
public class HFAnalyticsClickStorage extends HFAnalyticsStorage {
	private String mWidgetName;

	public void setWidgetName(String widgetName) {
		mWidgetName = widgetName;
	}

	@Override
	public String toString() {
		return "mode=" + mModeName + " click=" + mWidgetName + " cost=" + getCostTime();
	}
}
