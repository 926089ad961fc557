// Stand-in for the map engine's address book: the user's favourite places, kept in the favourites'
// store (com.belbetra.mapapi.favorites.FavoriteManager) in the order added, so what the program
// saves as a favourite is what the address book finds.
package hmi.packages;

import com.belbetra.mapapi.favorites.FavoriteManager;
import com.belbetra.mapapi.favorites.FavoritePoiInfo;
import com.belbetra.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HPAddressBookAPI {

    public static class HPAddressBookItem extends HPRoutePlanAPI.HPRPPosition {
    }

    /** The items found by the last search, in the order added; mFound is them as last sorted. */
    private List<HPAddressBookItem> mSearched = new ArrayList<HPAddressBookItem>();
    private List<HPAddressBookItem> mFound = mSearched;

    /** Saves the item as a favourite place (name and world point); 0 when saved. */
    public synchronized int add(HPAddressBookItem item) {
        FavoritePoiInfo info = new FavoritePoiInfo();
        info.displayName = item.uiName;
        info.name = item.uiName;
        info.location = new LatLng(item.getPoint().y, item.getPoint().x);
        return FavoriteManager.getInstance().add(info) == 1 ? 0 : -1;
    }

    /** Finds the items whose name contains keyword (empty: all), in the order added; returns their number. */
    public synchronized int search(int category, String keyword, int flag, Object reserved) {
        mSearched = new ArrayList<HPAddressBookItem>();
        for (FavoritePoiInfo f : FavoriteManager.getInstance().getAllFavPois()) {
            if (keyword == null || keyword.length() == 0 || (f.displayName != null && f.displayName.contains(keyword))) {
                HPAddressBookItem i = new HPAddressBookItem();
                i.uiName = f.displayName;
                HPDefine.HPWPoint p = new HPDefine.HPWPoint();
                p.x = (long) f.location.longitude;
                p.y = (long) f.location.latitude;
                i.setPoint(p);
                mSearched.add(i);
            }
        }
        mFound = mSearched;
        return mFound.size();
    }

    /** Orders the found items by time added (key 0), oldest first when ascending. */
    public synchronized int sort(int key, boolean ascending) {
        List<HPAddressBookItem> sorted = new ArrayList<HPAddressBookItem>(mSearched);
        if (!ascending) {
            Collections.reverse(sorted);
        }
        mFound = sorted;
        return 0;
    }

    public synchronized int getItem(int index, HPAddressBookItem out) {
        if (index < 0 || index >= mFound.size()) {
            return -1;
        }
        HPAddressBookItem i = mFound.get(index);
        out.uiName = i.uiName;
        out.setPoint(HPRoutePlanAPI.copy(i.getPoint()));
        return 0;
    }
}
