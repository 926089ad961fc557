/*
 * Shows one message-center message read-only. onInit takes the message and a refresh flag from the
 * launching intent, binds the title label, return button and layer, then fills the title and an
 * inflated detail view with the message body and a formatted time. The return button and the
 * hardware back key share one exit rule: when the flag is set, a new CldModeM8 mode is created
 * instead of returning to the previous mode.
 */
package com.belbetra.cm.ui.ucenter.mode;

import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.nv.h.R;
import com.belbetra.ols.module.mimessage.bean.CldKMessageEnity;

import hmi.packages.HPWidgetEvent;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 消息中心阅读界面
 */
public class CldModeM84 extends BaseHFModeFragment {
    
    /**
     * Widget ids passed to bindLayer and bindControl; they must differ from each other so getLabel
     * and findWidgetById resolve the right widget.
     */
    private final int LBL_ID_TITLE = 1;        // 消息标题id
    private final int BTN_ID_RETURN = 2;       // 返回按钮
    private final int LAY_ID_MYNEWS = 3;       // 系统消息
    
    /**
     * Set only in onInit; when an intent exists but carries no message extra, an empty entity is
     * used so initData still runs.
     */
    private CldKMessageEnity curMsg;    // 当前消息对象
    /**
     * True sends both exit paths to a newly created CldModeM8 instead of popping back to the mode
     * below.
     */
    private boolean isNeedFreshM8 = false;

    @Override
    protected String getModeName() {
        return "M84.lay";
    }
    
    @Override
    protected boolean onInit() {
        // With no intent, curMsg stays null and initData skips all filling, leaving the layout as
        // loaded.
        Intent intent = getIntent();
        if (intent != null) {
            curMsg = intent.getParcelableExtra("msg");
            isNeedFreshM8 = intent.getBooleanExtra("isNeedFreshM8", false);
            if (curMsg == null) {
                curMsg = new CldKMessageEnity();
            }
        }
        // Bindings must exist before initData, which looks up the title label by LBL_ID_TITLE.
        initLayers();       // 注册层控件
        initControls();
        initData();
        return super.onInit();
    }

    @Override
    protected boolean initLayers() {
        bindLayer(LAY_ID_MYNEWS, "layMyNews", false);
        return true;
    }
    
    @Override
    protected boolean initControls() {
    	// 标题
        bindControl(LBL_ID_TITLE, "lblTitle", null, true, true);
       
        bindControl(BTN_ID_RETURN, "btnLeft");
        ((HFButtonWidget) findWidgetById(BTN_ID_RETURN)).setOnClickListener(new View.OnClickListener() {
                
			@Override
			public void onClick(View v) {
                // 返回
                if (isNeedFreshM8) {
                    HFModesManager.createMode(CldModeM8.class);
                } else {
                    HFModesManager.returnMode();
                }
			}
        });
        
        return true;
    }
    
    private void initData() {
        if (curMsg != null) {
        	//消息标题
            getLabel(LBL_ID_TITLE).setText(curMsg.getTitle());
            //设置显示行数为单行
            ((TextView) getLabel(LBL_ID_TITLE).getObject()).setLines(1);
            //设置隐藏方式-结尾显示省略号...
            ((TextView) getLabel(LBL_ID_TITLE).getObject()).setEllipsize(TextUtils.TruncateAt.END);
            //获取消息内容
            String content = curMsg.getDescription();
            // The multiplier treats the stored time as seconds and 1000L forces long arithmetic,
            // so 1500000000 becomes 1500000000000 milliseconds with no int overflow.
            long mTime = curMsg.getDownloadtime() * 1000L;
            // Uses the device default locale and time zone, with minute precision and a 24-hour
            // clock.
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            String time = df.format(new Date(mTime));
                    
            // A null or empty description is shown as an empty body.
            if (TextUtils.isEmpty(content)) {
                content = "";
            }
            // The detail layout is inflated fresh and placed in the layDetail layer; clearing the
            // layer first keeps a second run from stacking copies.
            ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.m84_message_detail, null);
            HFLayerWidget layer = findLayerByName("layDetail");
            layer.removeAllViews();
            layer.addView(viewGroup);
            
            TextView txtContent = (TextView) viewGroup.findViewById(R.id.txt_content);
            txtContent.setText(content);
            TextView txtTime = (TextView) viewGroup.findViewById(R.id.txt_time);
            txtTime.setText(time);
            CldModeUtils.formatViewSize(viewGroup);
        }
    }
    
    @Override
    protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument arg) {
        // 按键事件：返回键按下
        if (arg.eventType == 1) {
            HPWidgetEvent.HPWidgetKeyArgument keyArg = arg.getKeyEventArgs();
            if (keyArg.keyCode == KeyEvent.KEYCODE_BACK && arg.eventSubtype == 2) {
                if (isNeedFreshM8) {
                    HFModesManager.createMode(CldModeM8.class);
                    return true;
                } else {
                    HFModesManager.returnMode();
                    return true;
                }
            }
        }
        return super.onMessageProc(arg);
    }
}
