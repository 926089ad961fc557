/*
 * Keeps keyed groups of overlays for the singleton hot-spot layer. Callers add, replace or remove
 * groups, toggle their visibility and move focused overlays to the top. Each group is sorted by
 * zIndex when it is set. notifyClickHotSpotList searches groups from highest priority down and
 * each group from top to bottom, laying out every candidate before hit-testing it. A hit goes to
 * the overlay's own click listener first; if none handles it, all hits are gathered for
 * hotSpotListener. Mutating methods lock on the instance.
 */
package com.belbetra.nv.map.overlay.impl;

import com.belbetra.nv.map.overlay.Overlay;
import com.belbetra.nv.map.overlay.listener.IOverlayListener;
import com.belbetra.nv.map.overlay.listener.IOverlayOnClickListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 热点（按关键字分组的覆盖物）管理：分组的增删替换、显隐、焦点和点击分发
 */
public class CldHotSpotManager {
    private static CldHotSpotManager mInstance;

    /** 为 false 时不绘制热点，也不绘制定制标注 */
    public boolean isDrawHotSpot = true;
    private IOverlayListener hotSpotListener;
    /**
     * Insertion-ordered, so groups with equal priority keep the order in which their key was first
     * added, even after a later put.
     */
    private final LinkedHashMap<String, Group> groups = new LinkedHashMap<String, Group>();

    /**
     * visible starts true; the overlays list is owned by the group (a copy of what the caller
     * passed).
     */
    private static class Group {
        int priority;
        boolean visible = true;
        ArrayList<Overlay> overlays;
    }

    public static synchronized CldHotSpotManager getInstatnce() {
        if (mInstance == null) {
            mInstance = new CldHotSpotManager();
        }
        return mInstance;
    }

    public void setHotSpotListener(IOverlayListener listener) {
        hotSpotListener = listener;
    }

    /**
     * Re-adding an existing key replaces the whole group, which resets visibility to true and any
     * focus order.
     */
    public synchronized void addHotSpotGroup(String key, int priority, ArrayList<Overlay> overlays) {
        Group g = new Group();
        g.priority = priority;
        // Copying means later changes to the caller's list do not affect the group; null gives an
        // empty group.
        g.overlays = overlays == null ? new ArrayList<Overlay>() : new ArrayList<Overlay>(overlays);
        OverlayUtils.sort(g.overlays);
        groups.put(key, g);
    }

    /**
     * Keeps the group's priority and visibility but re-sorts by zIndex, so any earlier focus order
     * is lost. An unknown key creates a group with priority 0.
     */
    public synchronized void replaceHotSpotGroup(String key, ArrayList<Overlay> overlays) {
        Group g = groups.get(key);
        if (g == null) {
            addHotSpotGroup(key, 0, overlays);
        } else {
            g.overlays = overlays == null ? new ArrayList<Overlay>() : new ArrayList<Overlay>(overlays);
            OverlayUtils.sort(g.overlays);
        }
    }

    public synchronized void removeHotSpotGroup(String key) {
        groups.remove(key);
    }

    public synchronized boolean isContainsHotspots(String key) {
        return groups.containsKey(key);
    }

    /**
     * Returns the group's own list, not a copy, so changes to it affect later clicks.
     */
    public synchronized ArrayList<Overlay> getHotSpot(String key) {
        Group g = groups.get(key);
        return g == null ? null : g.overlays;
    }

    public synchronized void setHotSpotGroupVisibleByKey(String key, boolean visible) {
        Group g = groups.get(key);
        if (g != null) {
            g.visible = visible;
        }
    }

    /** 焦点覆盖物移到组内最上层：最后绘制、最先响应点击 */
    public synchronized void setHotSpotGroupFocus(String key, Overlay overlay) {
        setHotSpotGroupFocus(key, Collections.singletonList(overlay));
    }

    /**
     * Each overlay in the group is moved to the end of the list, the top of the drawing and click
     * order. Overlays not in the group are skipped. For example, with focus [b, a] and group [a,
     * b, c], the group becomes [c, b, a].
     */
    public synchronized void setHotSpotGroupFocus(String key, List<? extends Overlay> focus) {
        Group g = groups.get(key);
        if (g != null && focus != null) {
            for (Overlay o : focus) {
                if (g.overlays.remove(o)) {
                    g.overlays.add(o);
                }
            }
        }
    }

    public boolean isCustomizedLayerVisible() {
        return isDrawHotSpot;
    }

    /**
     * Ascending by priority; Collections.sort is stable, so ties keep their LinkedHashMap order.
     */
    private List<Group> sortedGroups() {
        List<Group> list = new ArrayList<Group>(groups.values());
        Collections.sort(list, new Comparator<Group>() {
            @Override
            public int compare(Group a, Group b) {
                return a.priority - b.priority;
            }
        });
        return list;
    }

    /** 自上层向下分发点击：单个覆盖物的监听先处理，否则把点中的一组交给热点监听 */
    public synchronized boolean notifyClickHotSpotList(float x, float y) {
        if (!isDrawHotSpot) {
            return false;
        }
        int xi = Math.round(x), yi = Math.round(y);
        ArrayList<Overlay> clicked = new ArrayList<Overlay>();
        List<Group> list = sortedGroups();
        // Iterates from the end so that the highest-priority group is checked first.
        for (int i = list.size() - 1; i >= 0; i--) {
            Group g = list.get(i);
            if (!g.visible) {
                continue;
            }
            for (int j = g.overlays.size() - 1; j >= 0; j--) {
                Overlay o = g.overlays.get(j);
                // layout recomputes the marker's screen rect before the hit test, so the test uses
                // the current map position.
                if (o.isVisible() && o.isCanClick() && OverlayUtils.layout(o)
                        && OverlayUtils.isInOverlayRect(xi, yi, o.getRect())) {
                    IOverlayOnClickListener l = o.getOnClickListener();
                    // The first overlay whose own listener returns true ends the search. Overlays
                    // hit before it are not reported to hotSpotListener.
                    if (l != null && l.onClick(o, 0)) {
                        return true;
                    }
                    clicked.add(o);
                }
            }
        }
        // Hits are collected across all visible groups, topmost first, so one tap can report
        // overlapping overlays from several groups.
        if (clicked.isEmpty()) {
            return false;
        }
        if (hotSpotListener != null) {
            hotSpotListener.onClick(clicked);
        }
        // A hit counts as handled even when no hotSpotListener is set.
        return true;
    }
}
