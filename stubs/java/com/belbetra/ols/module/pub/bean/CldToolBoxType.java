// Stand-in for the ols common SDK's tool box pages.
package com.belbetra.ols.module.pub.bean;

public enum CldToolBoxType {
	DRIVING, VIOLATION, CAR_EVALUATE, INSURE_CALCULATOR
}
