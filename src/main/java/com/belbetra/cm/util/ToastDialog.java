package com.belbetra.cm.util;

/**
 * The app's short message toast; one at a time, each new text replaces the one shown.
 */
public class ToastDialog extends CustomToast {
}
