/*
 * Asks where a photo should come from, using the "F81.lay" layout. The caller learns the choice
 * through the result code alone: 1 for take, 2 for pick, 3 for cancel. Before binding, onInit
 * reads the "Frommode" intent extra, because initControls uses it to decide whether the stars
 * label shows. onInit also builds a fixed photo path under the app parameter directory. Every
 * handled click sets the result and finishes the screen.
 */
package com.belbetra.cm.ui.feedback.mode;

import android.content.Intent;
import android.text.TextUtils;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;

import com.belbetra.cm.frame.CldNaviCtx;
import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.log.CldLog;

public class CldModeF81 extends BaseHFModeFragment {
    private HFImageWidget imgAshes;
    private HFLabelWidget lblStars;
    private final int     WIDGET_ID_BTN_TAKEPHOTO   = 1;
    private final int     WIDGET_ID_BTN_SELECTPHOTO = 2;
    private final int     WIDGET_ID_BTN_CANCEL      = 3;
    private final int     WIDGET_ID_LAY_IMAGEASHES  = 4;
    private final int     WIGET_ID_LBSTAR           = 5;

    private final int     RESULT_PHOTO_TAKE         = 1;
    private final int     RESULT_PHOTO_PICK         = 2;
    private final int     RESULT_PHOTO_CANCEL       = 3;

    public String         photoPath                 = null;            // 当前照片路径

    /**
     * Evaluated when the object is constructed, so the directory comes from CldNaviCtx at that
     * time rather than at onInit.
     */
    public String         paramsPath                = CldNaviCtx.getAppParamFilePath();

    private String        frommode                  = "";

    @Override
    protected String getModeName() {
        return "F81.lay";
    }

    @Override
    protected boolean onInit() {
        // frommode must be read before initControls runs. getStringExtra can return null here, and
        // the later TextUtils.isEmpty check treats that as empty.
        if (getIntent() != null) {
            frommode = getIntent().getStringExtra("Frommode");
        }
        initControls();
        // The file name is fixed, so a paramsPath of "/x" always yields "/x/addphoto1.jpg".
        photoPath = paramsPath + "/addphoto1" + ".jpg";
        CldLog.d("F81", photoPath.toString());
        return super.onInit();
    }

    @Override
    protected boolean initControls() {
        HMIOnCtrlClickListener mListener = new HMIOnCtrlClickListener();
        bindControl(WIDGET_ID_BTN_TAKEPHOTO, "btnTaking", mListener, true, true); // 拍照
        bindControl(WIDGET_ID_BTN_SELECTPHOTO, "btnSelect", mListener, true, true); // 相册
        bindControl(WIDGET_ID_BTN_CANCEL, "btnCancel", mListener, true, true); // 取消
        bindControl(WIDGET_ID_LAY_IMAGEASHES, "imgAshes", mListener); // 灰色区域
        bindControl(WIGET_ID_LBSTAR, "lblStars", mListener);

        imgAshes = this.getImage(WIDGET_ID_LAY_IMAGEASHES);
        lblStars = this.getLabel(WIGET_ID_LBSTAR);

        // The stars label is shown for any origin other than exactly "Y18", including the null or
        // empty case when no extra was passed.
        if (TextUtils.isEmpty(frommode) || !frommode.equals("Y18")) {
            lblStars.setVisible(true);
        } else {
            lblStars.setVisible(false);
        }

        return true;
    }

    protected class HMIOnCtrlClickListener implements
            HFBaseWidget.HFOnWidgetClickInterface {
        @Override
        public void onClick(HFBaseWidget widget) {
            // The intent carries no extras, so the receiver must rely on the result code to tell
            // the choices apart.
            Intent intent = new Intent();
            switch (widget.getId()) {
                case WIDGET_ID_BTN_TAKEPHOTO:
                    setResult(RESULT_PHOTO_TAKE, intent);
                    finish();
                    break;
                case WIDGET_ID_BTN_SELECTPHOTO:
                    setResult(RESULT_PHOTO_PICK, intent);
                    finish();
                    break;
                case WIDGET_ID_BTN_CANCEL:
                    setResult(RESULT_PHOTO_CANCEL, intent);
                    finish();
                    break;
                // A tap on the grey area is treated like the cancel button and returns code 3.
                // Label id 5 has no case, so clicks on it do nothing.
                case WIDGET_ID_LAY_IMAGEASHES:
                    setResult(RESULT_PHOTO_CANCEL, intent);
                    finish();
                    break;
            }
        }
    }

    @Override
    protected boolean initLayers() {
        return false;
    }

}
