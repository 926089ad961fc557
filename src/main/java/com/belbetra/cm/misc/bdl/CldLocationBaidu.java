package com.belbetra.cm.misc.bdl;

/**
 * The Baidu network location that CldNaviManager installs when server switch 1 is on. The Baidu
 * location SDK is not part of this build, so CldLocationNlp keeps the system network location.
 */
public class CldLocationBaidu {
}
