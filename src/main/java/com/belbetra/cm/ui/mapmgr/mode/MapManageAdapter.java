/*
 * Supplies an Android list of map download tasks, with one row per task and a trailing row that
 * shows system storage through CldMapmgrUtil. getView fills a recycled row from the task at its
 * position. It compares that task's Status with the first, previous and next tasks to choose
 * section headers and divider width. updateListView swaps in a new list and a flag, then asks the
 * list to redraw. The flag is read only when the trailing storage row is bound.
 */
package com.belbetra.cm.ui.mapmgr.mode;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belbetra.cm.ui.mapmgr.util.CldMapmgrUtil;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.log.CldLog;
import com.belbetra.mapmgr.CnvMapDLTaskInfo;
import com.belbetra.nv.h.R;

import java.util.List;

public class MapManageAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<CnvMapDLTaskInfo> downdloadList;
	private final String TAG = "MapManageAdapter";
	/**
	 * Passed to CldMapmgrUtil.updateSystemMemory when the storage row is bound; the constructor
	 * and the one-argument updateListView both set it to false.
	 */
	private boolean updateSystemSize;

	public MapManageAdapter(Context context,
			List<CnvMapDLTaskInfo> taskInfoList) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.downdloadList = taskInfoList;
		this.updateSystemSize = false;
	}

	@Override
	public int getCount() {
		// A null or empty list yields no rows at all, not even the storage row; otherwise one
		// extra row follows the tasks, so 3 tasks give 4 rows, with the storage row at position 3.
		return (downdloadList == null || downdloadList.size() == 0) ? 0
				: (downdloadList.size() + 1);
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.offlinemap_downloadlist_item, parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			// A recycled row keeps whatever its last binding set, so the header, progress bar, bar
			// drawable and status text are reset here; later code only switches on what the
			// current task needs.
			holder = (ViewHolder) convertView.getTag();
			holder.letter.setVisibility(View.GONE);
			holder.progressBar.setVisibility(View.GONE);
			holder.progressBar.setProgressDrawable(context.getResources()
					.getDrawable(R.drawable.offlinemap_other_progress_background));
			holder.status.setText("");
		}

		// The last position is always the storage row, so the task layout is hidden there.
		if (position == getCount() - 1) {
			holder.layout.setVisibility(View.GONE);
			holder.systemsize.setVisibility(View.VISIBLE);
			CldMapmgrUtil.updateSystemMemory(holder.systemsize, updateSystemSize);

		} else {
			holder.layout.setVisibility(View.VISIBLE);
			holder.systemsize.setVisibility(View.GONE);
			int len_loadList = downdloadList == null ? 0 : downdloadList.size();
			CnvMapDLTaskInfo taskInfo = null;
			// Positions are checked against the list size because getCount reports one more row
			// than there are tasks.
			if (-1 < position && position < len_loadList) {
				taskInfo = downdloadList.get(position);
			}

			if (taskInfo != null) {
				CnvMapDLTaskInfo nextTaskInfo = null;
				int nextPosition = position + 1;
				if (-1 < nextPosition && nextPosition < len_loadList) {
					nextTaskInfo = downdloadList.get(nextPosition);
				}
				// A missing next task, as after the last one, counts as status -1.
				int next = nextTaskInfo == null ? -1 : nextTaskInfo.Status;
				int current = taskInfo == null ? -1 : taskInfo.Status;
				int c_value = current - 16;
				int n_value = next - 16;
				int deviderWidth = CldModeUtils.getScaleX(680);
				// The divider is 680 scaled units when this task and the next fall on the same
				// side of status 16, and 720 when they straddle it; for example, current 4 and
				// next 16 give c_value -12 and n_value 0, so 720.
				if ((c_value >= 0 && n_value >= 0) || (c_value < 0 && n_value < 0)) {
					deviderWidth = CldModeUtils.getScaleX(680);
				} else {
					deviderWidth = CldModeUtils.getScaleX(720);
				}
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.divider
						.getLayoutParams();
				// Centres the divider by taking half of the screen width minus the divider width,
				// then passing that through getScaleX again.
				int margin = CldModeUtils.getScaleX((context.getResources().getDisplayMetrics().widthPixels
						- deviderWidth) / 2);
				layoutParams.setMargins(margin, 0, margin, 0);
				layoutParams.width = deviderWidth;
				holder.divider.setLayoutParams(layoutParams);
				holder.divider.setVisibility(View.GONE);
				// Percentage of DownSize over Size, 0 when Size is 0 so nothing divides by zero;
				// for example, 512 of 1024 gives 50.0, and the next step caps any value at 99.9.
				float pressent = taskInfo.Size != 0 ? taskInfo.DownSize * 100.0f / taskInfo.Size : 0.0f;
				CldLog.p(TAG + "---MapTaskInfo---downsize--" + taskInfo.DownSize + "size--" + taskInfo.Size);
				pressent = (float) (pressent > 99.9 ? 99.9 : pressent);
				// The first row always carries a header, chosen by Status above 8 and not 32, a
				// different threshold from the 16 used for later rows.
				if (position == 0) {
					if (taskInfo.Status > 8 && taskInfo.Status != 32) {
						holder.letter.setText("下载完成");
					} else {
						holder.letter.setText("正在下载");
					}
					holder.letter.setVisibility(View.VISIBLE);
				} else {
					// header shown on the first finished item that follows unfinished ones
					boolean isComplet = (downdloadList.get(0).Status < 16
							|| downdloadList.get(0).Status == 32)
							&& (downdloadList.get(position - 1).Status < 16
									|| downdloadList.get(position - 1).Status == 32)
							&& taskInfo.Status >= 16 && taskInfo.Status != 32;
					if (isComplet) {
						holder.letter.setText("下载完成");
						holder.letter.setVisibility(View.VISIBLE);
					}
				}

				// A DistNo of "-1" formats Size with kbEXChangeMBOrGB, and every other DistNo uses
				// byteToMBOrGBWithParentheses; either result is appended to the district name from
				// getMapInfo.
				if (taskInfo.DistNo.equals("-1")) {
					holder.title.setText(CldMapmgrUtil.getMapInfo(taskInfo.DistNo).DistName
							+ CldMapmgrUtil.kbEXChangeMBOrGB(taskInfo.Size));
				} else {
					holder.title.setText(CldMapmgrUtil.getMapInfo(taskInfo.DistNo).DistName
							+ CldMapmgrUtil.byteToMBOrGBWithParentheses(taskInfo.Size));
				}
				final int state = taskInfo.Status;
				// Statuses 1, 2 and 4 show the progress bar, and only 4 swaps in the downloading
				// drawable; 32 and 64 share one label; an unlisted status leaves a recycled row's
				// status text empty.
				switch (state) {
				case 16:
					holder.status.setText("已下载");
					holder.status.setTextColor(context.getResources().getColor(R.color.complete_status_text_color));
					break;
				case 32:
				case 64:
					holder.status.setText("有更新");
					holder.status.setTextColor(context.getResources().getColor(R.color.downloading_status_text_color));
					break;// 有更新
				case 8:
					holder.status.setText("下载失败");
					holder.status.setTextColor(context.getResources().getColor(R.color.pause_status_text_color));
					break;
				case 2:
					holder.status.setText(CldMapmgrUtil.formatPressent(pressent) + "已暂停");
					holder.status.setTextColor(context.getResources().getColor(R.color.pause_status_text_color));
					// The cast truncates, so 49.9 sets the bar to 49.
					holder.progressBar.setProgress((int) pressent);
					holder.progressBar.setVisibility(View.VISIBLE);
					break;
				case 1:
					holder.status.setText(CldMapmgrUtil.formatPressent(pressent) + "等待下载");
					holder.status.setTextColor(context.getResources().getColor(R.color.waiting_status_text_color));
					holder.progressBar.setProgress((int) pressent);
					holder.progressBar.setVisibility(View.VISIBLE);
					break;
				case 4:
					holder.status.setText(CldMapmgrUtil.formatPressent(pressent) + "正在下载");
					holder.status.setTextColor(context.getResources().getColor(
							R.color.downloading_status_text_color));
					holder.progressBar.setProgress((int) pressent);
					holder.progressBar.setVisibility(View.VISIBLE);
					holder.progressBar.setProgressDrawable(context.getResources().getDrawable(
							R.drawable.offlinemap_downmanage_progress_background));

					break;
				default:
					break;
				}
			}

		}

		return convertView;
	}

	/**
	 * Replaces the list and clears the storage flag; notifyDataSetChanged then makes the list call
	 * getCount and getView again.
	 */
	public void updateListView(List<CnvMapDLTaskInfo> taskInfoList) {
		this.downdloadList = taskInfoList;
		this.updateSystemSize = false;
		this.notifyDataSetChanged();
		
	}

	/**
	 * Works like the one-argument form, but the caller's flag reaches updateSystemMemory the next
	 * time the storage row is bound.
	 */
	public void updateListView(List<CnvMapDLTaskInfo> taskInfoList, boolean updateSystemSize) {
		this.downdloadList = taskInfoList;
		this.updateSystemSize = updateSystemSize;
		this.notifyDataSetChanged();
	}

	/**
	 * Holds a row's child views, looked up once when the row is inflated and kept as its tag, so
	 * recycled rows skip findViewById.
	 */
	class ViewHolder {
		TextView letter;
		TextView title = null;
		TextView size = null;
		TextView status = null;
		TextView systemsize = null;
		TextView divider = null;
		RelativeLayout layout = null;
		ProgressBar progressBar;
		
		public ViewHolder(View view) {
			letter = ((TextView) view.findViewById(R.id.letter));
			title = ((TextView) view.findViewById(R.id.title));
			size = ((TextView) view.findViewById(R.id.size));
			status = ((TextView) view.findViewById(R.id.state));
			systemsize = (TextView) view.findViewById(R.id.systemsize);
			divider = (TextView) view.findViewById(R.id.divider);
			progressBar = (ProgressBar) view.findViewById(R.id.progress);
			layout = (RelativeLayout) view.findViewById(R.id.item);
		}
	}
}
