/*
 * Wraps an Android ExpandableListView in the widget framework. Item configurations read from the
 * storage object decide which layer widgets are built for group rows, child rows, and the optional
 * pull-down header and pull-up footer. The inner HFExpandableDelegateWidget builds those layers
 * and hands each one to the caller-supplied HFExpandableAdapterWidget, which supplies counts and
 * fills in data. The inner HFExpandableListView follows scroll and touch events through a refresh
 * state machine, changes header and footer padding, and reports to OnPullGestureListener
 * callbacks. Optional page-up and page-down buttons scroll by one list height through runnables
 * posted on a shared Handler; their enabled state follows the isLastRow and mFirstVisibleItem
 * fields that onScroll updates.
 */
package cnv.hf.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;

import java.util.ArrayList;

/**
 * 扩展列表控件类
 */
public  class HFExpandableListWidget extends HFBaseWidget
{
	/**
	 * Applied as the divider height of the underlying list view, so it sets the vertical spacing
	 * between rows.
	 */
	private short gapOfItems;						// 列表项目间距大小
	/**
	 * Selects how the delegate picks an item configuration per row: 1 uses the first type-1 item
	 * for every row, 2 maps each group to a type-1 item by index, and 4 lets
	 * mOnLviGetLayerIdListener choose group items; other values build group rows the same way as
	 * 1.
	 */
	private int listStyle;							// 列表风格类型
	
	/**
	 * Group positions listed here have their click consumed in OnListViewGroupClickListener, so
	 * the list neither expands nor collapses them; null masks no group.
	 */
	private int[] maskCollapseGroups = null;		//可屏蔽收缩分组数组
	/**
	 * Maps a displayed group position to a feature-item index; positions at or beyond the array
	 * length keep their own value, and null disables mapping.
	 */
	private int[] groupIndexsMapping = null;		//分组索引转换数组
	/**
	 * Created lazily by getHeaderView, either from the type-3 item's layer or as an empty spacer
	 * when the widget has a positive order.
	 */
	private HFLayerWidget mHeaderView = null;		//下拉头
	private View mFootorView = null;				//上拉尾
	/**
	 * Item configurations in storage order, header and footer types included; lookups such as
	 * getNormalItem and getFeatureItem scan it by type.
	 */
	private ArrayList<HFExpandableListItem> listItems = null;	// 列表项容器
	
	private HFExpandableDelegateWidget mDelegate = null;		// 列表适配代理
	/**
	 * Caller-supplied data source; while it is null the delegate reports zero groups and zero
	 * children, so the list shows only header and footer.
	 */
	private HFExpandableAdapterWidget mAdapter = null;		// 列表适配器
	private HFOnListGroupClickInterface mOnGroupClickListener = null;	// 分组单击事件处理接口
	private HFOnListChildClickInterface mOnChildClickListener = null;	// 子项事件处理接口
	/**
	 * Consulted only when group views are built in list style 4, to choose the item configuration
	 * for each group.
	 */
	private HFOnLviGetLayerIdInterface mOnLviGetLayerIdListener = null;	// 列表项层获取接口
	
	/**
	 * Set by initListMembers when a type-4 (footer) or type-3 (header) item carries extension type
	 * 5, or by the setters; together they gate all pull handling in the inner list view.
	 */
	private boolean mPullUpEnable = false;			// 是否能上拉
	private boolean mPullDownEnable = false;		// 是否能下拉

	/**
	 * First visible flat position last reported by onScroll; when a header was added it occupies
	 * position 0, so the first real row is 1.
	 */
	private int mFirstVisibleItem = 0;
	/**
	 * True once onScroll sees the final adapter position on screen; it disables the page-down
	 * button and stops run_turn_down from scrolling.
	 */
	private boolean isLastRow = false;
	/**
	 * Any message dispatched to this handler cancels both page-turn runnables; the runnables
	 * themselves are queued with postDelayed, which does not go through handleMessage.
	 */
	Handler handler = new Handler() {  
        @Override  
        public void handleMessage(Message msg) {  
            handler.removeCallbacks(run_turn_down);
            handler.removeCallbacks(run_turn_up);
        }  
    };  
	/**
	 * Page-button configuration from storage; when null, the posted runnable in the constructor
	 * creates no buttons.
	 */
	private HFWidgetStorage.HFScrollBarStorage mScrollBarStorage;
	
	/**
	 * Shared by both page buttons and by idle-scroll updates; each setTurnUpButton or
	 * setTurnDownButton call overwrites it, including with null.
	 */
	private HFOnTurnPageListener mOnTurnPageListener;
	
	/**
	 * Scaled height of the type-3 header layer; onScroll compares the header's bottom with this
	 * plus 20 to choose between the pull and release states.
	 */
	private int mHeaderViewHeight;
	/**
	 * Raw order value recorded when a spacer header was created, otherwise 0; header padding
	 * resets and setAdapter offset the header's top padding by it.
	 */
	private int mOrder = 0;
	
	private HFBaseWidget mButtonWidgetTurnUp;
	private HFBaseWidget mButtonWidgetTurnDown;
	
	/**
	 * Builds the list view, loads item configurations, attaches header, footer and delegate, sets
	 * the list's look and click listeners, and defers page-button creation until the view's posted
	 * runnable runs.
	 */
	@SuppressLint("NewApi")
	public HFExpandableListWidget(Context context, Object widgetData)
	{
		super(context, widgetData);
		final ExpandableListView exList = ((ExpandableListView)getObject());
		// A transparent selector so pressed or selected rows show no highlight.
		exList.setSelector(new ColorDrawable(0));
		
		listItems = new ArrayList<HFExpandableListItem>();
		// Item configurations must be loaded before the delegate is created and before the header
		// and footer lookups below, which scan listItems.
		initListMembers(widgetData);
		mDelegate = new HFExpandableDelegateWidget(this);
		
		// Header and footer are attached before setAdapter because the overridden setAdapter reads
		// their paddings; getHeaderView may also enlarge the widget bound at this point.
		if(this.getHeaderView() != null)
			((ExpandableListView)getObject()).addHeaderView(this.getHeaderView());
		
		if(this.getFootorView() != null)
			((ExpandableListView)getObject()).addFooterView(this.getFootorView());

		((ExpandableListView)getObject()).setAdapter(mDelegate);
		((ExpandableListView)getObject()).setCacheColorHint(0);  //透明缓存背景色
		((ExpandableListView)getObject()).setGroupIndicator(null);  //去除dropdown
		((ExpandableListView)getObject()).setFocusable(false);  // 列表本身不获取焦点
		((ExpandableListView)getObject()).setFocusableInTouchMode(false);
		((ExpandableListView)getObject()).setFadingEdgeLength(0);  // 永远不会渐变

		((ExpandableListView)getObject()).setScrollBarStyle(View.SCROLLBARS_OUTSIDE_INSET); //有滚轮

		((ExpandableListView)getObject()).setOnGroupClickListener(new OnListViewGroupClickListener(this));
		((ExpandableListView)getObject()).setOnChildClickListener(new OnListViewChildClickListener(this));

		((ExpandableListView)getObject()).setOverScrollMode(View.OVER_SCROLL_NEVER);
		
		// The cast assumes widgetData is an HFExpandableListStorage, the same cast initListMembers
		// already made.
		mScrollBarStorage = ((HFWidgetStorage.HFExpandableListStorage)widgetData).getScrollBar();
		
		// Posted so it runs once the view has a parent, because the page buttons are added to that
		// parent layer at absolute positions taken from their bounds.
		getObject().post(new Runnable() {
			
			@Override
			public void run() {
				if(mScrollBarStorage != null){
					mButtonWidgetTurnUp = new HFButtonWidget(getObject().getContext(), mScrollBarStorage.getPageUpButton());
					mButtonWidgetTurnDown = new HFButtonWidget(getObject().getContext(), mScrollBarStorage.getPageDownButton());
					
					ViewGroup viewGroup = (ViewGroup)getObject().getParent();
					// Buttons are placed only when the parent is an HFLayerWidget; otherwise they
					// are still created and get click handlers but are not added to any layout.
					if(viewGroup != null && viewGroup instanceof HFLayerWidget){
						HFLayerWidget layerWidget = (HFLayerWidget)viewGroup;
						
						HFWidgetBound bound = mButtonWidgetTurnUp.getBound();
						layerWidget.addView(mButtonWidgetTurnUp.getObject(), new AbsoluteLayout.LayoutParams(bound.getWidth(), bound.getHeight(), bound.getLeft(), bound.getTop()));
						
						bound = mButtonWidgetTurnDown.getBound();
						layerWidget.addView(mButtonWidgetTurnDown.getObject(), new AbsoluteLayout.LayoutParams(bound.getWidth(), bound.getHeight(), bound.getLeft(), bound.getTop()));
					}
					
					// Passing mOnTurnPageListener keeps whatever listener was set before this
					// runnable ran, since both setters overwrite it.
					setTurnUpButton(mButtonWidgetTurnUp, mOnTurnPageListener);
					setTurnDownButton(mButtonWidgetTurnDown, mOnTurnPageListener);
				}
				
				// The list starts at its top, so page-up is disabled, which also reports
				// scrolledToTop; page-down follows isLastRow as set by any onScroll so far.
				setTurnUpButtonEnable(false);
				setTurnDownButtonEnable(!isLastRow);
			}
		});
		
	}
	
	@Override
	protected void setHolder(Context context, Object widgetData)
	{
		// Supplies the inner HFExpandableListView as the wrapped view, which is why getObject is
		// cast to both ExpandableListView and HFExpandableListView throughout.
		setObject(new HFExpandableListView(context));
	}
	
	/**
	 * 初始化列表成员数据
	 * @param widgetData 列表配置数据
	 */
	private void initListMembers(Object widgetData)
	{
		HFWidgetStorage.HFExpandableListStorage data = (HFWidgetStorage.HFExpandableListStorage)widgetData;
		if(data != null)
		{
			setListStyle(data.getListStyle());
			setGapOfItems((short)data.getGapOfItems());
			// Every storage item becomes an HFExpandableListItem, header and footer types
			// included, while the pull flags are set from the type and extension type of each.
			for( int index = 0;index < data.getNumOfListItems(); index++)
			{
				addItem(new HFExpandableListItem(getObject().getContext(), data.getItem(index)));
				// 类型3为下拉头，类型4为上拉尾，扩展类型5表示可拉动
				if(data.getItem(index).getListItemType() == 3 && data.getItem(index).getListItemTypeExt() == 5){
					mPullDownEnable = true;
				}
				if(data.getItem(index).getListItemType() == 4 && data.getItem(index).getListItemTypeExt() == 5){
					mPullUpEnable = true;
				}
			}
		}
	}
	
	/**
	 * Builds the header once and caches it. The first type-3 item's group layer becomes the
	 * header, hidden by a negative top padding equal to its bound height; the scan stops at that
	 * item even if no layer could be built. When no header results and the widget has a positive
	 * order, a spacer is used instead. With neither, null is returned and the scan repeats on the
	 * next call.
	 */
	public View getHeaderView(){
		if(mHeaderView == null){
			for( int index = 0; index <this.getNumOfListItems(); index++)
			{
				HFExpandableListItem item = this.getItem(index);
				if(item.getListItemType() == 3){
					HFModeWidget modeWidget =(HFModeWidget)(this.getObject().getContext());
					if(modeWidget != null){
						HFLayerWidget mHFLayerWidget=modeWidget.createLayerWidgets(modeWidget.getModeLoader(),item.getGroupLayerWidget());
						
						mHeaderView = mHFLayerWidget;
						mHeaderView.setPadding(mHeaderView.getPaddingLeft(), -mHeaderView.getBound().getHeight(),
								mHeaderView.getPaddingRight(),mHeaderView.getPaddingBottom());
						mOrder = 0;
						// Stored in scaled form for comparisons with live view positions, while
						// the padding above uses the bound height as is.
						mHeaderViewHeight = HFModesManager.getScaleXY(false, mHFLayerWidget.getBound().getHeight());
					}
					break;
				}
			}
			HFWidgetBound listBound = this.getBound();
			// A positive order with no type-3 header creates an empty spacer header of the scaled
			// order height and shifts the widget bound up and taller by that amount; e.g. scaled
			// order 40 turns top 100, height 500 into top 60, height 540.
			if(this.getOrder() > 0 && listBound != null){
				int order = HFModesManager.getScaleXY(false, this.getOrder());
				
				if(mHeaderView == null){
					mHeaderView = new HFLayerWidget(this.getObject().getContext());

					AbsListView.LayoutParams lParams = (AbsListView.LayoutParams) mHeaderView.getLayoutParams();
					if (lParams == null){
						lParams = new AbsListView.LayoutParams(listBound.getWidth(), order);
					} else {
						lParams.width = listBound.getWidth();
						lParams.height = order;
					}
					mHeaderView.setLayoutParams(lParams);
					listBound.setTop(listBound.getTop()-order);
					
					listBound.setHeight(listBound.getHeight()+order);
					this.setBound(listBound);
					// Recorded so resetHeaderPadding and setAdapter can add it back to the
					// header's hidden top padding.
					mOrder = this.getOrder();
				}
			}
		}
		return mHeaderView;
	} 
	
	/**
	 * Lazily builds the footer from the first type-4 item's group layer; without a type-4 item it
	 * returns null and rescans on every call.
	 */
	public View getFootorView(){
		if(mFootorView == null){
			for( int index = 0; index <this.getNumOfListItems(); index++)
			{
				HFExpandableListItem item = this.getItem(index);
				if(item.getListItemType() == 4){
					HFModeWidget modeWidget =(HFModeWidget)(this.getObject().getContext());
					if(modeWidget != null)
						mFootorView=modeWidget.createLayerWidgets(modeWidget.getModeLoader(),item.getGroupLayerWidget());
					
					break;
				}
			}
		}
		return mFootorView;
	} 
	
	/**
	 * 获得列表间隙大小值
	 * @return 列表间隙大小
	 */
	public short getGapOfItems()
	{
		return gapOfItems;
	}

	/**
	 * 设置列表间隙大小值
	 * @param gapOfItems 列表间隙大小
	 */
	public void setGapOfItems(short gapOfItems)
	{
		// The value is applied at once as the list's divider height, so changing it later also
		// changes the spacing on screen.
		this.gapOfItems = gapOfItems;
		ExpandableListView lv = (ExpandableListView)this.getObject();
		if(lv != null)
			lv.setDividerHeight(this.gapOfItems);
	}

	/**
	 * 获得列表项风格
	 * @return 列表项风格
	 */
	public int getListStyle()
	{
		return listStyle;
	}

	/**
	 * 设置列表项风格
	 * @param listStyle 列表项风格
	 */
	public void setListStyle(int listStyle)
	{
		this.listStyle = listStyle;
	}

	/**
	 * 返回列表项数目
	 * @return 列表项目数量
	 */
	protected int getNumOfListItems()
	{
		return listItems.size();
	}

	/**
	 * 返回特征项数目
	 * @return 特征项数目
	 */
	protected int getNumOfFeatureItems()
	{
		// Counts type-1 items only, so header and footer items are excluded; the delegate uses
		// this as the style-2 group count fallback.
		int count = 0;
		for( int index = 0; index < this.getNumOfListItems(); index++)
		{
			HFExpandableListItem item = this.getItem(index);
			if(item.getListItemType() == 1)
				count++;
		}
		return count;
	}
	
	/**
	 * 添加一个列表项配置
	 * @param item 列表项配置数据
	 */
	public void addItem(HFExpandableListItem item)
	{
		listItems.add(item);
	}

	/**
	 * Creates an item with null storage, so it keeps the default type 1 and zero layer ids,
	 * appends it, and returns it for the caller to configure.
	 */
	public HFExpandableListItem addItem()
	{
		HFExpandableListItem item = new HFExpandableListItem(this.getObject().getContext(), null);
		this.addItem(item);
		return item;
	}

	/**
	 * 获得列表项配置对象
	 * @param nIndex 配置项索引
	 * @return 列表项配置对象
	 */
	public HFExpandableListItem getItem(int nIndex)
	{
		return listItems.get(nIndex);
	}
	
	/**
	 * 获得正常显示样式列表项配置对象
	 * @return 列表项配置对象
	 */
	protected HFExpandableListItem getNormalItem()
	{
		// Returns the first type-1 item, or null when the list holds none.
		for( int index = 0; index < this.getNumOfListItems(); index++)
		{
			HFExpandableListItem item = this.getItem(index);
			if(item.getListItemType() == 1)
			{
				return item;
			}
		}
		return null;
	}

	/**
	 * 获得特征项配置对象
	 * @param nIndex 配置项索引
	 * @return 列表项配置对象
	 */
	protected HFExpandableListItem getFeatureItem(int nIndex)
	{
		// Returns the nIndex-th type-1 item counting from zero and skipping other types; e.g.
		// types [3,1,1,4] with nIndex 1 returns the third entry. A negative or too large index
		// returns null.
		int count = 0;
		for( int index = 0; index < this.getNumOfListItems(); index++)
		{
			HFExpandableListItem item = this.getItem(index);
			if(item.getListItemType() == 1 && count == nIndex)
			{
				return item;
			}
			if(item.getListItemType() == 1)
				count++;
		}
		return null;
	}
	
	/**
	 * 获得列表适配器
	 * @return 列表适配器
	 */
	public HFExpandableAdapterWidget getAdapter()
	{
		return mAdapter;
	}

	/**
	 * 设置列表适配器
	 * @param adapter 列表适配器
	 */
	public void setAdapter(HFExpandableAdapterWidget adapter)
	{
		mAdapter = adapter;
	}

	/**
	 * 获得分组单击事件处理接口
	 * @return 分组单击事件处理接口
	 */
	public HFOnListGroupClickInterface getOnGroupClickListener()
	{
		return mOnGroupClickListener;
	}

	/**
	 * 设置分组单击事件处理接口
	 * @param listen 分组单击事件处理接口
	 */
	public void setOnGroupClickListener(HFOnListGroupClickInterface listen)
	{
		mOnGroupClickListener = listen;
	}

	/**
	 * 获得子项事件处理接口
	 * @return 子项事件处理接口
	 */
	public HFOnListChildClickInterface getOnChildClickListener()
	{
		return mOnChildClickListener;
	}

	/**
	 * 设置子项事件处理接口
	 * @param listen 子项事件处理接口
	 */
	public void setOnChildClickListener(HFOnListChildClickInterface listen)
	{
		mOnChildClickListener = listen;
	}

	/** 
	 * 通知数据变更 
	 */
	public void notifyDataChanged()
	{
		// Makes the list query mAdapter again for counts and row data, then schedules a redraw of
		// the wrapped view.
		if(mDelegate != null)
			mDelegate.notifyDataSetChanged();
	
		getObject().postInvalidate();
	}

	/**
	 * 扩展指定分组
	 * @param groupPos 分组索引值, -1 为全部扩展
	 * @return true表示成功, false表示失败
	 */
	public boolean expandGroup(int groupPos)
	{
		ExpandableListView lv = (ExpandableListView)this.getObject();
		if(lv != null )
		{
			// -1 handles every group the delegate reports; each is collapsed before being
			// expanded, so groups already open also go through a fresh expansion, and true is
			// returned whatever happened.
			if(groupPos == -1)
			{
				for(int index = 0; index < mDelegate.getGroupCount(); index++)
				{
					lv.collapseGroup(index);
					lv.expandGroup(index);
				}
				return true;
			}
			else
				return lv.expandGroup(groupPos);
		}
		return false;
	}
	
	/**
	 * 收缩指定分组
	 * @param groupPos 分组索引值, -1 为全部收缩
	 * @return true表示成功, false表示失败
	 */
	public boolean collapseGroup(int groupPos)
	{
		ExpandableListView lv = (ExpandableListView)this.getObject();
		if(lv != null )
		{
			// -1 collapses every group the delegate reports and returns true regardless of how
			// many groups changed.
			if(groupPos == -1)
			{
				for(int index = 0; index < mDelegate.getGroupCount(); index++)
					lv.collapseGroup(index);
				return true;
			}
			else
				return lv.collapseGroup(groupPos);
		}
		return false;
	}

	/**
	 * 返回屏蔽收缩分组数组
	 * @return 屏蔽收缩分组数组
	 */
	public int[] getMaskCollapseGroups()
	{
		return maskCollapseGroups;
	}
	
	/**
	 * 设置屏蔽收缩分组数组
	 * @param groups 屏蔽收缩分组数组
	 */
	public void setMaskCollapseGroups(int[] groups)
	{
		maskCollapseGroups = groups;
	}

	/**
	 * 设置索引转换数组
	 * @param groups 索引转换数组
	 */
	public void setGroupIndexsMapping(int[] groups)
	{
		groupIndexsMapping = groups;
	}

	/**
	 * 获取索引转换数组
	 * @return 索引转换数组
	 */
	public int[] getGroupIndexsMapping()
	{
		return groupIndexsMapping;
	}
	
	/**
	 * 是否分组已经扩展
	 * @param groupPosition 分组索引
	 * @return true 已经扩展, 否则未扩展
	 */
	public boolean isGroupExpanded(int groupPosition)
	{
		ExpandableListView lv = (ExpandableListView)this.getObject();
		if(lv != null )
			return lv.isGroupExpanded(groupPosition);
		return false;
	}

	/**
	 * 得到当前显示的指定索引的View组件 
	 * @param index 指定组件索引
	 * @return 当前显示的指定索引的View组件
	 */
	public View getChildAt(int index)
	{
		ExpandableListView lv = (ExpandableListView)this.getObject();
		if(lv != null )
			return lv.getChildAt(index);
		else
			return null;
	}
	
	/**
	 * 得到当前显示的子View组件个数 
	 * @return 当前显示的子View组件个数
	 */
	public int getChildCount()
	{
		ExpandableListView lv = (ExpandableListView)this.getObject();
		if(lv != null )
			return lv.getChildCount();
		else
			return 0;
	}
	
	/**
	 * 得到当前显示的指定分组索引的View组件 
	 * @param groupPosition 指定组件组索引
	 * @return 当前显示的指定组件的View组件
	 */
	public View getGroup(int groupPosition)
	{
		// Converts the group position to a flat list position and returns the on-screen row only
		// when it lies between the first and last visible positions; e.g. flat position 7 with
		// first visible 5 gives child index 2. Off-screen groups give null.
		ExpandableListView lv = (ExpandableListView)this.getObject();
		View child = null;
		if(lv != null )
		{
			long pos = ExpandableListView.getPackedPositionForGroup(groupPosition);
			if(pos != -1)
			{
				int firstVisiblePosition = lv.getFirstVisiblePosition(); //获得第一个可视的位置  
		        int lastVisiblePosition = lv.getLastVisiblePosition();  //获得最后一个可视的位置  
		        int flatPosition = lv.getFlatListPosition(pos);  
		        if(flatPosition != -1 && flatPosition >= firstVisiblePosition && flatPosition <= lastVisiblePosition){
		        	 int index = flatPosition - firstVisiblePosition;  
		        	 child = lv.getChildAt(index);  
		        }
			}
		}
		return child;
	}
	/**
	 * 得到当前显示的指定索引的View组件 
	 * @param groupPosition 指定组件组索引
	 * @param childPosition 指定组件子索引
	 * @return 当前显示的指定组件的View组件
	 */
	public View getChild(int groupPosition, int childPosition)
	{
		// Same lookup as getGroup but for a child; a position with no flat index or outside the
		// visible range gives null.
		ExpandableListView lv = (ExpandableListView)this.getObject();
		View child = null;
		if(lv != null )
		{
	        long pos = ExpandableListView.getPackedPositionForChild(groupPosition, childPosition);  
	        if(pos != -1){
	            int firstVisiblePosition = lv.getFirstVisiblePosition(); //获得第一个可视的位置  
	            int lastVisiblePosition = lv.getLastVisiblePosition();  //获得最后一个可视的位置  
	            int flatPosition = lv.getFlatListPosition(pos);  
	            if(flatPosition != -1 && flatPosition >= firstVisiblePosition && flatPosition <= lastVisiblePosition){
		            int index = flatPosition - firstVisiblePosition;  
		            child = lv.getChildAt(index);  
	            }
	        }
		}
		return child;
	}
	
	/**
	 * 返回高度为包含内容
	 */
	public void wrapHeightContent()
	{
		// Keeps the width and position from the widget bound but switches the height to
		// WRAP_CONTENT; the cast expects the parent to use AbsoluteLayout parameters.
		View view = getObject();
		HFWidgetBound bound = getBound();
		
		if (view == null || bound == null){
			return;
		}

		AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams) view.getLayoutParams();
		if (params == null){
			params = new AbsoluteLayout.LayoutParams(bound.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT,
					bound.getLeft(), bound.getTop());
		} else {
			params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		}
		view.setLayoutParams(params);
	}
	
    /** 
     * 取得列表项层获取侦听器
     * @return 列表项层获取侦听器
     */
    public HFOnLviGetLayerIdInterface getOnLviGetLayerIdListener() 
    {
		return mOnLviGetLayerIdListener;
	}

	/** 
	 * 设置列表项层获取侦听器
	 * @param listener 列表项层获取侦听器
	 */
	public void setOnLviGetLayerIdListener(HFOnLviGetLayerIdInterface listener) 
	{
		this.mOnLviGetLayerIdListener = listener;
	}
	/** 
	 * 模式方位变更通知
	 * @param layer 改变方位后的层部件
	 */
	protected int changeOrientation(HFLayerWidget layer) 
	{
		// Walks the rows currently on screen, and for each row whose name matches the layer
		// ignoring case, copies the new bound, forwards the orientation change, and reapplies the
		// background from the item chosen by list style. Style 2 uses the row's view id as the
		// feature index, which matches the mapped group index the delegate set with setId. Returns
		// 0 on every path.
		ExpandableListView listView = (ExpandableListView)this.getObject();
		int i = 0;
		
		if(listView != null){
			while(i < listView.getChildCount()){
				HFLayerWidget listItem =  (HFLayerWidget)listView.getChildAt(i);
				if(listItem.getName().equalsIgnoreCase(layer.getName())){
					listItem.getBound().setWidth(layer.getBound().getWidth());
					listItem.getBound().setHeight(layer.getBound().getHeight());
					listItem.getBound().setLeft(layer.getBound().getLeft());
					listItem.getBound().setTop(layer.getBound().getTop());
					listItem.changeOrientation(layer);
					if(this.getListStyle() == 2){
						HFExpandableListItem item = this.getFeatureItem(listItem.getId());
						if(item != null)
							listItem.setBackgroundDrawable(item.getBackGroundListDrawable());
					}
					else if(this.getListStyle() == 1){
						HFExpandableListItem item = this.getNormalItem();
						if(item != null)
							listItem.setBackgroundDrawable(item.getBackGroundListDrawable());
					}
				}
				i++;
			}
			return 0;
		}
		return 0;
	}
	
	/**
	 * Applies the new storage to the base widget, rebuilds listItems from it, then updates visible
	 * rows for each given layer; cached header and footer views and the pull flags keep their
	 * earlier values. Returns 0 on every path.
	 */
	protected int changeOrientation(HFWidgetStorage.HFBaseStorage widgetData, ArrayList<HFLayerWidget> listLayers) 
	{
		super.changeOrientation(widgetData);
		int i = 0;
	    HFWidgetStorage.HFExpandableListStorage pData = (HFWidgetStorage.HFExpandableListStorage)widgetData;
	    if(pData != null)
	    {
	    	// Cleared first so the new orientation's items replace the old ones rather than being
	    	// appended after them.
	    	listItems.clear();
	    	for( int index = 0;index < pData.getNumOfListItems(); index++)
				this.addItem(new HFExpandableListItem(getObject().getContext(), pData.getItem(index)));
	    }
		if(listLayers != null && listLayers.size() > 0){
			while(i < listLayers.size()){
				HFLayerWidget listItem =  listLayers.get(i);
				changeOrientation(listItem);
				i++;
			}
			return 0;
		}
		return 0;
	}
	
	
	public boolean isPullUpEnable() {
		return mPullUpEnable;
	}

	public void setPullUpEnable(boolean mPullUpEnable) {
		this.mPullUpEnable = mPullUpEnable;
	}

	public boolean isPullDownEnable() {
		return mPullDownEnable;
	}

	public void setPullDownEnable(boolean mPullDownEnable) {
		this.mPullDownEnable = mPullDownEnable;
	}

	public OnPullGestureListener getOnHeaderPullDownListener() {
		return mOnHeaderPullDownListener;
	}

	public void setOnHeaderPullDownListener(
			OnPullGestureListener mOnHeaderPullDownListener) {
		this.mOnHeaderPullDownListener = mOnHeaderPullDownListener;
	}

	public OnPullGestureListener getOnFootorPullUpListener() {
		return mOnFootorPullUpListener;
	}

	public void setOnFootorPullUpListener(
			OnPullGestureListener mOnFootorPullUpListener) {
		this.mOnFootorPullUpListener = mOnFootorPullUpListener;
	}

	/**
	 * The listener receives long presses decoded by HFExpandableListView.onItemLongClick into
	 * group and child indexes.
	 */
	public void setOnItemLongClick(HFOnItemLongClickListener itemLongClickListener) {
		mOnItemLongClickListener = itemLongClickListener;
	}

	/**
	 * Call after a pull-down refresh finishes to leave the refreshing state and scroll the header
	 * back out of view.
	 */
	public void onHeaderRefreshComplete(){
		HFExpandableListView lv = (HFExpandableListView)getObject();
		lv.onHeaderRefreshComplete();
	}
	
	/**
	 * Call after a load-more finishes to restore the footer's original padding and clear the
	 * refresh state.
	 */
	public void onFooterRefreshComplete(){
		HFExpandableListView lv = (HFExpandableListView)getObject();
		lv.onFooterRefreshComplete();
	}

	/**
	 * Pull callbacks driven by the inner list view's scroll and touch handling; each call site
	 * skips a null listener.
	 */
	private OnPullGestureListener mOnHeaderPullDownListener;
	private OnPullGestureListener mOnFootorPullUpListener;
	private HFOnItemLongClickListener mOnItemLongClickListener;
	
	/**
	 * Adds pull-to-refresh and load-more behaviour to ExpandableListView. It registers itself as
	 * its own scroll and long-click listener and forwards scroll events to any listener set
	 * through setOnScrollListener. During a drag mRefreshState moves from NONE to PULL or RELEASE
	 * for the header, or to LOAD_MORE_PULL or LOAD_MORE_RELEASE for the footer; lifting the finger
	 * in a release state enters REFRESHING or LOAD_MORE_REFRESHING, which the complete methods
	 * clear.
	 */
	protected class HFExpandableListView extends ExpandableListView implements AbsListView.OnScrollListener, AdapterView.OnItemLongClickListener {

		private int mHeaderOriginalTopPadding = -200;
		/**
		 * Footer paddings captured in setAdapter; resetFooterPadding restores them after a pull-up
		 * has stretched the footer.
		 */
		private int mFooterOriginalBottomPadding;
		private int mFooterOriginalTopPadding;

		private static final int REFRESH_STATE_NONE = 0;  //无状态
		private static final int REFRESH_STATE_PULL = 2;  //下拉中，未达到刷新位置
		private static final int REFRESH_STATE_RELEASE = 3;  //下拉达到刷新位置，松开刷新
		private static final int REFRESH_STATE_REFRESHING = 4; //下拉刷新中
		private static final int REFRESH_STATE_LOAD_MORE_PULL = 5;  //上拉中
		private static final int REFRESH_STATE_LOAD_MORE_RELEASE = 6;  //上拉可松开加载
		private static final int REFRESH_STATE_LOAD_MORE_REFRESHING = 7;  //上拉加载中
		
		private int mRefreshState = REFRESH_STATE_NONE;
		/**
		 * Y of the current gesture's down event, or -1 between gestures; applyPadding compares it
		 * with the move position to tell an upward pull from a downward one.
		 */
		private float mDownMotionY = -1;
		/**
		 * Distance from the footer's bottom to the list bottom when the touch began, or -1 when
		 * the footer was not the last visible row; pull-up progress is measured against it, with
		 * -1 or the full list height treated as 0.
		 */
		private int mDistanceFooter2Bottom = 0;
		/**
		 * Set once a pull-up passes the threshold with the footer as the last visible row, so
		 * onBegin fires once per crossing and onFinish once when the pull drops back or a load
		 * starts.
		 */
		private boolean mIsBegined = false;
		
		private int mCurrentScrollState;
		private int mLastScrollState;
		/**
		 * Set when a fling reaches position 0 so later fling frames keep selecting position 1
		 * while pull-down is enabled; every touch event clears it.
		 */
		private boolean mHeaderBounce;
		/**
		 * Y of the first historical sample of a pull, 0 when unset; header and footer stretch are
		 * computed from the distance to it.
		 */
		private int mLastMotionY;

		public HFExpandableListView(Context context) {
			super(context);
			// Registers through super so this view stays its own scroll listener, while the
			// override below keeps an outside listener separately.
			super.setOnScrollListener(this);
			super.setOnItemLongClickListener(this);
		}

		public HFExpandableListView(Context context, AttributeSet attrs) {
			super(context, attrs);
			super.setOnScrollListener(this);
			super.setOnItemLongClickListener(this);
		}
		
		public HFExpandableListView(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
			super.setOnScrollListener(this);
			super.setOnItemLongClickListener(this);
		}
		
		private AbsListView.OnScrollListener mScrollListener = null;
		@Override
		public void setOnScrollListener(AbsListView.OnScrollListener listen) {
			mScrollListener = listen;
		}
		
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// The previous state is kept next to the current one; onScroll reads
			// mCurrentScrollState to tell touch drags from flings.
			mLastScrollState = mCurrentScrollState; 
			mCurrentScrollState = scrollState;
			
			if (mScrollListener != null){
				mScrollListener.onScrollStateChanged(view, scrollState);
			}
			
			// On idle, page-down follows isLastRow, and page-up is disabled when the top row sits
			// at or below the list top at position 0, or at position 0 or 1 when a pull-down
			// header occupies position 0. Example: pull-down enabled, first visible 1, top 0
			// disables page-up and reports scrolledToTop.
			if(scrollState == SCROLL_STATE_IDLE){
				setTurnDownButtonEnable(!isLastRow);
				
				View v = view.getChildAt(0);
				int top = (v == null) ? 0 : v.getTop();
				if (((mPullDownEnable && (mFirstVisibleItem == 1 || mFirstVisibleItem == 0)) || (!mPullDownEnable && mFirstVisibleItem == 0)) && top >= 0){
					setTurnUpButtonEnable(false);
				}else{
					setTurnUpButtonEnable(true);
				}
				
				// Reports the first visible flat position, counting the header row when present,
				// each time scrolling stops.
				if(mOnTurnPageListener != null){
					mOnTurnPageListener.scrolledToItem(mFirstVisibleItem);
				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			
			if(totalItemCount == 0){
    			isLastRow = true;
    		}
    		// The last row is reached when the visible range ends at the final position; e.g.
    		// first 12, visible 8, total 20 gives true, total 21 gives false.
    		if(firstVisibleItem + visibleItemCount == totalItemCount){
    			isLastRow = true;
    		}else{
    			isLastRow = false;
    		}
    		mFirstVisibleItem = firstVisibleItem;

			// Pull handling runs only during a touch drag while neither a refresh nor a load is in
			// progress; flings at the top instead snap to position 1 below.
			if (mPullDownEnable || mPullUpEnable){
				if (mCurrentScrollState == SCROLL_STATE_TOUCH_SCROLL 
						&& mRefreshState != REFRESH_STATE_REFRESHING && mRefreshState != REFRESH_STATE_LOAD_MORE_REFRESHING){
					// With position 0 on screen, the header's bottom decides the state: at or
					// beyond mHeaderViewHeight+20 it enters RELEASE and calls onBegin, below that
					// it enters PULL and calls onFinish. The state checks make each transition
					// fire once, while onTouchScroll gets the header bottom on every scroll frame;
					// e.g. height 120 with bottom 145 gives RELEASE, bottom 130 gives PULL.
					if (firstVisibleItem == 0 && mPullDownEnable){
						if (getHeaderView() != null && (getHeaderView().getBottom() >= (mHeaderViewHeight+20))
								&& mRefreshState != REFRESH_STATE_RELEASE){
							mRefreshState = REFRESH_STATE_RELEASE;
							
							if(HFExpandableListWidget.this.mOnHeaderPullDownListener != null)
								HFExpandableListWidget.this.mOnHeaderPullDownListener.onBegin(getHeaderView());
						}else if (getHeaderView() != null && (getHeaderView().getBottom() < (mHeaderViewHeight+20))
								&& mRefreshState != REFRESH_STATE_PULL){
							mRefreshState = REFRESH_STATE_PULL;
							
							if(HFExpandableListWidget.this.mOnHeaderPullDownListener != null)
								HFExpandableListWidget.this.mOnHeaderPullDownListener.onFinish(getHeaderView());
						}
						if(HFExpandableListWidget.this.mOnHeaderPullDownListener != null)
							HFExpandableListWidget.this.mOnHeaderPullDownListener.onTouchScroll(getHeaderView(), getHeaderView().getBottom());
					}else{
						if(HFExpandableListWidget.this.mPullUpEnable && mCurrentScrollState == SCROLL_STATE_TOUCH_SCROLL 
								&& mRefreshState != REFRESH_STATE_REFRESHING && mRefreshState != REFRESH_STATE_LOAD_MORE_REFRESHING){
							// bottomDistance is the list height minus the footer's content bottom,
							// its top plus measured height minus top and bottom padding; e.g. list
							// 800, footer top 600, measured 100, no padding gives 100.
							int top = 0;
							int bottomDistance = 0;
							if(getFootorView() != null){
								top = getFootorView().getTop();
								bottomDistance = getMeasuredHeight() - (getFootorView().getTop()+getFootorView().getMeasuredHeight() - getFootorView().getPaddingBottom() - getFootorView().getPaddingTop());
							}
							// The drag counts as a load-more pull only if the footer is laid out
							// with a non-zero top, has a non-zero bottom padding, and its top lies
							// more than 20 above the list bottom.
							if(top != 0 && getFootorView().getPaddingBottom() != 0 && top + 20 < getMeasuredHeight()){
								if (mRefreshState != REFRESH_STATE_LOAD_MORE_RELEASE){
									mRefreshState = REFRESH_STATE_LOAD_MORE_RELEASE;
								}
								// -1 (footer not last at touch-down) and a distance equal to the
								// full list height both mean there is no baseline, so progress is
								// measured from 0.
								if(mDistanceFooter2Bottom < 0 || mDistanceFooter2Bottom == getMeasuredHeight()){
									mDistanceFooter2Bottom = 0;
								}
								// Progress of more than 50 past the baseline starts the pull-up
								// once, and only if the last visible row has the footer's id; e.g.
								// baseline 10 and bottomDistance 70 gives 60, which starts it.
								if(bottomDistance - mDistanceFooter2Bottom > 50){	
									if(!mIsBegined){
										//判断滚动到底部(最后一个可见的Item就是Footer)
										HFLayerWidget lastVisibleView = (HFLayerWidget)getChildAt(visibleItemCount - 1);
										if(lastVisibleView.getId() == getFootorView().getId()){
											mIsBegined = true;
											if(HFExpandableListWidget.this.mOnFootorPullUpListener != null){
												HFExpandableListWidget.this.mOnFootorPullUpListener.onBegin(getFootorView());
											}
										}else{
											mIsBegined = false;
										}
									}
								}else if(bottomDistance - mDistanceFooter2Bottom <= 50){
									if(mIsBegined){
										mDistanceFooter2Bottom = 0;
										mIsBegined = false;
										if(HFExpandableListWidget.this.mOnFootorPullUpListener != null){
											HFExpandableListWidget.this.mOnFootorPullUpListener.onFinish(getFootorView());
										}
									}
								}
								
								if(HFExpandableListWidget.this.mOnFootorPullUpListener != null){
									HFExpandableListWidget.this.mOnFootorPullUpListener.onTouchScroll(getFootorView(), bottomDistance);
								}
							}
						}
					}
				}else if (mCurrentScrollState == SCROLL_STATE_FLING && firstVisibleItem == 0 && mRefreshState != REFRESH_STATE_REFRESHING){
					if(HFExpandableListWidget.this.mPullDownEnable){
						setSelection(1);
					}
					mHeaderBounce = true;
				}else if (mHeaderBounce && mCurrentScrollState == SCROLL_STATE_FLING){
					if(HFExpandableListWidget.this.mPullDownEnable){
						setSelection(1);
					}
				}
			}
			
			
			if(mScrollListener != null){
				mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}
		}

		@Override
		protected void onAttachedToWindow() {
			super.onAttachedToWindow();
		}

		/**
		 * The widget constructor calls this with the delegate. After binding, a pull-down list
		 * records the header's top padding minus mOrder and selects position 1 so the header
		 * starts scrolled away; a pull-up list records the footer paddings that resetFooterPadding
		 * later restores.
		 */
		@Override
		public void setAdapter(ListAdapter adapter) {
			super.setAdapter(adapter);
			if (mPullDownEnable && getHeaderView() != null) {
				mHeaderOriginalTopPadding = getHeaderView().getPaddingTop() - HFExpandableListWidget.this.mOrder;
				setSelection(1);
			}
			if (mPullUpEnable && getFootorView() != null) {
				mFooterViewHeight = getFootorView().getMeasuredHeight(); 
				
				mFooterOriginalBottomPadding = getFootorView().getPaddingBottom();
				mFooterOriginalTopPadding = getFootorView().getPaddingTop();
			}
		}

		private int mFooterViewHeight;
		
		@Override
		public boolean onTouchEvent(MotionEvent ev) {
			
			int y = (int) ev.getY();
            mHeaderBounce = false;
			if (mPullDownEnable || mPullUpEnable){
				switch (ev.getAction()) {
				// 滑动过程中
				case MotionEvent.ACTION_MOVE:
					applyPadding(ev);
					break;
				case MotionEvent.ACTION_DOWN:
					mDownMotionY = ev.getY();
					// 保存底部View下边缘距离列表底部的距离值
					if (getFootorView() != null) {
						// The last visible row index is the last minus the first visible position;
						// when that row exists and is not the footer, -1 records that there is no
						// pull-up baseline.
						View view = getChildAt(getLastVisiblePosition() - getFirstVisiblePosition());
						if (view != null && view != getFootorView()) {
							mDistanceFooter2Bottom = -1;
						} else {
							mDistanceFooter2Bottom = getMeasuredHeight() - getFootorView().getBottom();
						}
					}
					break;
				case MotionEvent.ACTION_UP:
					
					if (!isVerticalScrollBarEnabled()) {
						setVerticalScrollBarEnabled(true);
					}
					
					int top = 0;
					int bottomDistance = 0;
					if(getFootorView() != null){
						top = getFootorView().getTop();
						bottomDistance = getMeasuredHeight() - (getFootorView().getTop()+getFootorView().getMeasuredHeight() - getFootorView().getPaddingBottom() - getFootorView().getPaddingTop());
					}
					
					// At the top, a release in RELEASE state starts a refresh: the state is set to
					// REFRESHING before the padding reset, so the header stays fully shown, and
					// then onRefresh is called. Otherwise, if the header is short of its full
					// height or at or above the list top, it is hidden again and position 1
					// selected.
					if (getFirstVisiblePosition() == 0 && mRefreshState != REFRESH_STATE_REFRESHING){
						// 松手时刮动位置已经到达指定位置,并且不是刷新状态
						if ((getHeaderView() != null
								&& (getHeaderView().getBottom() >= mHeaderViewHeight || getHeaderView().getTop() >= 0))
								&& mRefreshState == REFRESH_STATE_RELEASE) {
							mRefreshState = REFRESH_STATE_REFRESHING;
							onPrepareForRefresh();

							if(HFExpandableListWidget.this.mOnHeaderPullDownListener != null){
								HFExpandableListWidget.this.mOnHeaderPullDownListener.onRefresh(getHeaderView());
							}
						} else if (getHeaderView() != null
								&& (getHeaderView().getBottom() < mHeaderViewHeight || getHeaderView().getTop() <= 0)) {
							// 松手时刮动位置<=headerview的高度，不刷新
							resetHeader();
							if(HFExpandableListWidget.this.mPullDownEnable){
								setSelection(1);
							}
						}
					}else if(HFExpandableListWidget.this.mPullUpEnable && top != 0 && top + 20 < getMeasuredHeight() && mRefreshState != REFRESH_STATE_LOAD_MORE_REFRESHING){
						// 拖动达到了上拉值，执行加载，否则此次拖动结束
						if(mDistanceFooter2Bottom < 0 || mDistanceFooter2Bottom == getMeasuredHeight()){
							mDistanceFooter2Bottom = 0;
						}
						
						if(bottomDistance - mDistanceFooter2Bottom > 50 && mRefreshState == REFRESH_STATE_LOAD_MORE_RELEASE && mIsBegined){
							mRefreshState = REFRESH_STATE_LOAD_MORE_REFRESHING;
							onPrepareForLoadMore();
							
							if(HFExpandableListWidget.this.mOnFootorPullUpListener != null){
								mIsBegined = false;
								HFExpandableListWidget.this.mOnFootorPullUpListener.onFinish(getFootorView());
								HFExpandableListWidget.this.mOnFootorPullUpListener.onRefresh(getFootorView());
							}
						}else{
							resetHeaderPadding();
							resetFooterPadding();
						}
					} else {
						resetFooterPadding();
					}
					// Gesture bookkeeping is cleared on every release so the next drag starts with
					// no first sample, no down position and no baseline.
					mLastMotionY = 0;
					mDownMotionY = -1;
					mDistanceFooter2Bottom = 0;
					break;
				default:
					break;
				}
			}
			
			return super.onTouchEvent(ev);
		}

		/**
		 * The caller sets REFRESHING before this runs, so resetHeaderPadding gives the header zero
		 * top padding and keeps it visible during the refresh.
		 */
		private void onPrepareForRefresh() {
			resetHeaderPadding();
			resetFooterPadding();
			mRefreshState = REFRESH_STATE_REFRESHING;
		}

		/**
		 * The footer returns to its original padding while loading, and the state stays
		 * LOAD_MORE_REFRESHING because the padding resets keep both refreshing states.
		 */
		private void onPrepareForLoadMore() {
			resetHeaderPadding();
			resetFooterPadding();
			mRefreshState = REFRESH_STATE_LOAD_MORE_REFRESHING;
		}

		/**
		 * Always returns to NONE, unlike resetHeaderPadding, so the following padding reset hides
		 * the header instead of keeping it shown.
		 */
		private void resetHeader() {
			if (mRefreshState != REFRESH_STATE_NONE) {
				mRefreshState = REFRESH_STATE_NONE;
			}
			resetHeaderPadding();
		}

		private void resetFooter() {
			if (mRefreshState != REFRESH_STATE_NONE) {
				mRefreshState = REFRESH_STATE_NONE;
			}
			resetFooterPadding();
		}

		/**
		 * Ends a refresh and, if the header is still partly on screen, redraws rows and selects
		 * position 1 to scroll past it; a header already scrolled off is left as it is.
		 */
		public void onHeaderRefreshComplete() {
			resetHeader();
			
			// 隐藏HeaddView时不自动回到HeaddView
			if (getHeaderView().getBottom() > 0){
				invalidateViews();
				setSelection(1);
			}
		}
		
		public void onFooterRefreshComplete() {
			resetFooter();
		}

		/**
		 * While REFRESHING the header gets zero top padding so it stays fully visible; otherwise
		 * it is pushed up by its bound height minus mOrder, e.g. height 120 and order 0 gives
		 * padding -120. Pull and release states are then cleared to NONE, while both refreshing
		 * states are kept.
		 */
		private void resetHeaderPadding() {
			if (getHeaderView() != null) {
				// 刷新中保持下拉头显示
				if (mRefreshState == REFRESH_STATE_REFRESHING){
					getHeaderView().setPadding(getHeaderView().getPaddingLeft(), 
							0, getHeaderView().getPaddingRight(),getHeaderView().getPaddingBottom());
				}else{
					getHeaderView().setPadding(getHeaderView().getPaddingLeft(), 
							-HFExpandableListWidget.this.mHeaderView.getBound().getHeight()+HFExpandableListWidget.this.mOrder, getHeaderView().getPaddingRight(),getHeaderView().getPaddingBottom());
				}
				// 处于刷新状态时不复原
				if (mRefreshState != REFRESH_STATE_NONE && mRefreshState != REFRESH_STATE_REFRESHING && mRefreshState != REFRESH_STATE_LOAD_MORE_REFRESHING) {
					mRefreshState = REFRESH_STATE_NONE;
				}
			}
		}

		/**
		 * Restores the footer paddings captured in setAdapter and clears pull and release states
		 * just as resetHeaderPadding does.
		 */
		private void resetFooterPadding() {
			if (getFootorView() != null) {
				// 恢复上拉尾原始内边距
				getFootorView().setPadding(getFootorView().getPaddingLeft(), mFooterOriginalTopPadding,
						getFootorView().getPaddingRight(), mFooterOriginalBottomPadding);
				// 处于刷新状态时不复原
				if (mRefreshState != REFRESH_STATE_NONE && mRefreshState != REFRESH_STATE_REFRESHING && mRefreshState != REFRESH_STATE_LOAD_MORE_REFRESHING) {
					mRefreshState = REFRESH_STATE_NONE;
				}
			}
		}
		
		/**
		 * Uses the newest batched Y sample of a move event. In a header pull state the first
		 * sample becomes mLastMotionY and later samples stretch the header, or the footer when the
		 * direction reverses at the footer; LOAD_MORE_RELEASE works the other way round. In NONE
		 * the move direction decides whether a pull-up starts or the header padding grows.
		 */
		private void applyPadding(MotionEvent ev) {
			int count = ev.getHistorySize();
			// Move events without batched history samples change nothing.
			if (count > 0) {
				int y = (int) ev.getHistoricalY(count - 1);
				
				if ((mRefreshState == REFRESH_STATE_RELEASE || mRefreshState == REFRESH_STATE_PULL) && mPullDownEnable){
					if(mLastMotionY == 0){
						mLastMotionY = y;
					}else{
						View view = getChildAt(getLastVisiblePosition() - getFirstVisiblePosition());
						// An upward move (y below the first sample) with the footer as the last
						// visible row turns a header pull into a footer pull.
						if (mLastMotionY > y && mPullUpEnable && view != null && view == getFootorView()) {
							// 上拉翻页
							mRefreshState = REFRESH_STATE_LOAD_MORE_PULL;
							applyFooterPadding(y);
						} else {
							applyHeaderPadding(y);
						}
					}
				}else if (mRefreshState == REFRESH_STATE_LOAD_MORE_RELEASE && mPullUpEnable){
					if(mLastMotionY == 0){
						mLastMotionY = y;
					}else{
						View view = getChildAt(0);
						
						// A downward move with the header as the first visible row turns a footer
						// pull back into a header pull.
						if (mLastMotionY < y && mPullDownEnable && view != null && view == getHeaderView()) {
							mRefreshState = REFRESH_STATE_PULL;
							applyHeaderPadding(y);
						} else {
							applyFooterPadding(y);
						}
					}
				}else if(mRefreshState == REFRESH_STATE_NONE){
					if (mDownMotionY == -1){
						mDownMotionY = ev.getY();
					}
					
					int top = 0;
					int bottomDistance = 0;
					if(getFootorView() != null){
						top = getFootorView().getTop();
						bottomDistance = getMeasuredHeight() - (getFootorView().getTop()+getFootorView().getMeasuredHeight() - getFootorView().getPaddingBottom() - getFootorView().getPaddingTop());
					}
					// With the finger above its down position, a pull-up starts once the footer
					// has a non-zero top and bottomDistance is 0 or larger than its bottom
					// padding; the baseline is taken here if it is still 0. With the finger below
					// it, the header's top padding grows by 5 per move event.
					if (mDownMotionY > ev.getY() && getFootorView() != null && mPullUpEnable) {
						if(mDistanceFooter2Bottom == 0){
							mDistanceFooter2Bottom = getMeasuredHeight() - getFootorView().getBottom();
						}
						if(top != 0 && (bottomDistance == 0 || getFootorView().getPaddingBottom() < bottomDistance)){
							mRefreshState = REFRESH_STATE_LOAD_MORE_RELEASE;
						}
					} else if (mDownMotionY < ev.getY() && getHeaderView() != null && mPullDownEnable) {
						getHeaderView().setPadding(getHeaderView().getPaddingLeft(), getHeaderView().getPaddingTop()+5, getHeaderView().getPaddingRight(),getHeaderView().getPaddingBottom());
					}
				}
			}
		}
		
		/**
		 * Sets the header's top padding to a third of the drag distance; e.g. a 90-pixel pull from
		 * mLastMotionY gives padding 30, while an upward drag gives a negative padding.
		 */
		private void applyHeaderPadding(int y) {
			// 设置HeaderView的上内边距
			if (getHeaderView() != null) {
				getHeaderView().setPadding(getHeaderView().getPaddingLeft(), (y-mLastMotionY)/3, getHeaderView().getPaddingRight(),getHeaderView().getPaddingBottom());
			}
		}

		/**
		 * Sets the footer's bottom padding to half the upward drag while keeping its original top
		 * padding; e.g. dragging up 80 gives padding 40.
		 */
		private void applyFooterPadding(int y) {
			if (getFootorView() != null) {
				// 上拉过程中更改下内边距
				getFootorView().setPadding(getFootorView().getPaddingLeft(), mFooterOriginalTopPadding,
						getFootorView().getPaddingRight(), (mLastMotionY-y)/2);
			}
		}
		
		@Override
		protected int computeVerticalScrollOffset() {
			final int offset = super.computeVerticalScrollOffset();
			return offset;
		}

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			if(view instanceof HFLayerWidget){
				HFLayerWidget layerWidget = (HFLayerWidget)view;
				int groupPosition = ExpandableListView.getPackedPositionGroup(layerWidget.getTagEx()); 
				int childPostion = ExpandableListView.getPackedPositionChild(layerWidget.getTagEx());   
				
				if(HFExpandableListWidget.this.mOnItemLongClickListener != null){
					HFExpandableListWidget.this.mOnItemLongClickListener.onItemLongClick(view,childPostion == -1 ,groupPosition, childPostion);
				}
			} 
			return true;
		}
	}

	/**
	 * isGroup is true when the pressed row is a group row, in which case childPostion is -1.
	 */
	public interface HFOnItemLongClickListener{
		abstract void onItemLongClick(View view, boolean isGroup, int groupPostion, int childPostion);
	}
	
	/**
	 * onBegin and onFinish bracket crossing the pull threshold, onTouchScroll reports progress
	 * (the header's bottom or the footer's bottomDistance), and onRefresh fires when a release
	 * starts a refresh or a load.
	 */
	public  interface OnPullGestureListener {
	    abstract void onTouchScroll(View view, int y);

	    abstract void onBegin(View view);

	    abstract void onRefresh(View view);

	    abstract void onFlingStop(View view);

	    abstract void onFinish(View view);
	}
	
	/**
	 * Notifies the group listener, then returns true, consuming the click so the group does not
	 * toggle, when the adapter reports no children or the group is in the mask list; returning
	 * false lets ExpandableListView expand or collapse it.
	 */
	public class OnListViewGroupClickListener implements ExpandableListView.OnGroupClickListener{
		private HFExpandableListWidget mListWidget = null;
		
		public OnListViewGroupClickListener(HFExpandableListWidget parent)
		{
			mListWidget = parent;
		}
		
		@Override
		public boolean onGroupClick(ExpandableListView parent, View v,
				int groupPosition, long id) {
			if(mListWidget != null){
				HFOnListGroupClickInterface listener = mListWidget.getOnGroupClickListener();
				if(listener != null){
					listener.OnClick(mListWidget, (HFLayerWidget)v, groupPosition);
				}
				HFExpandableAdapterWidget adapter = mListWidget.getAdapter();
				if(adapter != null)
				{
					int childcount = adapter.getChildCount(groupPosition);
					if(childcount <= 0)
						return true;
				}
				int[] maskCollapseGroups = mListWidget.getMaskCollapseGroups();
				if(maskCollapseGroups != null)
				{
					for(int i=0;i < maskCollapseGroups.length; i++)
					{
						if(maskCollapseGroups[i] == groupPosition)
							return true;
					}
				}
			}
			
			return false;
		}
		
	}

	/**
	 * Forwards child clicks to the widget's listener and returns false, leaving the list's default
	 * child-click handling in place.
	 */
	public class OnListViewChildClickListener implements ExpandableListView.OnChildClickListener{
		private HFExpandableListWidget mListWidget = null;
		
		public OnListViewChildClickListener(HFExpandableListWidget parent)
		{
			mListWidget = parent;
		}
		
		@Override
		public boolean onChildClick(ExpandableListView parent, View v,
				int groupPosition, int childPosition, long id) {
			if(mListWidget != null){
				HFOnListChildClickInterface listener = mListWidget.getOnChildClickListener();
				if(listener != null){
					listener.OnClick(mListWidget, (HFLayerWidget)v, groupPosition, childPosition);
				}
			}
			
			return false;
		}
		
	}

	/**
	 * 分组单击事件处理接口
	 */
	public interface HFOnListGroupClickInterface
	{
		void OnClick(HFBaseWidget listView, HFLayerWidget view, int groupPosition);
	}

	/**
	 * 列表项层获取接口
	 */
	public interface HFOnLviGetLayerIdInterface
	{
		HFExpandableListItem OnLviGetLayerId(int groupPosition, ArrayList<HFExpandableListItem> listItems);
	}

	/**
	 * 子项单击事件处理接口
	 */
	public interface HFOnListChildClickInterface
	{
		void OnClick(HFBaseWidget listView, HFLayerWidget view, int groupPosition, int childPosition);
	}

	/**
	 * Attached to Button children inside row layers. It climbs from the clicked button to the row
	 * directly under the list, decodes the row's packed position tag, calls the child or group
	 * listener, and refreshes the list only when a listener ran.
	 */
	protected class HFOnClickListener implements View.OnClickListener{
		private HFExpandableListWidget mListWidget = null;
		
		public HFOnClickListener(HFExpandableListWidget parent)
		{
			mListWidget = parent;
		}
		
		@Override
		public void onClick(View v) {
			if(mListWidget != null){
				View view = getParent(v);
				if(view != null&&view instanceof HFLayerWidget){
					HFLayerWidget listItem =  (HFLayerWidget)view;
					long pos = listItem.getTagEx();
					int type = ExpandableListView.getPackedPositionType(pos);
					int groupPos = 0;
					int childPos = 0;
					
					if(type == ExpandableListView.PACKED_POSITION_TYPE_CHILD){
						groupPos = ExpandableListView.getPackedPositionGroup(pos);   
						childPos = ExpandableListView.getPackedPositionChild(pos);   
						
						HFOnListChildClickInterface listener = mListWidget.getOnChildClickListener();
						if(listener != null){
							listener.OnClick(mListWidget, listItem, groupPos, childPos);
							mListWidget.notifyDataChanged();
						}
					}
					else if(type == ExpandableListView.PACKED_POSITION_TYPE_GROUP){
						groupPos = ExpandableListView.getPackedPositionGroup(pos);   
							
						HFOnListGroupClickInterface listener = mListWidget.getOnGroupClickListener();
						if(listener != null){
							listener.OnClick(mListWidget, listItem, groupPos);
							mListWidget.notifyDataChanged();
						}
					}
				}
			}
		}
		
		/**
		 * Returns the ancestor whose parent is the list view, which is the row; e.g. for a button
		 * inside a layer inside a row it returns the row, and for a view directly in the list it
		 * returns that view. Null when v is not inside the list.
		 */
		protected View getParent(View v)
		{
			View temp = v;
			View p = (View)v.getParent();
			while(p != null){
				if(p.equals(mListWidget.getObject())){
					return temp;
				}else{
					temp = p;
				}
				p = (View)p.getParent();
			}
			return null;
		}
	}

	/**
	 * 列表项配置类
	 */
	public  class HFExpandableListItem extends HFButtonWidget
	{
		/**
		 * 变量定义
		 */
		private int listItemType;				// 列表项目类型
		private int listItemTypeExt;			// 列表项目扩展类型

		private int groupLayerWidget;		// 分组列表布局
		private int childLayerWidget;		// 子项层列表布局
		
		/**
		 * 构造方法，实例化列表项配置对象
		 * @param context 上下文对象
		 * @param widgetData 控件资源对象
		 */
		public HFExpandableListItem(Context context, Object widgetData)
		{
			super(context, widgetData);
			// Type 1 is the default when widgetData is null; storage values override it below.
			this.setListItemType(1);
			this.initListItemMembers(widgetData);
		}

		/**
		 * 初始化列表项配置成员
		 * @param widgetData 控件资源对象
		 */
		private void initListItemMembers(Object widgetData)
		{
			HFWidgetStorage.HFExpandableListItemStorage data = (HFWidgetStorage.HFExpandableListItemStorage)widgetData;
			if(data != null)
			{
				this.setListItemType(data.getListItemType());
				this.setListItemTypeExt(data.getListItemTypeExt());
				// The group layer id builds group rows and also the pull header and footer; the
				// child layer id builds child rows only.
				this.setGroupLayerWidget(data.getGrouplayerId());
				this.setChildLayerWidget(data.getChildLayerId());
			}
		}

		public int getListItemType() {
			return listItemType;
		}

		public void setListItemType(int listItemType) {
			this.listItemType = listItemType;
		}
		
		public int getListItemTypeExt() {
			return listItemTypeExt;
		}

		public void setListItemTypeExt(int listItemTypeExt) {
			this.listItemTypeExt = listItemTypeExt;
		}

		public int getGroupLayerWidget() {
			return groupLayerWidget;
		}

		public void setGroupLayerWidget(int id) {
			this.groupLayerWidget = id;
		}
		
		public int getChildLayerWidget() {
			return childLayerWidget;
		}

		public void setChildLayerWidget(int id) {
			this.childLayerWidget = id;
		}
	}

	/**
	 * 列表代理类
	 */
	public class HFExpandableDelegateWidget extends BaseExpandableListAdapter 
	{
		private HFExpandableListWidget mListView = null;
		private HFOnClickListener mItemClickListener = null;

		/**
		 * 构造方法，实例化列表代理
		 */
		public HFExpandableDelegateWidget(HFExpandableListWidget listView)
		{
			mListView = listView;
			mItemClickListener = new HFOnClickListener(mListView);
		}
		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return null;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return 0;
		}
		
		/**
		 * Gives direct Button children the shared click listener and blocks descendant focus so
		 * the row itself still receives list clicks and long clicks; buttons nested deeper are not
		 * scanned.
		 */
		protected void setDescendantFocusability(HFLayerWidget lvitem)
		{
			if(lvitem == null)
				return;
			for(int index = 0; index < lvitem.getChildCount(); index++)
			{
			    View view = lvitem.getChildAt(index);
			    if(view instanceof Button){
			        Button button = (Button) view;
			        button.setOnClickListener(mItemClickListener);    	
			    }
			}
			lvitem.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			// Style 1 uses the normal item with id 0, other styles the feature item at the mapped
			// group index. A new layer is built only when convertView is null, so a recycled view
			// keeps the layer of the group that first built it.
			int groupPos = groupPosition;
			int[] groups = mListView.getGroupIndexsMapping();
			if(groups != null)
			{
				if((groupPosition < groups.length))
					groupPos = groups[groupPosition];
			}
			HFExpandableListItem listItem = null;

			if(mListView.getListStyle() == 1)
			{
				listItem = mListView.getNormalItem();
				groupPos = 0;
			}
			else
			{
				listItem = mListView.getFeatureItem(groupPos);
			}
			if(convertView == null && listItem != null)
			{
				convertView = createLayerByListItem(listItem, false);
				if (convertView != null)
				{
					convertView.setId(groupPos);
				    setDescendantFocusability((HFLayerWidget)convertView);
				}
			}
			if(convertView != null)
			{
				// The packed position is stored on every bind, new or recycled, so the click and
				// long-click handlers can recover group and child indexes.
				long pos = ExpandableListView.getPackedPositionForChild(groupPosition, childPosition);
				((HFLayerWidget)convertView).setTagEx(pos);
				HFExpandableAdapterWidget adapter = mListView.getAdapter();
				if(adapter != null)
				{
					adapter.getChildData(groupPosition, childPosition, convertView);
				}
			}
			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			int count = 0;
		    if(mListView.getListStyle() == 2)
			{
		    	HFExpandableAdapterWidget adapter = mListView.getAdapter();
		    	if(adapter != null)
		    	{
		    		count = adapter.getChildCount(groupPosition);
		    	}
			}
		    else
		    {
		    	HFExpandableAdapterWidget adapter = mListView.getAdapter();
		    	if(adapter != null)
		    	{
		    		count = adapter.getChildCount(groupPosition);
		    	}
		    }
			return count;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return null;
		}

		@Override
		public int getGroupCount() {
			// Zero without an adapter; in style 2 a negative adapter count falls back to the
			// number of type-1 items, e.g. -1 with three type-1 items gives 3 groups.
			int count = 0;
			HFExpandableAdapterWidget adapter = mListView.getAdapter();
			if(adapter != null)
			{
				count = adapter.getGroupCount();
			}
			if(mListView.getListStyle() == 2)
			{
				if(count < 0)
				{
					count = mListView.getNumOfFeatureItems();
				}
			}
			return count;
		}

		@Override
		public long getGroupId(int groupPosition) {
			return 0;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			int groupPos = groupPosition;
			if(mListView.getListStyle() == 2)
			{
				int[] groups = mListView.getGroupIndexsMapping();
				if(groups != null)
				{
					if((groupPosition < groups.length))
						groupPos = groups[groupPosition];
				}
				// In style 2 a recycled view is reused only when its id equals the mapped group
				// index, since different groups can use different layers; otherwise a new layer is
				// built.
				if((convertView == null) ||  ((convertView != null) && (convertView.getId() != groupPos)))
				{
					HFExpandableListItem listItem = mListView.getFeatureItem(groupPos);
					if(listItem != null)
					{
					    convertView = createLayerByListItem(listItem, true);
					    if (convertView != null)
					    {
					    	convertView.setId(groupPos);
						    setDescendantFocusability((HFLayerWidget)convertView);
					    }
					}
				}
			}
			else if(mListView.getListStyle() == 4)
			{
				// Style 4 defaults to the first type-1 item and lets the layer-id listener replace
				// it using the unmapped group position; a new layer is built on every call,
				// whatever convertView holds.
				HFExpandableListItem listItem = mListView.getFeatureItem(0);
				HFOnLviGetLayerIdInterface listener= HFExpandableListWidget.this.getOnLviGetLayerIdListener();
				if(listener != null)
				{
					listItem = listener.OnLviGetLayerId(groupPosition, mListView.listItems);
				}
				if(listItem != null){
				    convertView = createLayerByListItem(listItem, true);
				    setDescendantFocusability((HFLayerWidget)convertView);
				}
			}
			else
			{
				// Other styles build the normal item's layer once and reuse any recycled view as
				// it is.
				if(convertView == null)
				{
					HFExpandableListItem listItem = mListView.getNormalItem();
					if(listItem != null)
					{
				        convertView = createLayerByListItem(listItem, true);
					    if (convertView != null)
					    {
					    	convertView.setId(groupPos);
						    setDescendantFocusability((HFLayerWidget)convertView);
					    }
					}
				}
			}
			if(convertView != null)
			{
				long pos = ExpandableListView.getPackedPositionForGroup(groupPosition);
				((HFLayerWidget)convertView).setTagEx(pos);
				HFExpandableAdapterWidget adapter = mListView.getAdapter();
				if(adapter != null)
				{
					if(!"".equals(((HFLayerWidget)convertView).getName()))
					{
						adapter.getGroupData(groupPosition, convertView);
					}
				}
			}
			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
		
		/**
		 * 创建层部件
		 * @param id 层部件标识 
		 * @return 层部件
		 */
		protected HFLayerWidget createLayerById(int id)
		{
			HFLayerWidget layer = null;
			if(mListView != null && id > -1)
			{
				View view = mListView.getObject();
				if(view != null)
				{
					HFModeWidget modeWidget =(HFModeWidget)(view.getContext());
					if(modeWidget != null)
					{
						layer = modeWidget.createLayerWidgets(id);
					}
				}
			}
			return layer;
		}
		
		/**
		 * 创建层部件
		 * @param listItem 层部件项对象 
		 * @param isGroupHeader 是否为分组头
		 * @return 层部件
		 */
		protected HFLayerWidget createLayerByListItem(HFExpandableListItem listItem, boolean isGroupHeader)
		{
			// Group rows use the group layer id and also get the item's background for the layer's
			// default color plus a minimum height equal to the layer's bound height; child rows
			// use the child layer id with no further setup.
			if(listItem == null)
				return null;
			int layerid  = listItem.getGroupLayerWidget();
			if(!isGroupHeader){
				layerid  = listItem.getChildLayerWidget();
			}
			HFLayerWidget layerWidget = createLayerById(layerid);
		    if(isGroupHeader && layerWidget != null){
		    	Drawable drawable = listItem.getBackGroundListDrawable(layerWidget.getDefaultColor());
		    	if (drawable != null)
		    	{
		    		layerWidget.setBackgroundDrawable(drawable);
		    	}
		    	if(layerWidget.getBound() != null){
			    	layerWidget.setMinimumHeight(layerWidget.getBound().getHeight());
		    	}
		    }
			return layerWidget;
		}
		
	}

	/**
	 * 列表项适配器
	 */
	public interface HFExpandableAdapterWidget
	{
		/**
		 * 返回分组数量总数
		 * @return 分组数量总数
		 */
		int getGroupCount();
	
		/**
		 * 获取组件列表
		 * @param groupPosition 分组索引
		 * @param layerWidget 层部件
		 * @return 层部件
		 */
		View getGroupData(int groupPosition, View layerWidget); 
		
		/**
		 * 返回某分组下子项列表的项目数量
		 * @param groupPosition 分组索引
		 * @return 项目数量
		 */
		int getChildCount(int groupPosition); 
		
		/**
		 * 获取组子项数据列表
		 * @param groupPosition 分组索引
		 * @param childPosition 子项索引
		 * @param layerWidget 层部件
		 * @return 子列表项数据
		 */
		View getChildData(int groupPosition, int childPosition, View layerWidget); 
	}

	//用于实现上下滚动按钮翻页
	Runnable run_turn_up = new Runnable() {  
	    // Scrolls up by one list height over 50 ms when the first row sticks out above the top, or
	    // lies within 10 of it while not at position 0; e.g. a 600-high list whose first row top
	    // is -40 scrolls by -600.
	    @Override  
	    public void run() {  
	    	HFExpandableListView listView = (HFExpandableListView)getObject();
	    	int len = listView.getChildCount();
	    	if (len <= 0) {
	    		setTurnDownButtonEnable(false);
	    		setTurnUpButtonEnable(false);
			}
	    	
	    	View v = listView.getChildAt(0);
	    	int top = (v == null) ? 0 : v.getTop();
	    	if (top<0 || (Math.abs(top) <= 10 && mFirstVisibleItem > 0)) {
	    		int height = listView.getBottom() - listView.getTop();
	    		listView.smoothScrollBy(-height, 50);
			}
	    }  
	};
	
	Runnable run_turn_down = new Runnable() {  
	    // Scrolls down by one list height over 50 ms unless isLastRow is set; the resulting scroll
	    // events then update isLastRow and, once idle, the button states.
	    @Override  
	    public void run() {  
	    	HFExpandableListView listView = (HFExpandableListView)getObject();
	    	int len = listView.getChildCount();
	    	if (len <= 0) {
	    		setTurnDownButtonEnable(false);
	    		setTurnUpButtonEnable(false);
			}
	    	int height = listView.getBottom() - listView.getTop();
	    	if(!isLastRow){
	    		listView.smoothScrollBy(height, 50);
	    	}
	    }  
	};  
	
	/**
	 * Cancels any pending page turn first so rapid clicks leave at most one runnable queued.
	 */
	private void turnUp(){
		stopTurnUpDown();
		handler.postDelayed(run_turn_up, 0);
	}
	
	private void turnDown(){
		stopTurnUpDown();
    	handler.postDelayed(run_turn_down, 0);
	}
	  
	/**
	 * One listener class serves both buttons; isTurnUp picks the direction.
	 */
	private class TurnUpDownClickListerner implements View.OnClickListener{

		private boolean isTurnUp;
		
		public TurnUpDownClickListerner(boolean isTurnUp)
		{
			this.isTurnUp = isTurnUp;
		}
		@Override
		public void onClick(View v) {
			if (isTurnUp) {
				turnUp();
			}else{
				turnDown();
			}
		}
	}
	  
	public void setTurnUpButton(HFBaseWidget buttonWidget){
		setTurnUpButton(buttonWidget, null);
	}
	
	/**
	 * Also replaces the page listener, so the one-argument overload clears any listener set
	 * earlier.
	 */
	public void setTurnUpButton(HFBaseWidget buttonWidget, HFOnTurnPageListener listener){
		mButtonWidgetTurnUp = buttonWidget;
		if(mButtonWidgetTurnUp != null){
			mButtonWidgetTurnUp.getObject().setOnClickListener(new TurnUpDownClickListerner(true));
		}
		
		mOnTurnPageListener = listener;
	}
	
	public void setTurnDownButton(HFBaseWidget buttonWidget){
		setTurnDownButton(buttonWidget, null);
	}
	
	public void setTurnDownButton(HFBaseWidget buttonWidget, HFOnTurnPageListener listener){
		mButtonWidgetTurnDown = buttonWidget;
		if(mButtonWidgetTurnDown != null)
			mButtonWidgetTurnDown.getObject().setOnClickListener(new TurnUpDownClickListerner(false));
		
		mOnTurnPageListener = listener;
	}
	
	public void setTurnPageListener(HFOnTurnPageListener listener){
		mOnTurnPageListener = listener;
	}
	
	/**
	 * Disabling reports scrolledToTop, just as disabling page-down reports scrolledToBottom, even
	 * when no button exists; enabling reports nothing.
	 */
	private void setTurnUpButtonEnable(boolean enable){
		if(mButtonWidgetTurnUp != null)
			mButtonWidgetTurnUp.getObject().setEnabled(enable);
		
		if(mOnTurnPageListener != null && !enable){
			mOnTurnPageListener.scrolledToTop();
		}
	}
	
	private void setTurnDownButtonEnable(boolean enable){
		if(mButtonWidgetTurnDown != null)
			mButtonWidgetTurnDown.getObject().setEnabled(enable);
		
		if(mOnTurnPageListener != null && !enable){
			mOnTurnPageListener.scrolledToBottom();
		}
	}
	
	/**
	 * Removes queued runnables only; a scroll already started by smoothScrollBy keeps going.
	 */
	public void stopTurnUpDown(){
		handler.removeCallbacks(run_turn_up);
		handler.removeCallbacks(run_turn_down);
	}
	
	/**
	 * scrolledToTop and scrolledToBottom fire whenever the matching button is disabled, which can
	 * repeat on each idle scroll; scrolledToItem gets the first visible flat position.
	 */
	public interface HFOnTurnPageListener{
		abstract void scrolledToTop();
		abstract void scrolledToBottom();
		abstract void scrolledToItem(int position);
	}
}
