/*
 * Receives finished analytics records: mode life-cycle steps and widget clicks.
 */
package cnv.hf.widgets;

public interface HFAnalyticsListener {

	void onGetAnalyticsMsg(HFAnalyticsStorage params);

	void onGetClickMsg(HFAnalyticsClickStorage params);
}
