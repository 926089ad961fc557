package com.belbetra.cm.ui.search.util;

import com.belbetra.cm.util.favorites.CldFavoritesUtil;

/**
 * Favourite toggle result as one flag: true when the place is now a favourite (saved or renamed),
 * false when it is not (removed, failed or cancelled).
 */
public abstract class OnCheckedCallBackLis implements CldFavoritesUtil.IPoiFavoriteListener {

	public abstract void OnCheckedListenter(boolean isSuccess);

	@Override
	public void OnFavoriteSucess() {
		OnCheckedListenter(true);
	}

	@Override
	public void OnFavoriteRename(String mesg) {
		OnCheckedListenter(true);
	}

	@Override
	public void OnCancelFavoriteSucesss() {
		OnCheckedListenter(false);
	}

	@Override
	public void OnFavoriteFail() {
		OnCheckedListenter(false);
	}

	@Override
	public void OnCancel() {
		OnCheckedListenter(false);
	}
}
