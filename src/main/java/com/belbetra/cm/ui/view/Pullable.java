package com.belbetra.cm.ui.view;

/**
 * Implementations report whether their content sits fully at the top or bottom edge.
 */
public interface Pullable {
    /**
     * 是否可以下拉(即 滑到最顶端)
     */
    boolean canPullDown();

    /**
     * 是否可以上拉(即 滑到最低部)
     */
    boolean canPullUp();
}
