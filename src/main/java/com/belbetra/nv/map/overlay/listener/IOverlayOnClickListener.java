package com.belbetra.nv.map.overlay.listener;

import com.belbetra.nv.map.overlay.Overlay;

/** 点中单个覆盖物，childId 为其布局中点中的子视图 id；返回 true 表示已处理 */
public interface IOverlayOnClickListener {
    boolean onClick(Overlay overlay, int childId);
}
