/*
 * Manages one shared progress dialog through a static field, with static calls to show and cancel
 * it. Every showProgress overload resolves its message and calls createDialog. createDialog stores
 * the listener, falls back to HFModesManager.getCurrentContext() when no context is given, and
 * posts the building and showing to that activity's UI thread. The cancel icon and the Back key
 * both end in cancelProgress, and onDetachedFromWindow clears the static field when the window
 * goes away. showProgress returns the field as it is at return time, which can still be null while
 * the creation is only posted.
 */
package com.belbetra.cm.util.control;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cnv.hf.widgets.HFModesManager;

import com.belbetra.nv.h.R;

public class CldProgress extends Dialog implements View.OnClickListener {

	/**
	 * Shared by all callers. Each createDialog call overwrites it, null included, so only the
	 * latest caller's listener hears a cancel.
	 */
	private static CldProgressListener listener = null;
	/**
	 * Written in the posted runnable on the UI thread; cleared in cancelProgress and
	 * onDetachedFromWindow.
	 */
	private static CldProgress progressDialog = null;
	/** Set by cancelProgress, so that a dialog whose creation is still posted is not built. */
	private static volatile boolean isCanceled = false;
    private boolean hasOnKeyDown;
    
	public CldProgress(Context context, int themeResId) {
		super(context, themeResId);
	}

	public CldProgress(Context context) {
		super(context);
	}

	/**
	 * Returns at once with whatever the field holds; the dialog itself is built later, on the UI
	 * thread.
	 */
	private static CldProgress createDialog(Context context, final String msg,
			CldProgressListener mlistener) {
		listener = mlistener;
		// Resetting the flag lets a new request build even after an earlier cancel.
		isCanceled = false;
		if (context == null) {
			context = HFModesManager.getCurrentContext();
			if (null == context) {
				return progressDialog;
			}
		}
		// The context is cast to Activity because runOnUiThread is needed to post the creation.
		final Activity act = (Activity) context;
		if (act != null) {
			act.runOnUiThread(new Runnable() {
				public void run() {
					// An existing dialog is kept as it is: its message and cancel icon are not
					// updated for the new call.
					if (progressDialog == null && !isCanceled) {
						progressDialog = new CldProgress(act, R.style.dialog);
						progressDialog
								.setContentView(R.layout.layout_progress_dialog);
						progressDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
                        progressDialog.setCanceledOnTouchOutside(false);
						
						if (!TextUtils.isEmpty(msg)) {
						      TextView tv_msg = (TextView) progressDialog.findViewById(R.id.id_tv_loadingmsg);
						      if(tv_msg != null){
						          tv_msg.setText(msg);
						          Configuration config = act.getResources().getConfiguration();
						          // Message colour follows orientation: black in portrait and
						          // white otherwise.
						          if(config.orientation == Configuration.ORIENTATION_PORTRAIT){
						              tv_msg.setTextColor(Color.BLACK);
						          }else{
						              tv_msg.setTextColor(Color.WHITE);
						          } 
						      }
						}
						// Without a listener, the cancel icon is hidden and only Back can cancel.
						if(listener == null){
							ImageView imageview = (ImageView) progressDialog.findViewById(R.id.btn_cancel);
							imageview.setVisibility(View.GONE);
						}

						progressDialog.show();
					}
				}
			});
		}

		return progressDialog;

	}
	
	/**
	 * These overloads share the class lock with cancelProgress, but the posted runnable runs
	 * outside that lock.
	 */
	public static synchronized CldProgress showProgress() {
		createDialog(null, null, null);
		return progressDialog;
	}
	
	public static synchronized CldProgress showProgress(int msgId) {
		createDialog(null, HFModesManager.getContext().getResources().getString(msgId), null);
		return progressDialog;
	}
	
	public static synchronized CldProgress showProgress(Context context, int msgId) {
		// The message comes from the given context, or else from HFModesManager.getContext(). If
		// both are null, it stays empty and the layout's text is kept.
		String message = "";
		if (null != context) {
			message = context.getResources().getString(msgId);
		} else if (null != HFModesManager.getContext()) {
			message = HFModesManager.getContext().getResources().getString(msgId);
		}
		createDialog(context, message, null);
		return progressDialog;
	}
	
	public static synchronized CldProgress showProgress(String message) {
		createDialog(null, message, null);
		return progressDialog;
	}
	
	public static synchronized CldProgress showProgress(CldProgressListener listener) {
		createDialog(null, null, listener);
		return progressDialog;
	}
	
	public static synchronized CldProgress showProgress(final String message, final CldProgressListener listener) {
		createDialog(null, message, listener);
		return progressDialog;
	}
	
	public static synchronized CldProgress showProgress(int messageId, CldProgressListener listener) {
		createDialog(null, HFModesManager.getContext().getResources().getString(messageId), listener);
		return progressDialog;
	}
	
	public static synchronized CldProgress showProgress(Context context, String message, CldProgressListener listener) {
		createDialog(context, message, listener);
		return progressDialog;
	}
	
	public static synchronized CldProgress showProgress(Context context, int messageId, CldProgressListener listener) {
		String message = "";
		if (null != context) {
			message = context.getResources().getString(messageId);
		} else if (null != HFModesManager.getContext()) {
			message = HFModesManager.getContext().getResources().getString(messageId);
		}
		createDialog(context, message, listener);
		return progressDialog;
	}

	/**
	 * Cancels and clears the shared instance so that the next showProgress builds a new one. A
	 * dialog that is not showing is left in place, and one still posted by showProgress is not built.
	 */
	public static synchronized void cancelProgress() {
		isCanceled = true;
		if (progressDialog == null || !progressDialog.isShowing()) {
			return;
		}
		if (progressDialog != null && progressDialog.isShowing() == true) {
			progressDialog.cancel();
			progressDialog = null;
		}
	}
	
	/**
	 * True only once the posted creation has run and the dialog is on screen.
	 */
	public static synchronized boolean isShowProgress() {
		return progressDialog != null && progressDialog.isShowing();
	}
	
	/**
	 * The cancel icon's click handler is attached when window focus changes, after the content
	 * view exists; any exception is only logged.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		try {
			if(progressDialog != null){
				ImageView btn_cancel = (ImageView) progressDialog
						.findViewById(R.id.btn_cancel);
				btn_cancel.setOnClickListener(this);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * A dialog whose window is gone (dismissed, or closed with its finished activity) leaves the
	 * static field, so that the next showProgress builds a new one.
	 */
	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (progressDialog == this) {
			progressDialog = null;
		}
	}

	/**
	 * An icon tap notifies the listener first, then cancels the shared dialog.
	 */
	@Override
	public void onClick(View view) {
		int viewId = view.getId();
		if (viewId == R.id.btn_cancel) {
			if (listener != null) {
			    listener.onCancel();
            }
			cancelProgress();
		}
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is swallowed on key down and handled at key up, even without a listener.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            hasOnKeyDown = true;
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (hasOnKeyDown)) {
            hasOnKeyDown = false;
            if (listener != null) {
                listener.onCancel();
            }
            cancelProgress();
            return true;
        }
        hasOnKeyDown = false;
        return super.onKeyUp(keyCode, event);
    }
    
    /**
     * Called when the user cancels with the icon or Back; a direct cancelProgress call does not
     * trigger it.
     */
    public interface CldProgressListener {

        public void onCancel();

    }
    
}
