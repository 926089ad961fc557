/*
 * Reads and writes three kinds of route history: drive history held by the cloud destination
 * singleton, and bus and walk history stored as beans through CldDbUtils. Drive history is paged
 * in blocks of PAGESIZE. isHasData tells whether a page may be requested, and getDirveHistoryList
 * returns either that page alone or everything up to its end. Bus and walk saves first delete any
 * stored row with the same start and end names and then save a new row, so a repeated trip is kept
 * once. The bus and walk readers return at most PAGESIZE rows, sorted on id.
 */
package com.belbetra.cm.util.route;

import com.belbetra.cm.util.route.CldBusRouteUtil.BusHistoryBean;
import com.belbetra.cm.util.route.CldWalkRouteUtil.WalkHistoryBean;
import com.belbetra.db.utils.CldDbUtils;
import com.belbetra.nv.favorites.CldCloudDestination;

import hmi.packages.HPHistoryPositionAPI.HPHistoryPositionItem;
import hmi.packages.HPRoutePlanAPI.HPRPPosition;

import java.util.ArrayList;
import java.util.List;

/**
 * 历史路线查询数据表 
 */
public class CldRouteHistoryDB {
	/**
	 * Page size for drive history paging, and also the cap on how many bus and walk rows are
	 * returned.
	 */
	public static final int PAGESIZE = 20;

	public static boolean isHasData(int nextPageNum) {
		List<HPHistoryPositionItem> mAllList = CldCloudDestination
				.getInstance().getDesitinationHistoryList();
		if (mAllList != null) {
			// Pages whose end passes 100 items are refused: page 5 (5*20=100) passes this check,
			// page 6 (120) does not.
			if (nextPageNum * PAGESIZE > 100)
				return false;
			// True when the list holds at least the items before this page, so 40 items still
			// allow page 3 even though that page would be empty.
			if (mAllList.size() >= ((nextPageNum - 1) * PAGESIZE))
				return true;

		}
		return false;
	}

	/*
	 * 根据页数pageid，获取该页历史记录
	 */
	public static List<HPHistoryPositionItem> getDirveHistoryList(int pageid,
			boolean bNext) {
		List<HPHistoryPositionItem> mList = new ArrayList<HPHistoryPositionItem>();
		if (pageid < 1)
			return mList;
		List<HPHistoryPositionItem> mAllList = CldCloudDestination.getInstance()
				.getDesitinationHistoryList();
		if (mAllList == null)
			return mList;
		// Offset of the page's first item; page 3 gives (3-1)*20 = 40.
		int mDataLen = (pageid - 1) * PAGESIZE;// 当前数据
		if (mAllList.size() < mDataLen)
			return mList;
		int mRemainSize = mAllList.size() - mDataLen;// 剩余的数据

		// Items on this page, capped at PAGESIZE: 45 items on page 3 leave 5 remaining, so mLen is
		// 5.
		int mLen = mRemainSize >PAGESIZE? PAGESIZE : mRemainSize;

		// With bNext the result is cumulative, from index 0 through the end of this page (45 items
		// in the example); otherwise it is only the slice starting at the offset (indices 40 to
		// 44).
		if (bNext) {
			for (int i = 0; i < mLen+mDataLen; i++) {
				HPHistoryPositionItem mDriveHistoryBean = new HPHistoryPositionItem();
				// The newly built item is replaced at once, so mList holds the history list's own
				// elements.
				mDriveHistoryBean = mAllList.get(i);
				mList.add(mDriveHistoryBean);
			}
		} else {
			for (int i = 0; i < mLen; i++) {
				HPHistoryPositionItem mDriveHistoryBean = new HPHistoryPositionItem();
				mDriveHistoryBean = mAllList.get(mDataLen + i);
				mList.add(mDriveHistoryBean);
			}
		}
		return mList;
	}

	/**
	 * Only the destination's nullness is checked; the destination itself is not passed on, and
	 * saving is left to the singleton's sync.
	 */
	public static boolean saveDriveRoute(HPRPPosition destination) {
		if (destination == null)
			return false;
		CldCloudDestination.getInstance().sync();
		return true;
	}

	public static boolean deleteDriveRoute(
			HPHistoryPositionItem mHPHistoryPositionItem) {
		int result = CldCloudDestination.getInstance()
				.deleteHistoryDesitinaiton(mHPHistoryPositionItem);
		// A return code of 0 from the delete call is treated as success; any other value means
		// failure.
		return result == 0 ? true : false;
	}

	public static boolean saveBusHistoryItem(HPRPPosition mStart,
			HPRPPosition destination) {
		// Both points must have a non-empty name and non-zero x and y, which also ensures the
		// uiName values compared below are non-null.
		if (!CldRouteUtil.checkPointIsValid(destination)
				|| !CldRouteUtil.checkPointIsValid(mStart))
			return false;
		List<BusHistoryBean> mList = CldDbUtils
				.getAll(CldBusRouteUtil.BusHistoryBean.class);
		if (mList != null && mList.size() > 0) {
			for (int i = 0; i < mList.size(); i++) {
				BusHistoryBean mDr = mList.get(i);
				// Rows with an empty start or end name are skipped, so they are never matched or
				// deleted.
				if (CldRouteUtil.isEmpty(mDr.getStartname())
						|| CldRouteUtil.isEmpty(mDr.getEndname()))
					continue;
				// Duplicates are matched on both names only; coordinates are not compared.
				if (mStart.uiName.equals(mDr.getStartname()))
					if (destination.uiName.equals(mDr.getEndname())) {
						CldDbUtils.delete(mDr);
					}
			}

		}
		// The new row is saved after the old matches are removed, so the trip appears once in the
		// table.
		CldBusRouteUtil.BusHistoryBean mDriveBean = new CldBusRouteUtil.BusHistoryBean();
		mDriveBean.setStartx(mStart.getPoint().x);
		mDriveBean.setStarty(mStart.getPoint().y);
		mDriveBean.setStartname(mStart.uiName);
		mDriveBean.setEndname(destination.uiName);
		mDriveBean.setEndx(destination.getPoint().x);
		mDriveBean.setEndy(destination.getPoint().y);
		CldDbUtils.save(mDriveBean);
		return true;
	}

	public static List<BusHistoryBean> getBusHistoryList() {
		// A null result becomes an empty list; a longer result is cut to its first PAGESIZE rows
		// with subList, which is a view over the fetched list.
		List<CldBusRouteUtil.BusHistoryBean> mList = CldDbUtils.getAll(CldBusRouteUtil.BusHistoryBean.class, "id",
				true);
		if (mList != null) {
			if (mList.size() > PAGESIZE)
				mList = mList.subList(0, PAGESIZE);
		} else {
			mList = new ArrayList<CldBusRouteUtil.BusHistoryBean>();
		}
		return mList;
	}

	public static boolean saveWalkHistoryItem(HPRPPosition mStart,
			HPRPPosition destination) {
		if (!CldRouteUtil.checkPointIsValid(destination)
				|| !CldRouteUtil.checkPointIsValid(mStart))
			return false;
		List<WalkHistoryBean> mList = CldDbUtils
				.getAll(CldWalkRouteUtil.WalkHistoryBean.class);
		if (mList != null && mList.size() > 0) {
			for (int i = 0; i < mList.size(); i++) {
				WalkHistoryBean mDr = mList.get(i);
				// Unlike the bus save, stored names are not checked for emptiness before equals is
				// called on them.
				if (mDr.getStartname().equals(mStart.uiName))
					if (mDr.getEndname().equals(destination.uiName)) { // 如果已在数据中则删除

						CldDbUtils.delete(mDr);
					}
			}

		}
		CldWalkRouteUtil.WalkHistoryBean mWalkBean = new CldWalkRouteUtil.WalkHistoryBean();
		mWalkBean.setStartname(mStart.uiName);
		mWalkBean.setStartx(mStart.getPoint().x);
		mWalkBean.setStarty(mStart.getPoint().y);
		mWalkBean.setEndname(destination.uiName);
		mWalkBean.setEndx(destination.getPoint().x);
		mWalkBean.setEndy(destination.getPoint().y);
		CldDbUtils.save(mWalkBean);
		return true;
	}

	// 最多返回前20条步行历史记录
	public static List<WalkHistoryBean> getWalkHistoryList() {
		List<CldWalkRouteUtil.WalkHistoryBean> mList3 = CldDbUtils
				.getAll(CldWalkRouteUtil.WalkHistoryBean.class, "id", true);
		if (mList3 != null) {
			// The table is queried again in every branch; with more than PAGESIZE rows the first
			// PAGESIZE are copied into a new list, otherwise the full re-fetched list is returned.
			if (CldDbUtils.getAll(CldWalkRouteUtil.WalkHistoryBean.class,
					"id", true).size() > PAGESIZE) {
				mList3 = CldDbUtils.getAll(CldWalkRouteUtil.WalkHistoryBean.class,
						"id", true);
				List<WalkHistoryBean> result = new ArrayList<>();
				for (int i = 0; i < PAGESIZE; i++) {
					result.add(mList3.get(i));
				}
				return result;
			}
			mList3 = CldDbUtils.getAll(CldWalkRouteUtil.WalkHistoryBean.class,
					"id", true);
		} else {
			mList3 = new ArrayList<CldWalkRouteUtil.WalkHistoryBean>();
		}
		return mList3;
	}

}
