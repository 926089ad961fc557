// Stand-in for the Baidu map search SDK (com.baidu.mapapi): no Baidu service is reached; searches find nothing.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
	public static void initialize(Context ctx) {
	}
}
