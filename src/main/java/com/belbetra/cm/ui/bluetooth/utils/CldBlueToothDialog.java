/*
 * Shows a Bluetooth data progress dialog as soon as it is constructed, and lets static callers
 * close it without holding a reference. createPromptDialog constructs an instance, the constructor
 * shows it (which runs onCreate to inflate the layout), and the instance is then stored so
 * canclePromptDialog can dismiss it.
 */
package com.belbetra.cm.ui.bluetooth.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.nv.h.R;

public class CldBlueToothDialog extends Dialog implements
		View.OnClickListener {
	/**
	 * Holds the last dialog constructed and is overwritten on every construction, so
	 * canclePromptDialog only dismisses the newest one.
	 */
	private static CldBlueToothDialog blueToothDialog;
	private TextView tv_bluetooth_data_name;
	private TextView tv_bluetooth_percent;
	private ProgressBar bluetooth_progressBar;

	public CldBlueToothDialog(Context context) {
		super(context);
		// show() runs onCreate on the first show, so the layout views exist before the constructor
		// returns.
		this.show();
		blueToothDialog = this;

	}

	public static void canclePromptDialog() {
		if (blueToothDialog != null) {
			blueToothDialog.dismiss();
		}
	}

	public static void createPromptDialog(Context context) {

		new CldBlueToothDialog(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setCanceledOnTouchOutside(false);
		this.getContext().setTheme(R.style.dialog);
		// Inflated against a throwaway LinearLayout with attachToRoot false, so the root's layout
		// params are applied without attaching the view anywhere.
		View view = LayoutInflater.from(getContext()).inflate(
				R.layout.bluetooth_dialog, new LinearLayout(this.getContext()),
				false);
		CldModeUtils.formatViewSize(view);
		this.setContentView(view);
		tv_bluetooth_data_name = (TextView) view
				.findViewById(R.id.tv_bluetooth_data_name);
		tv_bluetooth_percent = (TextView) view
				.findViewById(R.id.tv_bluetooth_percent);
		bluetooth_progressBar = (ProgressBar) view
				.findViewById(R.id.bluetooth_progressBar);
	}

	@Override
	public void onClick(View v) {

	}
}
