/*
 * Keeps a collect button's icon and label in step with favorite operations. Success shows the
 * "已收藏" label with one drawable, while failure and cancel-success both restore the "收藏" label with
 * another. On success it also logs two statistics events, but only while the search statistics
 * flag is set. The rename and cancel callbacks leave the views as they are.
 */
package com.belbetra.cm.ui.search.util;

import android.widget.ImageView;

import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.misc.statistics.CldNvStatistics;
import com.belbetra.cm.ui.view.CustomTextView;
import com.belbetra.cm.util.favorites.CldFavoritesUtil;

class FavoriteCollectListener implements CldFavoritesUtil.IPoiFavoriteListener {
    final CldPoiSearchUtil.OnViewClickListener listener;
    private final ImageView collectImg;
    private final CustomTextView collectTextview;

    FavoriteCollectListener(CldPoiSearchUtil.OnViewClickListener onViewClickListener, ImageView imgView, CustomTextView textView) {
        listener = onViewClickListener;
        collectImg = imgView;
        collectTextview = textView;
    }

    @Override
    public void OnFavoriteSucess() {
        HFModesManager.setDrawable(collectImg, 43070);
        collectTextview.setText("已收藏");
        // The statistics events are tied to the search flow, so a favorite made elsewhere updates
        // the view without logging.
        if (CldNvStatistics.mbSearch) {
            CldNvStatistics.onEvent("eSearchPOI_Event",
                    "eSearchPOI_CollectionValue");
            CldNvStatistics.onEvent("eB1Search_Event",
                    "eA1Loaction_CollectionValue");
        }
    }

    @Override
    public void OnFavoriteRename(String newName) {

    }

    @Override
    public void OnFavoriteFail() {
        HFModesManager.setDrawable(collectImg, 43060);
        collectTextview.setText("收藏");
    }

    @Override
    public void OnCancelFavoriteSucesss() {
        HFModesManager.setDrawable(collectImg, 43060);
        collectTextview.setText("收藏");
    }

    @Override
    public void OnCancel() {

    }
}
