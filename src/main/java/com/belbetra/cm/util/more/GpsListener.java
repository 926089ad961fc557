package com.belbetra.cm.util.more;

/**
 * Registered with CldPioneerBlueGPS while the Bluetooth GPS base is the location source.
 */
public class GpsListener {
}
