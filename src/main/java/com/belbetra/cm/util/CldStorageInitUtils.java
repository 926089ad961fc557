/*
 * Picks the storage root for the app's data. checkStorage returns true only when an app path is
 * already set. Otherwise it uses a lone storage card directly, or shows a dialog listing the cards
 * through SDCardAdapter, which marks one card as recommended by free space. The choice arrives
 * later through onDialogItemClick or onBack. Every outcome is reported to
 * StorageInitListener.onInitFinished, and only a dialog choice whose directory exists or can be
 * created updates CldNaviCtx's app path.
 */
package com.belbetra.cm.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.belbetra.cm.frame.CldNaviCtx;
import com.belbetra.cm.util.control.CldMenuDialog;
import com.belbetra.device.CldPhoneStorage;
import com.belbetra.nv.h.R;

import java.io.File;
import java.util.List;

public class CldStorageInitUtils {

	// 检测存储卡，并检测SDCard情况
	public static boolean checkStorage(final Activity activity,
			final StorageInitListener listener) {
		String appPath = CldNaviCtx.getAppPath();
		if (TextUtils.isEmpty(appPath)) {
			CldPhoneStorage storage = CldPhoneStorage.getInstance();
			final List<String> cards = storage.getStorageCardPaths();
			// An empty card list reports 1 and returns without setting any path.
			if (cards != null && cards.size() == 0) { // 如果没有找到存储卡，直接返回
				if (null != listener) {
					listener.onInitFinished(1);
				}
				return false;
			}
			int index = 0;
			// With one card the path is set at once, yet the method still returns false; only an
			// already-set path returns true.
			if (cards.size() == 1) { // 只有一个sD卡，直接使用
				appPath = CldNaviCtx.getNaviOnePath(cards.get(index));
				CldNaviCtx.setAppPath(appPath);
				if (null != listener) {
					listener.onInitFinished(1);
				}
				return false;
			}
			String[] dataArray = new String[cards.size()];
			for (int i = 0; i < cards.size(); i++) {
				dataArray[i] = cards.get(i);
			}

			// 生成Adapter
			SDCardAdapter adapter = new SDCardAdapter(activity, cards);
			// The dialog is asynchronous: checkStorage returns false right away, and the result
			// comes through the listener.
			CldMenuDialog.createMenuDialog(activity, R.string.guide_choose_SDCard,
					R.string.guide_choose_SDCard_content, adapter, new CldMenuDialog.CldListItemClickListener() {
						@Override
						public void onDialogItemClick(int index) {
							String rootPath = "";
							// Index 0 is treated as internal storage and its root is used as is.
							if (index == 0) {
								rootPath = CldNaviCtx.getNaviOnePath(cards.get(index));
							} else {
								// From KitKat on, the app-specific external files directory is
								// used instead of the card root. Its internal-storage prefix is
								// swapped for the chosen card. Example:
								// "/storage/emulated/0/Android/data/x/files" with card
								// "/storage/ext" becomes "/storage/ext/Android/data/x/files".
								if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
									rootPath = CldNaviCtx.getNaviOnePath(cards.get(index));
								} else {
									try {
										// 取得内部存储的路径
										String oldPath = cards.get(0);
										String path = activity.getExternalFilesDir(null)
												.getAbsolutePath();
										rootPath = CldNaviCtx.getNaviOnePath(path.replace(oldPath,
												cards.get(index)));
									} catch (Exception e) {
										// getExternalFilesDir can return null, or the replace can
										// fail; the card root is then used.
										rootPath = CldNaviCtx.getNaviOnePath(cards.get(index));
									}

								}
							}
							// If the directory is missing and cannot be created, a toast is shown,
							// -1 is reported and the app path is left unset.
							File file = new File(rootPath);
							if (!file.exists()) {
								if (!file.mkdirs()) {
									Toast.makeText(activity, R.string.err_sdcard_not_use,
											Toast.LENGTH_LONG).show();
									if (listener != null) {
										listener.onInitFinished(-1);
									}
									return;
								}
							}

							CldNaviCtx.setAppPath(rootPath);
							if (listener != null) {
								listener.onInitFinished(0);
							}

						}

						@Override
						public void onBack() {
							if (listener != null) {
								listener.onInitFinished(-1);
							}
						}
					}, 1, false, true);
			return false;
		} else {
			if (null != listener) {
				listener.onInitFinished(1);
			}
			return true;
		}

	}

	// 按照SdCard的剩余空间，给出默认的SD卡选择
	private static int defaultChooesSdcard(List<String> cards) {
		// Index 0 is internal storage. num ends as the external card with the most free space;
		// ties keep the lower index. With a single card out_size stays 0, so the method returns 0
		// whenever that card has any free space.
		int num = 1;
		long in_size = CldPhoneStorage.getInstance().getFreeSize(cards.get(0));
		long out_size = 0;
		if (cards.size() == 2) {
			out_size = CldPhoneStorage.getInstance().getFreeSize(cards.get(1));
		} else if (cards.size() != 1) {
			out_size = CldPhoneStorage.getInstance().getFreeSize(cards.get(1));
			for (int i = 2; i < cards.size(); i++) {
				long temp = CldPhoneStorage.getInstance().getFreeSize(cards.get(i));
				if (temp > out_size) {
					out_size = temp;
					num = i;
				}
			}

		}

		// More than 2 GiB free on the best external card recommends it outright; otherwise the
		// side with more free space wins, with ties going to external. Example: internal 10 GB,
		// external 1 GB gives 0; external 3 GB gives num.
		return out_size > 2147483648L ? num : in_size > out_size ? 0 : num;

	}

	/**
	 * Lists card paths with a label and free size; defaultIndex is computed once, when the adapter
	 * is built.
	 */
	static class SDCardAdapter extends BaseAdapter {
		Context context;
		LayoutInflater inflater;

		List<String> cards;
		int defaultIndex;

		public SDCardAdapter(Context c, List<String> cards) {
			context = c;
			this.cards = cards;
			inflater = LayoutInflater.from(context);
			defaultIndex = defaultChooesSdcard(cards);
		}

		@Override
		public int getCount() {
			return cards.size();
		}

		@Override
		public Object getItem(int position) {
			return cards.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder mHolder;
			if (convertView == null) {
				mHolder = new ViewHolder();
				convertView = inflater.inflate(R.layout.alert_dialog_sdcard_item, parent, false);
				mHolder.tvTitle = (TextView) convertView.findViewById(R.id.title);
				mHolder.tvContent = (TextView) convertView.findViewById(R.id.content);
				convertView.setTag(mHolder);
			} else {
				mHolder = (ViewHolder) convertView.getTag();
			}

			String title;
			// Position 0 is labelled internal and the others external. The position number is
			// appended only when there are more than two cards. The recommended card also gets the
			// recommend suffix.
			if (position == 0) {
				title = context.getString(R.string.guide_SD_inner);
			} else {
				title = context.getString(R.string.guide_SD_outter);
				if (cards.size() > 2) {
					title += position;
				}
			}

			if (position == defaultIndex) {
				title += context.getString(R.string.guide_SD_recommend);
			}

			mHolder.tvTitle.setText(title);
			// Shows the trimmed path and its free space, formatted by
			// android.text.format.Formatter.
			mHolder.tvContent.setText(context.getString(R.string.guide_SD_info, cards.get(position)
					.trim(), Formatter.formatFileSize(context,
					CldPhoneStorage.getInstance().getFreeSize(cards.get(position)))));
			return convertView;
		}

		static class ViewHolder {
			public TextView tvTitle;
			public TextView tvContent;
		}
	}

	public interface StorageInitListener {
		// -1 cancelled or failed, 0 card selected, 1 no selection needed
		public abstract void onInitFinished(int result);
	}
}
