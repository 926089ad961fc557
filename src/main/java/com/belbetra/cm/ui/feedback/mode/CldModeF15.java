/*
 * Shows a full-screen pager of images whose file paths and start index come from the launching
 * intent. One label shows the current page (1-based) and another shows "/" plus the total count.
 * Tapping the image layer returns to the previous mode.
 */
package com.belbetra.cm.ui.feedback.mode;

import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModesManager;
import cnv.hf.widgets.HFViewPagerWidget;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.scan.util.ImageUtils;

public class CldModeF15 extends BaseHFModeFragment {

	
	/**
	 * Intent extra keys that a caller must use to pass the start index and the array of image
	 * paths.
	 */
	public static final String EXTRA_DATA_IMG_POS = "imagePostion";
	public static final String EXTRA_DATA_IMG_PATH = "imagePaths";
	
	/**
	 * Zero-based index of the page being shown; the page listener keeps it current.
	 */
	private int pos;
	private String [] imgPaths;
	private HFLabelWidget posLabel;
	private HFLabelWidget totalLabel;
	
	@Override
	protected String getModeName() {
		return "F15.lay";
	}

	@Override
	protected boolean onInit() {
		// With no intent, pos stays 0 and imgPaths stays null, giving zero pages and a total of
		// "/0".
		Intent intent = getIntent();
		if (intent != null) {
			pos = intent.getIntExtra(EXTRA_DATA_IMG_POS, 0);
			imgPaths = intent.getStringArrayExtra(EXTRA_DATA_IMG_PATH);
		}
		initControls();
		initLayers();
		return super.onInit();
	}

    @Override
    protected boolean initControls() {

        HFViewPagerWidget mPageControl = (HFViewPagerWidget) findWidgetByName("PageControl");

        posLabel = (HFLabelWidget) findWidgetByName("lblNum");

        totalLabel = (HFLabelWidget) findWidgetByName("lblNum1");

        // The adapter is set before setCurrentItem so that the pager has pages to move to.
        mPageControl.setAdapter(new PageAdapter());

        mPageControl.getViewPager().setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {

                pos = position;
                // Converts to 1-based for display: position 0 shows "1".
                posLabel.setText(String.valueOf(pos + 1));

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
                // do nth.

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
                // do nth.

            }
        });

        mPageControl.setCurrentItem(pos);
        // Sets the label directly for the starting page.
        posLabel.setText(String.valueOf(pos + 1));

        // Example: five paths give "/5", and a null array gives "/0".
        String text = "/";
        if (imgPaths == null) {
            text += 0;
        } else {
            text += imgPaths.length;
        }
        totalLabel.setText(text);

        return false;
    }

	@Override
	protected boolean initLayers() {
		HFLayerWidget imglayer = findLayerByName("layImg");
		imglayer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				 // A tap anywhere on the image layer goes back to the mode that opened the viewer.
				 HFModesManager.returnMode();
			}
		});
		return false;
	}

	
	class PageAdapter implements HFViewPagerWidget.HFViewPagerAdapterWidget {

		@Override
		public int getCount() {			
			// A null path array gives an empty pager rather than an error.
			return imgPaths == null ? 0 : imgPaths.length;
		}

		@Override
		public Object instantiateItem(View opView, int position) {
			
			HFLayerWidget laypage = (HFLayerWidget) opView;
            // position indexes imgPaths directly; the pager asks only for positions below
            // getCount, which keeps it in range.
            HFImageWidget imgPage = (HFImageWidget) laypage.findWidgetByName("imgPage1");
            ImageView imgview = (ImageView) imgPage.getObject();
            // 按控件大小加载缩放后的图片
            Bitmap bitmap = ImageUtils.scaleImage(imgPaths[position],
                    imgPage.getBound().getWidth(), imgPage.getBound().getHeight());
            imgview.setImageBitmap(bitmap);
			
			return laypage;
		
		}

	}
}
