/*
 * Manages favourite places and groups stored through FavoriteStore, keeping membership on the
 * place side as a comma-framed list of group row IDs. Callers see a group only by its position in
 * the list that groups() returns, so each call reloads the rows and maps that position to a row
 * ID; deleting a group shifts the positions of the groups after it. Places are found by display
 * name, and findByName takes the first row with that name.
 */
package com.belbetra.mapapi.favorites;

import android.text.TextUtils;

import com.belbetra.db.annotation.Id;

import java.util.ArrayList;
import java.util.List;

/**
 * 收藏地点与分组。分组ID即分组在getAllGroups()中的位置；ID为-2的分组为未分组地点。
 * 一个地点至多属于5个分组，分组至多20个。
 */
public class FavoriteManager {
	private static final int MAX_GROUPS = 20;
	private static final int MAX_GROUPS_PER_POI = 5;
	/**
	 * -2 is never a list position, so it can mark the ungrouped bucket in getAllFavPoisByGroup and
	 * deleteFavPoiFromGroup.
	 */
	private static final int UNGROUPED_ID = -2;
	private static FavoriteManager instance;

	/** 收藏地点；groups为所属分组行ID，形如",3,7," */
	static class PoiRow extends FavoriteStore.PlaceRow {
		@Id
		int id;
		/**
		 * Commas frame every ID, so the marker ",3," cannot match ID 13, because ",13," does not
		 * contain it. "," alone means no group; adding 3 and then 7 gives ",3," and then ",3,7,".
		 */
		String groups = ",";
	}

	static class GroupRow {
		@Id
		int id;
		String name;
	}

	public static synchronized FavoriteManager getInstance() {
		if (instance == null) {
			instance = new FavoriteManager();
		}
		return instance;
	}

	private List<PoiRow> pois() {
		return FavoriteStore.findAll(PoiRow.class, "id");
	}

	private List<GroupRow> groups() {
		return FavoriteStore.findAll(GroupRow.class, "id");
	}

	private PoiRow findByName(String displayName) {
		List<PoiRow> rows = FavoriteStore.findWhere(PoiRow.class, "displayName", displayName);
		return rows.isEmpty() ? null : rows.get(0);
	}

	/**
	 * 收藏一个地点，成功返回1，否则0
	 */
	public int add(FavoritePoiInfo info) {
		if (info == null || TextUtils.isEmpty(info.displayName) || info.location == null) {
			return 0;
		}
		PoiRow row = new PoiRow();
		row.set(info);
		if (!FavoriteStore.save(row)) {
			return 0;
		}
		// The saved row's id is copied back into info.id; add does not check for an existing name.
		info.id = row.id;
		return 1;
	}

	/**
	 * 是否已收藏同名同位置的地点
	 */
	public boolean isExist(FavoritePoiInfo info) {
		PoiRow row = info == null ? null : findByName(info.displayName);
		// Only the first row with that name is compared, so a same-named place at another point
		// makes this false.
		return row != null && FavoriteStore.samePoint(info.location, row.x, row.y);
	}

	/**
	 * 是否已有此显示名称的收藏
	 */
	public boolean isExist(String displayName) {
		return !TextUtils.isEmpty(displayName) && findByName(displayName) != null;
	}

	public boolean deleteFavPois(String displayName) {
		return isExist(displayName) && FavoriteStore.deleteWhere(PoiRow.class, "displayName", displayName);
	}

	/**
	 * 重命名：新名称已存在返回-1，失败0，成功1
	 */
	public int renameFavPoi(String oldName, String newName) {
		// The new name is checked first, so -1 wins over 0; an empty newName passes this check and
		// returns 0 below.
		if (isExist(newName)) {
			return -1;
		}
		PoiRow row = findByName(oldName);
		if (row == null || TextUtils.isEmpty(newName)) {
			return 0;
		}
		row.displayName = newName;
		return FavoriteStore.save(row) ? 1 : 0;
	}

	public List<FavoritePoiInfo> getAllFavPois() {
		List<FavoritePoiInfo> infos = new ArrayList<FavoritePoiInfo>();
		for (PoiRow row : pois()) {
			infos.add(row.toInfo(row.id));
		}
		return infos;
	}

	public int getAllFavPoisCount() {
		return pois().size();
	}

	/**
	 * 地图上屏幕点(x, y)处的收藏地点，至多maxCount个
	 */
	public List<FavoritePoiInfo> getFavPoi(short x, short y, int maxCount) {
		List<FavoritePoiInfo> infos = new ArrayList<FavoritePoiInfo>();
		for (PoiRow row : pois()) {
			// Rows after the limit are still scanned but not added, and a maxCount of 0 or less
			// gives an empty list.
			if (infos.size() < maxCount && FavoriteStore.isHit(row.x, row.y, x, y)) {
				infos.add(row.toInfo(row.id));
			}
		}
		return infos;
	}

	public int getGroupCount() {
		return groups().size();
	}

	/**
	 * 所有分组（不含地点），groupId为位置
	 */
	public List<FavoriteGroupInfo> getAllGroups() {
		List<FavoriteGroupInfo> list = new ArrayList<FavoriteGroupInfo>();
		List<GroupRow> rows = groups();
		List<PoiRow> pois = pois();
		for (int i = 0; i < rows.size(); i++) {
			FavoriteGroupInfo group = new FavoriteGroupInfo();
			group.groupId = i;
			group.groupName = rows.get(i).name;
			for (PoiRow poi : pois) {
				// Counts come from the framed-ID match, so a place in several groups counts once
				// in each of them.
				if (poi.groups.contains("," + rows.get(i).id + ",")) {
					group.childCount++;
				}
			}
			list.add(group);
		}
		return list;
	}

	/**
	 * 有地点的分组及其地点，最后是未分组地点（groupId为-2）
	 */
	public List<FavoriteGroupInfo> getAllFavPoisByGroup() {
		List<FavoriteGroupInfo> list = new ArrayList<FavoriteGroupInfo>();
		List<GroupRow> rows = groups();
		List<PoiRow> pois = pois();
		// The extra pass at i == rows.size() collects places whose groups is exactly "," under ID
		// -2; groups with no places are left out.
		for (int i = 0; i <= rows.size(); i++) {
			FavoriteGroupInfo group = new FavoriteGroupInfo();
			group.groupId = i < rows.size() ? i : UNGROUPED_ID;
			group.groupName = i < rows.size() ? rows.get(i).name : "";
			for (PoiRow poi : pois) {
				if (i < rows.size() ? poi.groups.contains("," + rows.get(i).id + ",") : poi.groups.equals(",")) {
					group.infos.add(poi.toInfo(poi.id));
				}
			}
			group.childCount = group.infos.size();
			if (group.childCount > 0) {
				list.add(group);
			}
		}
		return list;
	}

	/**
	 * 新建分组：重名返回-1，已达上限0，成功1
	 */
	public int createGroup(String groupName) {
		List<GroupRow> rows = groups();
		// The name check runs before the limit, so a duplicate returns -1 even when there are
		// already 20 groups.
		if (indexOfGroup(rows, groupName) >= 0) {
			return -1;
		}
		if (rows.size() >= MAX_GROUPS) {
			return 0;
		}
		GroupRow row = new GroupRow();
		row.name = groupName;
		return FavoriteStore.save(row) ? 1 : 0;
	}

	/**
	 * 重命名分组：重名返回-1，分组不存在或失败0，成功1
	 */
	public int renameGroup(int groupId, String groupName) {
		List<GroupRow> rows = groups();
		int same = indexOfGroup(rows, groupName);
		// Keeping the same name on the same group is allowed, and a duplicate is reported before
		// an invalid position.
		if (same >= 0 && same != groupId) {
			return -1;
		}
		if (groupId < 0 || groupId >= rows.size()) {
			return 0;
		}
		rows.get(groupId).name = groupName;
		return FavoriteStore.save(rows.get(groupId)) ? 1 : 0;
	}

	/**
	 * 删除分组，其中的地点保留
	 */
	public boolean deleteGroup(int groupId) {
		List<GroupRow> rows = groups();
		if (groupId < 0 || groupId >= rows.size()) {
			return false;
		}
		String mark = "," + rows.get(groupId).id + ",";
		// Places are cleared of the group's marker before the group row is deleted.
		for (PoiRow poi : pois()) {
			if (poi.groups.contains(mark)) {
				poi.groups = poi.groups.replace(mark, ",");
				FavoriteStore.save(poi);
			}
		}
		return FavoriteStore.delete(rows.get(groupId));
	}

	/**
	 * 从分组中移除地点；对未分组地点（-2）则删除该收藏
	 */
	public boolean deleteFavPoiFromGroup(FavoritePoiInfo info, int groupId) {
		PoiRow poi = info == null ? null : findByName(info.displayName);
		if (poi == null) {
			return false;
		}
		if (groupId == UNGROUPED_ID) {
			// For the ungrouped bucket the favourite itself is deleted, not just one membership.
			return FavoriteStore.delete(poi);
		}
		List<GroupRow> rows = groups();
		if (groupId < 0 || groupId >= rows.size()) {
			return false;
		}
		poi.groups = poi.groups.replace("," + rows.get(groupId).id + ",", ",");
		return FavoriteStore.save(poi);
	}

	/**
	 * 含有该地点的分组ID
	 */
	public List<Short> getGroupIdsContainFavPoi(String displayName) {
		List<Short> ids = new ArrayList<Short>();
		PoiRow poi = findByName(displayName);
		List<GroupRow> rows = groups();
		for (int i = 0; poi != null && i < rows.size(); i++) {
			if (poi.groups.contains("," + rows.get(i).id + ",")) {
				// The returned IDs are list positions cast to short.
				ids.add((short) i);
			}
		}
		return ids;
	}

	/**
	 * 切换地点在分组中的归属（地点未收藏时先收藏），并同步更新selected；
	 * 已在5个分组中再加入返回-1，失败0，成功1
	 */
	public int addFavPoi2Group(int groupId, List<Short> selected, FavoritePoiInfo info) {
		List<GroupRow> rows = groups();
		if (info == null || groupId < 0 || groupId >= rows.size()) {
			return 0;
		}
		// A place not yet saved under this name is added first, and the call returns 0 if that
		// fails.
		if (!isExist(info.displayName) && add(info) != 1) {
			return 0;
		}
		PoiRow poi = findByName(info.displayName);
		String mark = "," + rows.get(groupId).id + ",";
		// An existing marker takes the place out of the group; otherwise the place joins the
		// group.
		if (poi.groups.contains(mark)) {
			poi.groups = poi.groups.replace(mark, ",");
			// Short.valueOf makes remove(Object) run, so the value groupId is removed rather than
			// the element at index groupId.
			selected.remove(Short.valueOf((short) groupId));
		} else {
			// The limit of five is checked against the caller's selected list, not against the
			// place's stored groups.
			if (selected.size() >= MAX_GROUPS_PER_POI) {
				return -1;
			}
			// groups already ends with a comma, so appending "id," keeps the framing.
			poi.groups += rows.get(groupId).id + ",";
			selected.add((short) groupId);
		}
		return FavoriteStore.save(poi) ? 1 : 0;
	}

	private static int indexOfGroup(List<GroupRow> rows, String name) {
		for (int i = 0; i < rows.size(); i++) {
			// Rows with a null name never match, and a null name never counts as a duplicate.
			if (rows.get(i).name != null && rows.get(i).name.equals(name)) {
				return i;
			}
		}
		return -1;
	}
}
