package cnv.hf.widgets;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * One progress dialog at a time, shown over the current mode.
 */
public class HFProgressMessage {
	private static ProgressDialog mProgress = null;

	/**
	 * A non-null cancelButton adds a button with that text that cancels the dialog.
	 */
	public static void showProgress(Context context, String cancelButton, String message) {
		closeProgress(context);
		mProgress = new ProgressDialog(context);
		mProgress.setMessage(message);
		mProgress.setCancelable(cancelButton != null);
		if (cancelButton != null) {
			mProgress.setButton(DialogInterface.BUTTON_NEGATIVE, cancelButton, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
		}
		mProgress.show();
	}

	public static void cancelProgress(Context context) {
		if (mProgress != null) {
			mProgress.cancel();
			mProgress = null;
		}
	}

	public static void closeProgress(Context context) {
		if (mProgress != null) {
			mProgress.dismiss();
			mProgress = null;
		}
	}

	public static boolean isShowingProgress() {
		return mProgress != null && mProgress.isShowing();
	}
}
