/*
 * Plain holder of six byte counters, received and sent for Wi-Fi, mobile and total, plus a save
 * time. All start at 0 and are only set and read back, and toString prints them all.
 */
package com.belbetra.cm.misc.statistics.bean;

/**
 * The app's network traffic in bytes, by network, and when it was last counted.
 */
public class TrafficstatsBean {
    /**
     * The total counters are set on their own; nothing here computes them from the Wi-Fi and
     * mobile values.
     */
    private long wifiRxBytes, wifiTxBytes, mobileRxBytes, mobileTxBytes, totalRxBytes, totalTxBytes;
    /**
     * Has a setter but no getter; toString is the only place it is read.
     */
    private long saveTime;

    public long getWifiRxBytes() { return wifiRxBytes; }
    public void setWifiRxBytes(long v) { wifiRxBytes = v; }
    public long getWifiTxBytes() { return wifiTxBytes; }
    public void setWifiTxBytes(long v) { wifiTxBytes = v; }
    public long getMobileRxBytes() { return mobileRxBytes; }
    public void setMobileRxBytes(long v) { mobileRxBytes = v; }
    public long getMobileTxBytes() { return mobileTxBytes; }
    public void setMobileTxBytes(long v) { mobileTxBytes = v; }
    public long getTotalRxBytes() { return totalRxBytes; }
    public void setTotalRxBytes(long v) { totalRxBytes = v; }
    public long getTotalTxBytes() { return totalTxBytes; }
    public void setTotalTxBytes(long v) { totalTxBytes = v; }
    public void setSaveTime(long time) { saveTime = time; }

    @Override
    public String toString() {
        return "TrafficstatsBean wifi rx/tx " + wifiRxBytes + "/" + wifiTxBytes + ", mobile rx/tx "
                + mobileRxBytes + "/" + mobileTxBytes + ", total rx/tx " + totalRxBytes + "/"
                + totalTxBytes + ", saved " + saveTime;
    }
}
