/*
 * Manages five frequent-address slots, stored as rows keyed by slot number in the shared favorites
 * database. slots() loads them into an array indexed by slot, leaving null at empty positions, and
 * the other methods read that array. Slots 0 and 1 are filled by modify with an explicit index,
 * while add takes the first empty slot from 2 upward. A lookup by place matches truncated
 * coordinates first, then falls back to a display-name check.
 */
package com.belbetra.mapapi.favorites;

import android.text.TextUtils;

import com.belbetra.db.annotation.Id;
import com.belbetra.db.annotation.NoAutoIncrement;

import java.util.ArrayList;
import java.util.List;

/**
 * 常用地址：共5个位置，0为家，1为公司，其余由add依次占用；FavoritePoiInfo.id为位置号
 */
public class OffenUsedManager {
	private static final int SLOT_COUNT = 5;
	/**
	 * add never fills positions below this, which keeps 0 and 1 for explicit writes.
	 */
	private static final int FIRST_FREE_SLOT = 2;
	private static OffenUsedManager instance;

	static class SlotRow extends FavoriteStore.PlaceRow {
		/**
		 * The slot number is the key and is not generated, so saving into a used slot replaces
		 * that row.
		 */
		@Id
		@NoAutoIncrement
		int slot;
	}

	public static synchronized OffenUsedManager getInstance() {
		if (instance == null) {
			instance = new OffenUsedManager();
		}
		return instance;
	}

	private SlotRow[] slots() {
		SlotRow[] slots = new SlotRow[SLOT_COUNT];
		for (SlotRow row : FavoriteStore.findAll(SlotRow.class, "slot")) {
			// Rows with a slot outside 0..4 are left out of the array.
			if (row.slot >= 0 && row.slot < SLOT_COUNT) {
				slots[row.slot] = row;
			}
		}
		return slots;
	}

	private static FavoritePoiInfo toInfo(SlotRow row, int slot) {
		if (row != null) {
			return row.toInfo(slot);
		}
		// An empty slot still yields an item whose id is the slot number.
		FavoritePoiInfo info = new FavoritePoiInfo();
		info.id = slot;
		return info;
	}

	/**
	 * 前maxCount个位置的常用地址，空位置为空白项
	 */
	public List<FavoritePoiInfo> getAllOffenUsedInfos(int maxCount) {
		SlotRow[] slots = slots();
		List<FavoritePoiInfo> infos = new ArrayList<FavoritePoiInfo>();
		// Capped at five, so maxCount 8 yields five items, while maxCount 0 or less yields none.
		for (int i = 0; i < maxCount && i < SLOT_COUNT; i++) {
			infos.add(toInfo(slots[i], i));
		}
		return infos;
	}

	public int getCount() {
		// Counts stored rows directly, including any whose slot lies outside the array.
		return FavoriteStore.findAll(SlotRow.class, "slot").size();
	}

	/**
	 * 写入指定位置，成功返回1，否则0
	 */
	public int modify(int index, FavoritePoiInfo info) {
		// A missing location would break PlaceRow.set, so it is refused with 0, the same as a bad
		// index.
		if (index < 0 || index >= SLOT_COUNT || info == null || info.location == null) {
			return 0;
		}
		SlotRow row = new SlotRow();
		row.slot = index;
		row.set(info);
		if (!FavoriteStore.save(row)) {
			return 0;
		}
		// id is updated only after a successful save.
		info.id = index;
		return 1;
	}

	/**
	 * 放入第一个空闲的普通位置，成功返回1，已满或失败0
	 */
	public int add(FavoritePoiInfo info) {
		SlotRow[] slots = slots();
		// E.g. with slots 2 and 3 taken and 4 free, the info goes to slot 4; with 2 to 4 all
		// taken, the result is 0.
		for (int i = FIRST_FREE_SLOT; i < SLOT_COUNT; i++) {
			if (slots[i] == null) {
				return modify(i, info);
			}
		}
		return 0;
	}

	/**
	 * 同位置的常用地址所在位置；没有时名称重复返回-2，否则-1
	 */
	public int isExist(FavoritePoiInfo info) {
		// Returns the lowest slot holding the same truncated point. -2 is returned only when no
		// slot matches the point but one has an equal, non-empty display name.
		SlotRow[] slots = slots();
		for (int i = 0; info != null && i < SLOT_COUNT; i++) {
			if (slots[i] != null && FavoriteStore.samePoint(info.location, slots[i].x, slots[i].y)) {
				return i;
			}
		}
		for (int i = 0; info != null && i < SLOT_COUNT; i++) {
			if (slots[i] != null && !TextUtils.isEmpty(info.displayName)
					&& info.displayName.equals(slots[i].displayName)) {
				return -2;
			}
		}
		return -1;
	}

	/**
	 * 删除同位置的常用地址，返回其位置，没有时-1
	 */
	public int delete(FavoritePoiInfo info) {
		int slot = isExist(info);
		if (slot < 0) {
			return -1;
		}
		// A name-only match (-2) is not deleted; deletion targets the slot column directly.
		return FavoriteStore.deleteWhere(SlotRow.class, "slot", slot) ? slot : -1;
	}

	/**
	 * 地图上屏幕点(x, y)处的常用地址，至多maxCount个
	 */
	public List<FavoritePoiInfo> getOffenUsed(short x, short y, int maxCount) {
		SlotRow[] slots = slots();
		List<FavoritePoiInfo> infos = new ArrayList<FavoritePoiInfo>();
		// Slots are checked in order, and the scan stops once maxCount hits are collected.
		for (int i = 0; i < SLOT_COUNT && infos.size() < maxCount; i++) {
			if (slots[i] != null && FavoriteStore.isHit(slots[i].x, slots[i].y, x, y)) {
				infos.add(toInfo(slots[i], i));
			}
		}
		return infos;
	}
}
