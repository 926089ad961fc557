/*
 * Callbacks for one device's connection steps (connecting, connected, disconnected, failed) and
 * for discovery starting and finishing.
 */
package com.belbetra.cm.misc.bt;

import com.belbetra.bluetooth.CldBluetoothDevice;

/**
 * Bluetooth link and discovery events of CldBTManager.
 */
public interface ICldBtStatusCB {
    void onConnecting(CldBluetoothDevice device);

    void onConnected(CldBluetoothDevice device);

    void onDisconnected(CldBluetoothDevice device);

    void onConnectFailed(CldBluetoothDevice device);

    void onDiscoveryStart();

    void onDiscoveryFinished();
}
