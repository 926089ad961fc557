/*
 * Base activity that hides the title and smart bar at creation and reports each resume and pause
 * to CldNvStatistics.
 */
package com.belbetra.cm.ui.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import com.belbetra.cm.misc.statistics.CldNvStatistics;
import com.belbetra.cm.util.SmartBarUtils;

public abstract class BaseActivity extends Activity {

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		// Must precede any setContentView, so subclasses set content only after calling
		// super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		SmartBarUtils.hide(getWindow().getDecorView());
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		CldNvStatistics.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		CldNvStatistics.onPause(this);
	}
	
}
