/*
 * Drives a two-level offline-map city list, with each group row being a CnvMapInfo from groupList
 * and its children the matching inner list of childList. Data comes in through a constructor or
 * updateListView, which triggers a redraw, and getGroupView/getChildView then build rows from
 * recycled views via holder objects. A group with children gets an expand/collapse toggle; a
 * childless group, like each child, shows a size and a download-status button or label. Download
 * requests go out only through ClickListener.onClick, from the status button or from the list's
 * group and child click handlers.
 */
package com.belbetra.cm.ui.mapmgr.mode;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belbetra.cm.ui.mapmgr.util.CldMapmgrUtil;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.mapmgr.CnvMapInfo;
import com.belbetra.mapmgr.CnvMapMgrJni;
import com.belbetra.nv.h.R;

import java.util.List;

public class CityListAdapter extends BaseExpandableListAdapter {

    private Context context = null;
    private LayoutInflater inflater = null;
    /**
     * Group rows. childList must hold one inner list per entry here, because counts and views
     * index it by group position.
     */
    private List<CnvMapInfo> groupList = null;
    private List<List<CnvMapInfo>> childList = null;
    private ClickListener listener = null;
    private ExpandableListView listView = null;
    
    /**
     * When true, getGroupView hides every section header letter.
     */
    private boolean isSearch = false;
    /**
     * When true, the group divider width is forced back to the scaled 680 for every group.
     */
    private boolean isFilt = false;
    
    /**
     * Receives the map entry whose download was requested from a status button, a childless group
     * click or a child click.
     */
    public interface ClickListener {
        void onClick(CnvMapInfo info);
    };

    /**
     * Only the inflater and context are set here, so both lists stay null and the group and child
     * counts read 0 until updateListView supplies data.
     */
    public CityListAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        this.context = context;
    }

    /**
     * Unlike the one-argument form, this wires the list's group and child click handlers, so
     * listView and listener must be non-null here.
     */
    public CityListAdapter(Context context, List<CnvMapInfo> groupList, List<List<CnvMapInfo>> childList, ClickListener listener,
            ExpandableListView listView) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.groupList = groupList;
        this.childList = childList;
        this.listener = listener;
        this.listView = listView;
        setExpendListItemOnClick();
    }


    /**
     * Replaces both lists and both flags together, then notifyDataSetChanged makes the list
     * re-query counts and rebuild visible rows.
     */
    public void updateListView(Boolean isFilt, Boolean isSeach, List<CnvMapInfo> groupList, List<List<CnvMapInfo>> childList) {
        this.isSearch = isSeach;
        this.groupList = groupList;
        this.childList = childList;
        this.isFilt = isFilt;
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return groupList == null ? 0 : groupList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Only childList is null-checked, so a non-null childList must have an entry at every
        // group position or get throws.
        return childList == null ? 0 : childList.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groupList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return childList.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are just positions, so hasStableIds returning true holds only while positions keep
        // pointing at the same entries.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, final ViewGroup parent) {
        View item;
        ViewGroupHolder holder = null;
        // A fresh row inflates the layout and caches its subviews in a holder kept as the view
        // tag, so recycled rows skip findViewById.
        if (convertView == null) {
            item = newGroupView(parent);
            holder = new ViewGroupHolder(item);
            item.setTag(holder);
        } else {
            item = convertView;
            holder = (ViewGroupHolder) item.getTag();
            // A recycled row still carries the previous row's status text, background, click
            // handler and visible size, so these are cleared before rebinding.
            holder.status.setText("");
            holder.status.setBackgroundResource(0);
            holder.status.setOnClickListener(null);
            holder.size.setVisibility(View.GONE);
        }
        // Groups 0 and 4 get a wider divider (scaled 720) than the rest (scaled 680), but isFilt
        // overrides this back to 680.
        int arrowW = CldModeUtils.getScaleX(680);
        if (groupPosition == 0 || groupPosition == 4) {
            arrowW = CldModeUtils.getScaleX(720);
        } else {
            arrowW = CldModeUtils.getScaleX(680);
        }
        if(isFilt)
        	arrowW = CldModeUtils.getScaleX(680);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.groupdivider.getLayoutParams();
        Resources resources = context.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        int allWidth = dm.widthPixels;
        // Centres the divider: with widthPixels 1080 and an arrowW of 680, (1080 - 680) / 2 = 200
        // is passed to getScaleX and used as both side margins.
        int margin = CldModeUtils.getScaleX((allWidth - arrowW) / 2);
        lp.setMargins(margin, 0, margin, 0);
        lp.width = arrowW;
        holder.groupdivider.setLayoutParams(lp);
        // The divider is sized first and then hidden.
        holder.groupdivider.setVisibility(View.GONE);
        
        final CnvMapInfo info = groupList.get(groupPosition);
        // Only groups 0, 1 and 5 get a section header text, and any other group gets an empty
        // text, which the check below hides.
        if (groupPosition == 0) {
            holder.letter.setText("当前城市");
        } else if (groupPosition == 1) {
            holder.letter.setText("热门城市");
        } else if (groupPosition == 5) {
            holder.letter.setText("全部省市");
        } else {
            holder.letter.setText("");
        }
        if (TextUtils.isEmpty(holder.letter.getText()) || isSearch) {
            holder.letter.setVisibility(View.GONE);
        } else {
            holder.letter.setVisibility(View.VISIBLE);
        }
        // An empty DistName is shown as the waiting-for-location text, so that entry can be listed
        // before its name is known.
        if (TextUtils.isEmpty(info.DistName)) {
            holder.title.setText("正在等待定位...");
        } else {
            holder.title.setText(info.DistName);
        }

        if (childList.get(groupPosition).size() != 0) {// 子列表有数据，group显示展开收器样式，不显示更新，下载管理样式
            if (isExpanded) {
                // 当是展开状态下的处理
                holder.status.setBackgroundResource(R.drawable.offlinemap_expand_up_selector);
            } else {
                // 当是收起状态下的处理
                holder.status.setBackgroundResource(R.drawable.offlinemap_expand_down_selector);
            }
            // The toggle flips the group through the parent list itself, because parent is the
            // ExpandableListView hosting these rows.
            holder.status.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (parent != null) {
                        @SuppressWarnings("resource")
                        ExpandableListView expanview = (ExpandableListView) parent;
                        if (expanview.isGroupExpanded(groupPosition)) {
                            expanview.collapseGroup(groupPosition);
                        } else {
                            expanview.expandGroup(groupPosition);
                        }
                    }
                }
            });

        } else {// 子列表没数据，group显示更新，下载管理样式
            
            // The whole-country entry is formatted from DistSize alone with the kilobyte
            // converter, while other entries add NPakSize and use the byte converter with
            // parentheses.
            if("全国".equals(info.DistName)){
            	holder.size.setText(CldMapmgrUtil.kbEXChangeMBOrGB(info.DistSize));
            }else{
            	holder.size.setText(CldMapmgrUtil
                        .byteToMBOrGBWithParentheses(info.DistSize + info.NPakSize));
            }
            holder.size.setVisibility(View.VISIBLE);
            switch (info.Status) {
                case 1:
                    // For status 1 the native map manager is asked again by DistNo, and only a
                    // result below 1 shows an active download button. Otherwise the pressed image
                    // is shown with no click handler.
                    if (1 > CnvMapMgrJni.getInstance().getMapStatusByNo(
                            info.DistNo)) {
                        // 当是未下载状态
                        holder.status.setBackgroundResource(R.drawable.offlinemap_downbtn_selector);
                        holder.status.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // groupList may have been replaced by updateListView since this
                                // row was bound, so the position is checked against the current
                                // list before it is read.
                                if (groupList.size() > groupPosition) {
                                    listener.onClick(groupList.get(groupPosition));
                                }
                            }
                        });
                    } else {
                        holder.status.setBackgroundResource(R.drawable.offlinemap_down_pressed);
                    }
                    break;
                case 2:// 等待下载
                    holder.status.setText("等待下载");
                    // Text states clear the background so the label shows without the button
                    // image, and any status value not listed leaves the row as reset above.
                    holder.status.setTextColor(context.getResources().getColor(R.color.waiting_status_text_color));
                    holder.status.setBackgroundResource(0);
                    break;
                case 4:// 正在下载
                    holder.status.setText("正在下载");
                    holder.status.setTextColor(context.getResources().getColor(R.color.downloading_status_text_color));
                    holder.status.setBackgroundResource(0);
                    break;
                case 8:// 暂停下载
                    holder.status.setText("暂停下载");
                    holder.status.setTextColor(context.getResources().getColor(R.color.pause_status_text_color));
                    holder.status.setBackgroundResource(0);
                    break;
                case 16:// 下载失败
                    holder.status.setText("下载失败");
                    holder.status.setTextColor(context.getResources().getColor(R.color.pause_status_text_color));
                    holder.status.setBackgroundResource(0);
                    break;
                case 32:
                case 64:
                    holder.status.setText("已下载");
                    holder.status.setTextColor(context.getResources().getColor(R.color.complete_status_text_color));
                    holder.status.setBackgroundResource(0);
                    break;
                case 128:
                case 256:
                    holder.status.setText("有更新");
                    holder.status.setTextColor(context.getResources().getColor(R.color.downloading_status_text_color));
                    holder.status.setBackgroundResource(0);
                    break;
                default:
                    break;
            }
        }
        return item;
    }

    private View newGroupView(ViewGroup parent) {
        return inflater.inflate(R.layout.offlinemap_citylist_group, parent, false);
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView,
            ViewGroup parent) {
        View item;
        ViewChildHolder holder = null;
        if (convertView == null) {
            // Child rows use the same recycle-and-reset scheme as groups, but with no size view to
            // hide.
            item = inflater.inflate(R.layout.offlinemap_citylist_child, parent, false);
            holder = new ViewChildHolder(item);
            item.setTag(holder);
        } else {
            item = convertView;
            holder = (ViewChildHolder) item.getTag();
            holder.status.setText("");
            holder.status.setBackgroundResource(0);
            holder.status.setOnClickListener(null);
        }
        final CnvMapInfo info = childList.get(groupPosition).get(childPosition);
        // The first child of each group always shows the fixed whole-province title instead of its
        // DistName.
        if (childPosition == 0) {
            holder.title.setText("全省地图");
        } else {
            holder.title.setText(info.DistName);
        }
        holder.size.setText(CldMapmgrUtil
                .byteToMBOrGBWithParentheses(info.DistSize + info.NPakSize));
        
        // Both references come from the same getLayoutParams call. The margins set through lp
        // therefore go back with lParams when setLayoutParams runs, centring a scaled 680 divider
        // the same way as the group divider.
        ViewGroup.LayoutParams lParams = holder.childdivider.getLayoutParams();
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.childdivider.getLayoutParams();
        Resources resources = context.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        int allWidth= dm.widthPixels ;
        int dWidth =   CldModeUtils.getScaleX(680);
        int margin = CldModeUtils.getScaleX((allWidth-dWidth)/2);
        lp.setMargins(margin, 0, margin,0);
        lp.width=dWidth;
        lParams.width = CldModeUtils.getScaleX(680);
        holder.childdivider.setLayoutParams(lParams);
        switch (info.Status) {
            case 1:// 右邊显示下载样式
                // Same native status recheck as for groups: below 1 shows the download button,
                // otherwise the pressed image with no handler.
                if (1 > CnvMapMgrJni.getInstance().getMapStatusByNo(
                        info.DistNo)) {
                    // 当是未下载状态
                    holder.status.setBackgroundResource(R.drawable.offlinemap_downbtn_selector);
                    holder.status.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Checks group and child bounds against the current lists, since the
                            // data may have changed between binding and the tap.
                            if (groupList.size() > groupPosition && childList.size() > groupPosition
                                    && childList.get(groupPosition).size() > childPosition) {
                                listener.onClick(childList.get(groupPosition).get(childPosition));
                            }
                        }
                    });
                } else {
                    holder.status.setBackgroundResource(R.drawable.offlinemap_down_pressed);
                }
                break;
            case 2:// 等待下载
                holder.status.setText("等待下载");
                holder.status.setTextColor(context.getResources().getColor(R.color.waiting_status_text_color));
                holder.status.setBackgroundResource(0);
                break;
            case 4:// 正在下载
                holder.status.setText("正在下载");
                holder.status.setTextColor(context.getResources().getColor(R.color.downloading_status_text_color));
                holder.status.setBackgroundResource(0);
                break;
            case 8:// 暂停下载
            case 16:// 下载失败
                // Paused and failed share a colour and background and differ only in the text
                // chosen here.
                if (8 == info.Status) {
                    holder.status.setText("暂停下载");
                } else {
                    holder.status.setText("下载失败");
                }
                holder.status.setTextColor(context.getResources().getColor(R.color.pause_status_text_color));
                holder.status.setBackgroundResource(0);
                break;
            case 32:
            case 64:
                holder.status.setText("已下载");
                holder.status.setTextColor(context.getResources().getColor(R.color.complete_status_text_color));
                holder.status.setBackgroundResource(0);
                break;
            case 128:
            case 256:
                holder.status.setText("有更新");
                holder.status.setTextColor(context.getResources().getColor(R.color.downloading_status_text_color));
                holder.status.setBackgroundResource(0);
                break;
            default:
                break;
        }
        return item;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * @Description 设置展开列表点击事件
     * @return void
     */
    private void setExpendListItemOnClick() {
        // Called only from the five-argument constructor, after listView and listener are set.
        // Without it, clicks reach the listener only through status buttons.
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {

                // A childless group is itself a downloadable entry, so a tap on it goes to the
                // listener, while a group with children only expands. Returning false keeps the
                // list's default expand/collapse handling.
                if (childList.get(groupPosition).size() == 0) {
                    listener.onClick(groupList.get(groupPosition));
                }

                return false;
            }
        });

        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Every child tap notifies the listener, whatever its download status, and
                // returning false leaves default child-click handling in place.
                listener.onClick(childList.get(groupPosition).get(childPosition));
                return false;
            }
        });
    }

    /**
     * Caches the group row's subviews found once at inflation. group_llt and group_item are looked
     * up here but not read by the code above.
     */
    class ViewGroupHolder {
        TextView title = null;
        TextView letter = null;
        TextView size = null;
        TextView status = null;
        TextView groupdivider = null;
        LinearLayout group_llt = null;
        RelativeLayout group_item = null;

        public ViewGroupHolder(View view) {
            title = (TextView) view.findViewById(R.id.group_title);
            letter = (TextView) view.findViewById(R.id.group_letter);
            size = (TextView) view.findViewById(R.id.group_size);
            status = (TextView) view.findViewById(R.id.group_expand);
            groupdivider = (TextView) view.findViewById(R.id.group_divider);
            group_llt = (LinearLayout) view.findViewById(R.id.group);
            group_item = (RelativeLayout) view.findViewById(R.id.group_item);
        }
    }

    /**
     * Caches the child row's title, size, status and divider views for reuse when rows are
     * recycled.
     */
    class ViewChildHolder {
        TextView title = null;
        TextView size = null;
        TextView status = null;
        TextView childdivider=null;


        public ViewChildHolder(View view) {
            title = (TextView) view.findViewById(R.id.child_title);
            size = (TextView) view.findViewById(R.id.child_size);
            status = (TextView) view.findViewById(R.id.child_status);
            childdivider=(TextView) view.findViewById(R.id.child_divider);
        }
    }
}
