/*
 * Orders POIs so that names matching a search keyword come first. Both names are lowercased and
 * compared against the lowercased keyword. A name containing the whole keyword beats one that
 * doesn't. Between two names that both contain it, an earlier match wins and then a shorter name.
 * When neither contains it, the names are ranked by how many keyword characters they hold, then by
 * the earliest such character, then by length.
 */
package com.belbetra.cm.ui.search.util;

import android.annotation.SuppressLint;

import com.belbetra.mapapi.search.app.model.CldSearchSpec;

import java.util.Comparator;
import java.util.Locale;

@SuppressWarnings("deprecation")
public class PoiComparator  implements Comparator<CldSearchSpec.CldPoiInfo>{
    private String keyword;
    public PoiComparator(String keyword){
        this.keyword = keyword;
    }
    @SuppressLint("DefaultLocale")
    @Override
    public int compare(CldSearchSpec.CldPoiInfo lhs, CldSearchSpec.CldPoiInfo rhs) {
        // Both names and the keyword must be non-null, since each is dereferenced for lowercasing.
        String poiName1 = lhs.name.toLowerCase();
        String poiName2 = rhs.name.toLowerCase();
        int firstIndexOfleft = poiName1.toLowerCase().indexOf(
                keyword.toLowerCase(Locale.getDefault()));
        int firstIndexOfright = poiName2.toLowerCase().indexOf(
                keyword.toLowerCase(Locale.getDefault()));
        // Equal lowercased names return 0 before any index checks, so names differing only in case
        // count as equal.
        if (poiName1.equals(poiName2)) {
            return 0;
        }else if ((-1 == firstIndexOfleft) && (-1 != firstIndexOfright)) {
            return firstIndexOfright-firstIndexOfleft;
        }else if ((-1 != firstIndexOfleft) && (-1 == firstIndexOfright)) {
            return firstIndexOfright-firstIndexOfleft;
        }else if ((-1 != firstIndexOfleft) && (-1 != firstIndexOfright)) {
            if (firstIndexOfleft == firstIndexOfright) {
                return (poiName1.length()-poiName2.length());
            }
            return firstIndexOfleft-firstIndexOfright;
        }else {
            int conleft = contains(poiName1.toLowerCase(Locale.getDefault()), keyword.toLowerCase(Locale.getDefault()).toCharArray());
            int conright = contains(poiName2.toLowerCase(Locale.getDefault()), keyword.toLowerCase(Locale.getDefault()).toCharArray());
            // With equal counts the earliest position of any keyword character decides; if both
            // names have no keyword characters, both positions are -1 and length decides.
            if (conleft == conright) {
                int indexLeft = firstIndexOf(poiName1.toLowerCase(Locale.getDefault()), keyword.toLowerCase(Locale.getDefault()).toCharArray());
                int indexRight = firstIndexOf(poiName2.toLowerCase(Locale.getDefault()), keyword.toLowerCase(Locale.getDefault()).toCharArray());
                if (indexLeft == indexRight) {
                    return (poiName1.length()-poiName2.length());
                }else {
                    return indexLeft-indexRight;
                }
            }else {
                // The difference of the two counts decides the order, e.g. 2 versus 1 gives 1.
                return conleft-conright;
            }
        }
    }

    /**
     * Returns the lowest position in str of any character in keyWords, or -1 when none occurs.
     */
    private int firstIndexOf(String str, char[] keyWords) {
        int minIndex = -1;
        for (int i = 0; i < keyWords.length; i++) {
            int index = str.indexOf(keyWords[i]);
            if (-1 != index) {
                if (-1 == minIndex) {
                    minIndex = index;
                }else if (index < minIndex) {
                    minIndex = index;
                }
            }
        }
        return minIndex;
    }

    /**
     * Counts keyword characters that occur anywhere in str, one per keyword character, so repeats
     * count again: keyword "aa" against "cab" gives 2.
     */
    private int contains(String str, char[] keyWords) {
        int count = 0;
        for (int i = 0; i < keyWords.length; i++) {
            int index = str.indexOf(keyWords[i]);
            if (-1 != index) {
                count++;
            }
        }
        return count;
    }
}
