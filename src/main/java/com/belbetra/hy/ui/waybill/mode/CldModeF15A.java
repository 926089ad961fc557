/*
 * Full-screen image pager. onInit reads a start index and an array of file paths from the
 * launching Intent, then builds the pager and sets up the close handler. PageAdapter fills each
 * page on demand by decoding the path at that index, scaled to the bounds of the imgPage1 widget.
 * Page changes write the 1-based index into lblNum, while lblNum1 shows "/" followed by the total,
 * and tapping the image layer returns to the previous mode.
 */
package com.belbetra.hy.ui.waybill.mode;

import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;
import cnv.hf.widgets.HFViewPagerWidget;

import com.belbetra.cm.ui.scan.util.ImageUtils;

public class CldModeF15A extends HFModeActivity {
	
	//标签
	private HFLabelWidget posLabel;
	private HFLabelWidget totalLabel;
	
	/**
	 * Zero-based index of the shown image, taken from the Intent (default 0) and updated on each
	 * page selection.
	 */
	private int pos;
	private String[] imgPaths;
	

	protected String getModeName() {
		return "F15.lay";
	}


	
	public static final String EXTRA_DATA_IMG_POS = "imagePostion";
	public static final String EXTRA_DATA_IMG_PATH = "imagePaths";
	

	protected boolean onInit() {
		Intent intent = getIntent();
		if(intent != null){
			pos = intent.getIntExtra(EXTRA_DATA_IMG_POS, 0);
			imgPaths = intent.getStringArrayExtra(EXTRA_DATA_IMG_PATH);
		}
		initControls();
		initLayers();
		
		return super.onInit();
	}
	
	protected boolean initControls() {	
		HFViewPagerWidget pageControl=(HFViewPagerWidget)findWidgetByName("PageControl");
		posLabel = (HFLabelWidget)findWidgetByName("lblNum");
		totalLabel = (HFLabelWidget)findWidgetByName("lblNum1");
		pageControl.setAdapter(new PageAdapter());
		pageControl.getViewPager().setOnPageChangeListener(new ViewPager.OnPageChangeListener(){
			public void onPageScrollStateChanged(int arg0) {}
			public void onPageScrolled(int arg0, float arg1, int arg2) {}
			public void onPageSelected(int arg0) {
				pos = arg0;
				// Shown as 1-based: selecting page 2 of 5 displays "3" next to "/5".
				posLabel.setText(pos+1+"");
			}
			
		});
		pageControl.setCurrentItem(pos);
		posLabel.setText(pos+1+"");
		// A missing path array gives "/0", which matches getCount returning zero in that case.
		String total = "/".concat(String.valueOf(null == imgPaths ? 0 :imgPaths.length));
		totalLabel.setText(total);
		return false;
	}
	
	protected boolean initLayers() {
		HFLayerWidget imglayer = findLayerByName("layImg");
		imglayer.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// Any tap on the image layer leaves the viewer, whatever page is showing.
				HFModesManager.returnMode();
			}
		});
		return false;
	}
		
	
	class PageAdapter implements HFViewPagerWidget.HFViewPagerAdapterWidget{ 

		@Override
		public int getCount() {
			return null == imgPaths ? 0 :imgPaths.length;
		}
		
		@Override
		public Object instantiateItem(View view, int position) {
			HFLayerWidget layer = (HFLayerWidget)view;
			HFImageWidget imgPage1 = (HFImageWidget)layer.findWidgetByName("imgPage1");
			ImageView img = (ImageView)imgPage1.getObject();
			// The target size is the imgPage1 widget's bound width and height, so the decoded
			// bitmap fits the page's image area.
			Bitmap bmp = ImageUtils.scaleImage(imgPaths[position], imgPage1.getBound().getWidth(), imgPage1.getBound().getHeight());
			img.setImageBitmap(bmp);
			return layer;
		}
	}
	

	
}
