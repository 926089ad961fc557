// Stand-in for the kclan ktmc SDK's road traffic status item.
package com.belbetra.kclan.ktmc;

public class CldRoadStatus {
}
