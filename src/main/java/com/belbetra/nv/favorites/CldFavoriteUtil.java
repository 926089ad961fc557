/*
 * Caps favourite names at MAX_NAME_LENGTH characters, passing null and shorter names through
 * unchanged.
 */
package com.belbetra.nv.favorites;

public class CldFavoriteUtil {
    /** 收藏名称的最大字数 */
    public static final int MAX_NAME_LENGTH = 32;

    /** 超长的名称截为最大字数 */
    public static String getFavoriteMaxLength(String name) {
        return name != null && name.length() > MAX_NAME_LENGTH ? name.substring(0, MAX_NAME_LENGTH) : name;
    }
}
