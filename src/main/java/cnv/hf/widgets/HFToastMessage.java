/*
 * Shows a toast over a context, short by default; each call makes and shows a new toast.
 */
package cnv.hf.widgets;

import android.content.Context;
import android.widget.Toast;

public class HFToastMessage {

	public static void showMessage(Context context, String message) {
		showMessage(context, message, Toast.LENGTH_SHORT);
	}

	public static void showMessage(Context context, String message, int duration) {
		Toast.makeText(context, message, duration).show();
	}
}
