/*
 * Manages up to three feedback photos for a feedback screen. A photo is taken into a file, scaled
 * on a worker thread, and added as a thumbnail; photos can also be previewed, deleted, or restored
 * after the screen is rebuilt. `bitmaps` and `imgPath` are parallel lists: index i in both
 * describes the picture shown on add button i. `photoPath` carries the pending capture file from
 * the click that starts the camera to `onActivityResult`. `refreshList` lets a subclass take over
 * redrawing; otherwise `mList` is notified. `onClose` frees every thumbnail and deletes every
 * captured file.
 */
package com.belbetra.cm.ui.feedback.mode;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.Toast;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.scan.util.ImageUtils;
import com.belbetra.cm.util.CldInputMethodHelper;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.CldPhotoHelper;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.feedback.CldFeedbackImageUtils;
import com.belbetra.log.CldLog;
import com.belbetra.nv.h.R;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

/**
 * Name：CldModeBaseE
 * Desc：反馈界面基类，负责图片的拍摄、预览与删除
 */
public abstract class CldModeBaseE extends BaseHFModeFragment {
    /**
     * Add buttons use ids 1000 to 1002 and delete buttons 1003 to 1005, so slot i of each array
     * matches the i-th picture.
     */
    protected final int WIDGET_ID_BTN_ADDPIC1 = 1000;
    protected final int WIDGET_ID_BTN_ADDPIC2 = WIDGET_ID_BTN_ADDPIC1 + 1;
    protected final int WIDGET_ID_BTN_ADDPIC3 = WIDGET_ID_BTN_ADDPIC1 + 2;

    protected final int WIDGET_ID_BTN_DELETEPIC1 = WIDGET_ID_BTN_ADDPIC1 + 3;
    protected final int WIDGET_ID_BTN_DELETEPIC2 = WIDGET_ID_BTN_ADDPIC1 + 4;
    protected final int WIDGET_ID_BTN_DELETEPIC3 = WIDGET_ID_BTN_ADDPIC1 + 5;

    /**
     * This is compared only with the request code in `onActivityResult`, never with widget ids, so
     * sharing the value 1000 with the first add button does not collide.
     */
    protected final int REQUEST_PHOTO_TAKE = 1000;

    /**
     * The length 3 caps the picture count, because `onActivityResult` refuses a result once
     * `imgPath.size()` reaches `mBtnAddPics.length`.
     */
    protected Button[] mBtnAddPics = new Button[3];
    protected Button[] mDelPics = new Button[3];
    protected HFLayerWidget layerImgs;

    /**
     * Both lists are appended together on the UI thread and removed together at the same index, so
     * their sizes match except while thumbnails are being rebuilt in `setupImageItem`.
     */
    protected List<Bitmap> bitmaps = new LinkedList<Bitmap>();
    protected List<String> imgPath = new LinkedList<String>();
    /**
     * Set before the camera starts and cleared once the captured picture has been appended; it
     * stays empty when no storage path is available.
     */
    protected String photoPath;

    /**
     * Can stay null until the first captured photo, when it is looked up by the name "lstErro".
     */
    protected HFExpandableListWidget mList = null;

    /**
     * Binds all six buttons from the given layer, rebuilds any missing thumbnails, then hands
     * buttons, thumbnails and hint to `CldFeedbackImageUtils` for display and cancels any progress
     * dialog.
     */
    protected void setupImageItem(HFLayerWidget layer, HFBaseWidget.HFOnWidgetClickInterface mListener, String addhint) {
        layerImgs = layer;
        mBtnAddPics[0] = getButton(WIDGET_ID_BTN_ADDPIC1, layer, "btnAdd1", mListener);
        mBtnAddPics[1] = getButton(WIDGET_ID_BTN_ADDPIC2, layer, "btnAdd2", mListener);
        mBtnAddPics[2] = getButton(WIDGET_ID_BTN_ADDPIC3, layer, "btnAdd3", mListener);
        mDelPics[0] = getButton(WIDGET_ID_BTN_DELETEPIC1, layer, "btnDelete1", mListener);
        mDelPics[1] = getButton(WIDGET_ID_BTN_DELETEPIC2, layer, "btnDelete2", mListener);
        mDelPics[2] = getButton(WIDGET_ID_BTN_DELETEPIC3, layer, "btnDelete3", mListener);

        // If any of the six buttons is missing, both the restore and the image setup are skipped,
        // because both index the arrays directly.
        boolean isCompleteButton = true;
        for (Button mBtnAddPic : mBtnAddPics) {
            if (mBtnAddPic == null) {
                isCompleteButton = false;
                break;
            }
        }
        for (Button mDelePic : mDelPics) {
            if (mDelePic == null) {
                isCompleteButton = false;
                break;
            }
        }
        // Paths were kept but no bitmaps exist, so a thumbnail is rebuilt for each kept path.
        // It is posted to the button so the size is read on a later UI pass instead of during
        // setup.
        if (isCompleteButton && bitmaps.isEmpty() && !imgPath.isEmpty()) {
            mBtnAddPics[0].post(new Runnable() {// 记录数据，恢复路径
                @Override
                public void run() {
                    // The loop starts at the current bitmap count, so only missing thumbnails are
                    // built. Example: with two kept paths and no bitmaps, path 0 is scaled to
                    // button 0's size and path 1 to button 1's.
                    for (int i = bitmaps.size(); i < imgPath.size(); i++) {
                        bitmaps.add(ImageUtils.scaleImage(imgPath.get(i), mBtnAddPics[i].getWidth(), mBtnAddPics[i].getHeight()));
                    }
                    // `mList` may still be null on this screen, so the refresh is conditional.
                    if (mList != null) {
                        mList.notifyDataChanged();
                    }
                }
            });
        }

        // Without an "lblAdd" label the thumbnails are not applied to the buttons.
        HFLabelWidget hintLabel = (HFLabelWidget) CldModeUtils.findWidgetByName(layer, "lblAdd");
        if (isCompleteButton && hintLabel != null) {
            CldFeedbackImageUtils.setupImage(mBtnAddPics, mDelPics, bitmaps, hintLabel, addhint);
        }
        // Runs whether or not any buttons were found.
        CldProgress.cancelProgress();

    }

    /**
     * Returns null when no widget with that key exists in the layer; otherwise it casts the
     * widget's object to `Button`.
     */
    protected Button getButton(int widgetId, HFLayerWidget layer, String widgetKey, HFBaseWidget.HFOnWidgetClickInterface mListener) {
        Button btn = null;
        HFBaseWidget widget = CldModeUtils.initLayControl(widgetId, layer, widgetKey, mListener);
        if (widget != null) {
            btn = (Button) widget.getObject();
        }
        return btn;
    }

    /**
     * Each of the six buttons first hides the soft keyboard. Add button i previews when picture i
     * exists (bitmaps.size() > i) and otherwise starts the camera. Example: with one picture,
     * button 1 previews index 0 and button 2 takes a new photo. Delete button i removes index i.
     */
    protected void onCtrlClick(HFBaseWidget widget) {
        int wId = widget.getId();
        switch (wId) {
            case WIDGET_ID_BTN_ADDPIC1:
                CldInputMethodHelper.hideSoftInput(getActivity());
                if (bitmaps.size() > 0) {
                    // 预览
                    CldFeedbackImageUtils.perviewImages(imgPath, 0);
                } else {
                    // 拍照
                    photoPath = CldFeedbackImageUtils.getPicPath(getContext());
                    // No usable path means no capture is started, and the user is told the storage
                    // card cannot be used.
                    if (TextUtils.isEmpty(photoPath)) {
                        Toast.makeText(getContext(), R.string.err_sdcard_not_use, Toast.LENGTH_SHORT).show();
                    } else {
                        // The camera writes to `photoPath`; its result returns through
                        // `onActivityResult` with `REQUEST_PHOTO_TAKE`.
                        CldPhotoHelper.takePhoto(getActivity(), Uri.fromFile(new File(photoPath)), REQUEST_PHOTO_TAKE);
                    }
                }
                break;
            case WIDGET_ID_BTN_ADDPIC2:
                CldInputMethodHelper.hideSoftInput(getActivity());
                if (bitmaps.size() > 1) {
                    CldFeedbackImageUtils.perviewImages(imgPath, 1);
                } else {
                    photoPath = CldFeedbackImageUtils.getPicPath(getContext());
                    if (TextUtils.isEmpty(photoPath)) {
                        Toast.makeText(getContext(), R.string.err_sdcard_not_use, Toast.LENGTH_SHORT).show();
                    } else {
                        CldPhotoHelper.takePhoto(getActivity(), Uri.fromFile(new File(photoPath)), REQUEST_PHOTO_TAKE);
                    }
                }
                break;
            case WIDGET_ID_BTN_ADDPIC3:
                CldInputMethodHelper.hideSoftInput(getActivity());
                if (bitmaps.size() > 2) {
                    CldFeedbackImageUtils.perviewImages(imgPath, 2);
                } else {
                    photoPath = CldFeedbackImageUtils.getPicPath(getContext());
                    if (TextUtils.isEmpty(photoPath)) {
                        Toast.makeText(getContext(), R.string.err_sdcard_not_use, Toast.LENGTH_SHORT).show();
                    } else {
                        CldPhotoHelper.takePhoto(getActivity(), Uri.fromFile(new File(photoPath)), REQUEST_PHOTO_TAKE);
                    }
                }
                break;
            // `remove(0)` on `imgPath` returns the removed path, which is then deleted as a file.
            // Later pictures shift down one slot; with three pictures, the old indexes 1 and 2
            // become 0 and 1.
            case WIDGET_ID_BTN_DELETEPIC1:
                CldInputMethodHelper.hideSoftInput(getActivity());
                bitmaps.remove(0);
                CldFeedbackImageUtils.deletePicFile(imgPath.remove(0));
                // The base `refreshList` returns false, so `mList` is notified here without a null
                // check; this relies on it having been set.
                if (!refreshList()) {
                    mList.notifyDataChanged();
                }
                break;
            case WIDGET_ID_BTN_DELETEPIC2:
                CldInputMethodHelper.hideSoftInput(getActivity());
                bitmaps.remove(1);
                CldFeedbackImageUtils.deletePicFile(imgPath.remove(1));
                if (!refreshList()) {
                    mList.notifyDataChanged();
                }
                break;
            case WIDGET_ID_BTN_DELETEPIC3:
                CldInputMethodHelper.hideSoftInput(getActivity());
                bitmaps.remove(2);
                CldFeedbackImageUtils.deletePicFile(imgPath.remove(2));
                if (!refreshList()) {
                    mList.notifyDataChanged();
                }
                break;
            default:
                break;
        }
    }

    /**
     * A subclass returns true after redrawing itself, which stops the callers from notifying
     * `mList`.
     */
    protected boolean refreshList() {
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_PHOTO_TAKE
                && imgPath.size() < mBtnAddPics.length) {
            final Button btn = mBtnAddPics[imgPath.size()];
            // Copied into finals for the worker thread, because `photoPath` is cleared later on
            // the UI thread.
            final String path = photoPath;
            final Activity activity = getActivity();
            // 在子线程中压缩并缩放图片
            new Thread(new Runnable() {
                @Override
                public void run() {
                    long time = System.currentTimeMillis();
                    // The file at `path` is passed through `scaleImageFile` before the thumbnail
                    // is decoded from that same path at the button's size.
                    CldFeedbackImageUtils.scaleImageFile(path);
                    final Bitmap bitmap = ImageUtils.scaleImage(path, btn.getWidth(),
                            btn.getHeight());
                    // Logs the elapsed milliseconds for both scaling steps.
                    CldLog.i("feedback", "setup scale cost = " + (System.currentTimeMillis() - time));

                    // 切换到UI线程
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Appending on the UI thread keeps the two lists in step and touches
                            // them on the same thread as the click handlers.
                            imgPath.add(path);
                            bitmaps.add(bitmap);
                            photoPath = null;
                            if (!refreshList()) {
                                if (mList != null) {
                                    mList.notifyDataChanged();
                                } else {
                                    // Looks up the list lazily by name when no list has been
                                    // stored yet, then keeps it for later refreshes.
                                    mList = (HFExpandableListWidget) getCurrentMode()
                                            .findWidgetByName("lstErro");
                                    mList.notifyDataChanged();
                                }
                            }
                        }
                    });
                }
            }).start();
        }
    }

    @Override
    protected boolean onClose() {
        // Closing throws the pictures away: thumbnails are recycled and every captured file is
        // deleted before the base close runs.
        CldFeedbackImageUtils.recycleBitmap(bitmaps);

        for (String path : imgPath) {
            CldFeedbackImageUtils.deletePicFile(path);
        }
        return super.onClose();
    }
}
