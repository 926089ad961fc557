/*
 * Enumerates the three states a simulation run can be in.
 */
package com.belbetra.nv.guide.simulate;

public enum SimulateStatus {
    WORKING, PAUSE, STOP
}
