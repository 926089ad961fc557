/*
 * Shows the restriction details for the current district inside layer "laycontent1" of layout
 * "Y7.lay". onInit loads the bean from CldLimitManager and looks up the layer before fillContent
 * builds the views. The screen is a ScrollView holding a vertical LinearLayout with a title (the
 * district's full name) and a body (the restriction text, with its "<" markers turned into
 * indentation and line breaks). The only control is the back button, which returns to the previous
 * mode.
 */
package com.belbetra.hy.ui.route.mode;

import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.mapapi.search.CldSearchUtils;
import com.belbetra.nv.hy.limit.CldDistrictLimitInfoBean;
import com.belbetra.nv.hy.limit.CldLimitManager;

public class CldModeY7 extends BaseHFModeFragment {
	private final int WIDGET_ID_BTN_BACK = 1;

	private CldDistrictLimitInfoBean districtLimit;
	private HFLayerWidget contentLayer;
	private HMIOnCtrlClickListener mListener;

	@Override
	protected boolean onInit() {
		// May be null; fillContent checks it before touching either field.
		districtLimit = CldLimitManager.getInstance().getDistrictLimitInfo();
		// Must run before fillContent, which adds its views to contentLayer.
		initLayers();
		initControls();
		fillContent();
		return super.onInit();
	}

	private void fillContent() {
		ScrollView scrollView = new ScrollView(getActivity());
		scrollView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		TextView title = new TextView(getActivity());
		title.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		title.setTextColor(Color.parseColor("#434343"));
		// With no bean the title stays empty, and the view is still added so the layout keeps its
		// shape.
		if (districtLimit != null) {
			String districtName = CldSearchUtils.getDistrictFullName(
					districtLimit.disTrictId, true);
			title.setText(districtName);
		}

		TextView content = new TextView(getActivity());
		content.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		content.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
		content.setTextColor(Color.parseColor("#5d6b78"));
		content.setLineSpacing(0, 1.5f);
		// An empty or missing text leaves the body blank; only real text goes through filterInfo.
		if (districtLimit == null
				|| TextUtils.isEmpty(districtLimit.disLimitInfo)) {
		} else {
			String distrctInfo = districtLimit.disLimitInfo;
			content.setText(filterInfo(distrctInfo));
		}

		LinearLayout layout = new LinearLayout(getActivity());
		layout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER_HORIZONTAL);
		// Padding is 15 units scaled per axis by CldModeUtils, so horizontal and vertical padding
		// can differ on non-square screens.
		int h_padding = CldModeUtils.getScaleX(15);
		int v_padding = CldModeUtils.getScaleY(15);
		layout.setPadding(h_padding, v_padding, h_padding, v_padding);

		layout.addView(title);
		layout.addView(content);

		scrollView.addView(layout);
		contentLayer.addView(scrollView);
	}

	/**
	 * "<<" must be replaced before "<", or each "<<" would become two line breaks. Example:
	 * "A<<B<C" becomes "A    B" followed by a newline and "C".
	 */
	private String filterInfo(String distrctInfo) {
		String ret = distrctInfo.replaceAll("<<", "    ");
		ret = ret.replaceAll("<", "\n");
		return ret;
	}

	@Override
	protected boolean initControls() {
		mListener = new HMIOnCtrlClickListener();
		setListener(mListener);
		bindControl(WIDGET_ID_BTN_BACK, "btnLeft");

		return false;
	}

	@Override
	protected boolean initLayers() {
		contentLayer = findLayerByName("laycontent1");
		return false;
	}
	
	@Override
	protected String getModeName() {
		return "Y7.lay";
	}

	class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
		@Override
		public void onClick(HFBaseWidget v) {
			// Any other widget id is ignored.
			if (v.getId() == WIDGET_ID_BTN_BACK) {
				HFModesManager.returnMode();
			}
		}
	}
}
