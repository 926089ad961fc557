// Stand-in for the map engine's address book: places kept in memory in the order added.
package hmi.packages;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HPAddressBookAPI {

    public static class HPAddressBookItem extends HPRoutePlanAPI.HPRPPosition {
    }

    private final List<HPAddressBookItem> mItems = new ArrayList<HPAddressBookItem>();
    private List<HPAddressBookItem> mFound = new ArrayList<HPAddressBookItem>();

    public synchronized int add(HPAddressBookItem item) {
        HPAddressBookItem c = new HPAddressBookItem();
        c.uiName = item.uiName;
        c.setPoint(HPRoutePlanAPI.copy(item.getPoint()));
        mItems.add(c);
        return 0;
    }

    /** Finds the items whose name contains keyword (empty: all); returns their number. */
    public synchronized int search(int category, String keyword, int flag, Object reserved) {
        mFound = new ArrayList<HPAddressBookItem>();
        for (HPAddressBookItem i : mItems) {
            if (keyword == null || keyword.length() == 0 || (i.uiName != null && i.uiName.contains(keyword))) {
                mFound.add(i);
            }
        }
        return mFound.size();
    }

    /** Orders the found items by time added (key 0), oldest first when ascending. */
    public synchronized int sort(int key, boolean ascending) {
        List<HPAddressBookItem> sorted = new ArrayList<HPAddressBookItem>();
        for (HPAddressBookItem i : mItems) {
            if (mFound.contains(i)) {
                sorted.add(i);
            }
        }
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
