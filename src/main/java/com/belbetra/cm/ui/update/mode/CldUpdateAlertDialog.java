/*
 * Wraps an AlertDialog that reports update progress. The constructor builds the dialog, shows it,
 * makes it non-cancelable, installs a custom layout and caches its views; setters then fill in the
 * title, message, single button and progress widgets, and dismiss closes the dialog.
 */
package com.belbetra.cm.ui.update.mode;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belbetra.nv.h.R;

public class CldUpdateAlertDialog {
	private Context context;
	private TextView tvTitile;
	private TextView tvMsg;
	private TextView nagetiveButton;
	private AlertDialog ad;
	private ProgressBar progressBar;
	private TextView tvProgressDown;
	private TextView tvProgressTotalSize;
	private TextView tvProgressPercent;

	public CldUpdateAlertDialog(Context context) {
		this.context = context;
		ad = new AlertDialog.Builder(this.context).create();
		// The layout is installed after show() because an AlertDialog sets up its own content when
		// it is first shown, which would replace a layout set earlier.
		ad.show();
		// Back presses and taps outside cannot close the dialog, so the button's listener or
		// dismiss() is the way out.
		ad.setCancelable(false);
		Window window = ad.getWindow();
		window.setContentView(R.layout.alertdialog_update);
		tvTitile = (TextView) window.findViewById(R.id.title);
		tvMsg = (TextView) window.findViewById(R.id.message);
		nagetiveButton = (TextView) window.findViewById(R.id.nagetivebutton);
		progressBar = (ProgressBar) window.findViewById(R.id.progressbar);
		tvProgressDown = (TextView) window.findViewById(R.id.progress_size);
		tvProgressTotalSize = (TextView) window.findViewById(R.id.progress_totol_size);
		tvProgressPercent = (TextView) window.findViewById(R.id.progress_totol_percent);
		
	}

	public void setTitle(int resId){
		tvTitile.setText(resId);
	}
	
	public void setTitle(String title){
		tvTitile.setText(title);
	}
	
	public void setMessage(int resId) {
		tvMsg.setText(resId);
	}

	public void setMessage(String message) {
		tvMsg.setText(message);
	}
	/**
	 * Only one button exists, and its listener replaces any earlier one.
	 */
	public void setNegativeButton(String text,View.OnClickListener onClickListener){
		nagetiveButton.setText(text);
		nagetiveButton.setOnClickListener(onClickListener);
	}
	public void setNegativeButton(int resId,View.OnClickListener onClickListener){
		nagetiveButton.setText(resId);
		nagetiveButton.setOnClickListener(onClickListener);
	}
	/**
	 * One number drives both the bar and the label, so 42 sets the progress to 42 and the text to
	 * "42%".
	 */
	public void setProgressBar(int size){
		progressBar.setVisibility(View.VISIBLE);
		progressBar.setProgress(size);
		setProgressPercent(new StringBuilder(String.valueOf(size)).append("%").toString());
	}
	
	/**
	 * Each progress setter makes its view visible before setting the text.
	 */
	public void setProgressDownSize(String size){
		tvProgressDown.setVisibility(View.VISIBLE);
		tvProgressDown.setText(size);
	}
	
	public void setProgressTotalSize(String size){
		tvProgressTotalSize.setVisibility(View.VISIBLE);
		tvProgressTotalSize.setText(size);
	}
	
	public void setProgressPercent(String size){
		tvProgressPercent.setVisibility(View.VISIBLE);
		tvProgressPercent.setText(size);
	}
	public void dismiss(){
		ad.dismiss();
	}
}
