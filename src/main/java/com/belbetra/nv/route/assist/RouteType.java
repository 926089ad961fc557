/*
 * Route kind the client chooses; CldRoute holds the current one, starting at CAR.
 */
package com.belbetra.nv.route.assist;

/** 客户端的导航路线类型：小车、货车、运单 */
public enum RouteType {
    CAR, FREIGHT, WAYBILL
}
