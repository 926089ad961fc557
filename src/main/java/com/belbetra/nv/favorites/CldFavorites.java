/*
 * Holds the SynchType enum that callers pass to choose which favourite data gets synchronized.
 */
package com.belbetra.nv.favorites;

/** 收藏夹 */
public class CldFavorites {

    /** 同步的数据：地址、路线、两者、全部地址和路线、常用地址 */
    public enum SynchType {
        SYNCH_ADDRESS, SYNCH_ROUTE, SYNCH_ADDRESS_AND_ROUTE, SYNCH_ALLADDR_AND_ROUTE, SYNCH_OFFTENUSED
    }
}
