/*
 * Turns a raw byte packet from the HUD device into stored device settings. handleHudData reads the
 * protocol head and the data pack head from the start of the buffer. For protocol version 1 it
 * then parses the body that follows them by pack type and passes it to a handler. Only a
 * connection reply stores data and notifies the callback set through setJvStatusCB. Callers share
 * one parser, obtained from getInstance.
 */
package com.belbetra.cm.misc.hud;

public class CldHudDataParser {
    private static CldHudDataParser parseManager = null;
    private static boolean isResCon = false;
    private ICldJvDataCB jvStatusCB = null;

    private CldHudDataParser() {
        
    }
    
    /**
     * Synchronized so that two threads calling it first at the same moment still get one instance.
     */
    public static synchronized CldHudDataParser getInstance() {
        if (null == parseManager) {
            parseManager = new CldHudDataParser();
        }
        return parseManager;
    }

    public void handleHudData(byte[] buffer, int len) {
        if (buffer == null || len == 0) {
            return;
        }
        int lenght = 0;
        HudProtocolData.ProtocolHead protocolHead = new HudProtocolData.ProtocolHead();
        protocolHead.setData(buffer);
        // Running offset where the body starts, after both heads. For example, a 4-byte protocol
        // head and a 3-byte pack head put the body at offset 7.
        lenght = protocolHead.getData().length;
        HudProtocolData.DataPakHead dataPak = new HudProtocolData.DataPakHead();
        dataPak.setData(buffer);
        lenght += dataPak.getData().length;
        // Packets of any other protocol version, and pack types other than these two, are dropped
        // without any notice.
        if (protocolHead.getProtVer() == 1) {
            if (dataPak.getDataType() == HudProtocol.DataPakType.ERES_CONN) {
                HudProtocolData.KDeviceInfo deviceInfo = new HudProtocolData.KDeviceInfo();
                deviceInfo.setData(buffer, lenght);
                lenght += deviceInfo.getData().length;
                handleResConnData(deviceInfo);
            } else if (dataPak.getDataType() == HudProtocol.DataPakType.EREC_WIFI) {
                HudProtocolData.KDevWifiInfo wifiInfo = new HudProtocolData.KDevWifiInfo();
                wifiInfo.setData(buffer, lenght);
                lenght += wifiInfo.getData().length;
                handleWifiInfoData(wifiInfo);
            }
        }

    }

    public void handleResConnData(HudProtocolData.KDeviceInfo deviceInfo) {
        if (deviceInfo != null) {
            int hudType = deviceInfo.getHudType();
            String jvVersion = deviceInfo.getJVVersion();
            String devName = deviceInfo.getSzName();
            CldHudUtils.saveLocalJVVer(jvVersion);
            CldHudUtils.saveDevName(devName);
            CldHudUtils.saveHudType(hudType);
            // The callback is optional; without one the values are still saved, and only the
            // notification is skipped.
            if(jvStatusCB != null){
                jvStatusCB.onJvVerRes();
            }
        }
    }

    public void handleWifiInfoData(HudProtocolData.KDevWifiInfo wifiInfo) {

    }

    public void setJvStatusCB(ICldJvDataCB statusCB){
        jvStatusCB = statusCB;
    }
}
