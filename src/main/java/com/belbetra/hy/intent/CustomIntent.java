package com.belbetra.hy.intent;

import android.content.Intent;

/**
 * An intent that carries an object as it is, for modes opened inside the same process.
 */
public class CustomIntent extends Intent {
    public Object customObj;
}
