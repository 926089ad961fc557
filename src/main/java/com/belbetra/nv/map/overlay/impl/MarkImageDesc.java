/*
 * Holds a marker's image as an engine image id (Integer), a BitmapDrawable or a View; each setter
 * replaces the previous value.
 */
package com.belbetra.nv.map.overlay.impl;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;

/**
 * 标注的图片：引擎图片编号（Integer）、BitmapDrawable 或 View
 */
public class MarkImageDesc {
    private Object imageData;

    public MarkImageDesc() {
    }

    /**
     * Accepts any object; MapMarker only sizes the three supported types, and any other object has
     * size 0.
     */
    public MarkImageDesc(Object imageData) {
        this.imageData = imageData;
    }

    public Object getImageData() {
        return imageData;
    }

    public MarkImageDesc setImageData(int imageId) {
        // Boxes the id and delegates, so ids set either way are stored as Integer.
        return setImageData(Integer.valueOf(imageId));
    }

    public MarkImageDesc setImageData(Integer imageId) {
        imageData = imageId;
        return this;
    }

    public MarkImageDesc setImageData(BitmapDrawable drawable) {
        imageData = drawable;
        return this;
    }

    public MarkImageDesc setImageData(View view) {
        imageData = view;
        return this;
    }
}
