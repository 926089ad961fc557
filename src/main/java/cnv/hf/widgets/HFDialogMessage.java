/*
 * Shows a platform alert dialog with an icon, a title, a message and a confirming button, and a
 * cancelling button as well for style 1.
 */
package cnv.hf.widgets;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;

public class HFDialogMessage {

	/**
	 * Style 0 shows one button (OK), style 1 two (OK, Cancel).
	 */
	public static void showDialog(Context context, Drawable icon, String title, String message, int style,
			DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener,
			DialogInterface.OnCancelListener cancelListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setIcon(icon).setTitle(title).setMessage(message).setOnCancelListener(cancelListener);
		builder.setPositiveButton("确定", positiveListener);
		// Any style other than 1, not just 0, gives the single-button dialog.
		if (style == 1) {
			builder.setNegativeButton("取消", negativeListener);
		}
		builder.show();
	}
}
