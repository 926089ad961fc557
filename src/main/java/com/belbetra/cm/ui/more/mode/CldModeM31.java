/*
 * Shows version details: the app version label and a four-row list of composed version string, map
 * approval number, ISBN and producer/publisher. initDatas composes the version string once from
 * native project info, project type, map version and SP code, and the adapter reads it when row 0
 * is drawn. Rows 1 to 3 query CldMapLoader on each draw and use built-in text or string resources
 * when a field is empty. The row click listener acts on indexes 4 to 6 by launching VIEW or CALL
 * intents through the shared intent field.
 */
package com.belbetra.cm.ui.more.mode;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.apputils.jni.CldAppUtilJni;
import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.h.R;
import com.belbetra.nv.mapmgr.CldMapLoader;

public class CldModeM31 extends BaseHFModeFragment {
    private CldModeM31 mMode;

    private HFLabelWidget lblCareland;

    private HFLabelWidget lblVersion;

    private HFExpandableListWidget ListVersion;

    private Intent intent = null;

    /**
     * Id bound to "btnLeft" and matched in HMIOnCtrlClickListener.
     */
    private final int WIDGET_ID_BTN_BACK = 1;

    /**
     * Built once in initDatas and only read by row 0 of the adapter.
     */
    private String version = null;

    private String mapver = null;

    private VersionListAdapter versionAdapter;

    @Override
    protected String getModeName() {
        return "M31.lay";
    }

    @Override
    protected boolean onInit() {
        mMode = this;
        initControls();
        initDatas();
        return super.onInit();
    }

    protected boolean initControls() {
        // 事件监听
        HMIOnCtrlClickListener mListener = new HMIOnCtrlClickListener();

        // 子Widget监听
        this.bindControl(WIDGET_ID_BTN_BACK, "btnLeft", mListener);

        // 初始化布局控件
        lblVersion = this.getLabel("lblVersion");

        lblCareland = getLabel("lblCareland");

        // 初始化关于列表
        ListVersion = (HFExpandableListWidget) findWidgetByName("ListVersion");

        setOnMessageListener(new HMIOnMessageListener());

        return true;
    }

    private void initDatas() {
        // Keeps the first 12 characters of the project info; a shorter string would throw
        // StringIndexOutOfBoundsException.
        version = CldAppUtilJni.getProjectInfo().substring(0, 12);
        // For project type 2, String.replace swaps every "-D" for "-L", not just the first.
        if (CldNvBaseEnv.getProjectType() == 2) {
            version = version.replace("-D", "-L");
        }
        mapver = CldMapLoader.getMapVerInfo().version;
        // A map version of at least 12 characters contributes characters 0-2 and 7-10, e.g.
        // "ABCDEFGHIJKL" appends "ABCHIJK"; null or shorter versions take the fixed suffix below.
        if (mapver != null && mapver.length() > 11) {
            String shortv = mapver.substring(0, 3) + mapver.substring(7, 11);
            version += shortv;
            // The SP suffix is added only in this branch and only for a positive code, e.g. 3
            // appends "(SP3)".
            int spCode =CldAppUtilJni.getSpCode() ;
            if(spCode>0){
                version+="(SP"+spCode+")";
            }
        } else {
            version += "3121J0H";
        }

        // 设置公司名称
        if (lblCareland != null) {
            lblCareland.setText(getString((R.string.more_appname)));
        }

        if (lblVersion != null) {
            lblVersion.setText("Android V" + CldNvBaseEnv.getAppVersion());
        }

        if (ListVersion != null) {
            // Identity mapping over seven indexes, so group i is placed in slot i; the adapter
            // reports four groups.
            int[] groupIndexsMapping = new int[7];
            for (int i = 0; i < 7; i++) {
                groupIndexsMapping[i] = i;
            }

            ListVersion.setGroupIndexsMapping(groupIndexsMapping);
            versionAdapter = new VersionListAdapter();
            ListVersion.setAdapter(versionAdapter);
            ListVersion.notifyDataChanged();
            ListVersion.setOnGroupClickListener(new OnListGroupClickListener());
        }
    }

    @Override
    protected boolean initLayers() {
        return false;
    }

    /**
     * 控件点击事件
     * 
     */
    class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
        public void onClick(HFBaseWidget sender) {
            switch (sender.getId()) {
            case WIDGET_ID_BTN_BACK: {
                HFModesManager.returnMode();
            }
                break;
            }
        }
    }

    /**
     * HMI框架消息事件
     * 
     */
    protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {
        @Override
        public void OnHandleMessage(Context context, Message msg) {
            switch (msg.what) {
            case 111:
                break;
            default:
                break;
            }
        }
    }

    /**
     * Four rows and no children; each row's labels are found by name in the row layer passed in
     * and updated in place, and the same view is returned.
     */
    class VersionListAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {

        @Override
        public int getGroupCount() {
            return 4;
        }

        @Override
        public View getGroupData(int groupIndex, View currentView) {
            HFLayerWidget layer = (HFLayerWidget) currentView;
            HFLabelWidget labelVersion;
            String text;
            switch (groupIndex) {
            case 0:
                labelVersion = (HFLabelWidget) CldModeUtils.findWidgetByName(
                        layer, "lblNumber2");
                // Two leading spaces indent the value, as in every row.
                labelVersion.setText("  " + version);
                break;
            case 1:
                labelVersion = (HFLabelWidget) CldModeUtils.findWidgetByName(
                        layer, "lblDrawing2");
                text = CldMapLoader.getMapVerInfo().check;
                // TextUtils.isEmpty covers both null and "", so either case uses the fixed text.
                if (TextUtils.isEmpty(text)) {
                    text = "GS(2014)3013号";
                }
                labelVersion.setText("  " + text);
                break;
            case 2:
                labelVersion = (HFLabelWidget) CldModeUtils.findWidgetByName(
                        layer, "lblISBN2");
                text = CldMapLoader.getMapVerInfo().isbn;
                if (TextUtils.isEmpty(text)) {
                    text = "978-7-89992-269-9";
                }
                labelVersion.setText("  " + text);
                break;
            case 3:
                labelVersion = (HFLabelWidget) CldModeUtils.findWidgetByName(
                        layer, "lblCompany1");
                // Row 3 fills two labels: the producer with "编制" appended and, below, the
                // publisher with "出版" appended, each with its own fallback.
                text = CldMapLoader.getMapVerInfo().product;
                if (TextUtils.isEmpty(text)) {
                    text = getString(R.string.more_cld_company);
                }
                labelVersion.setText("  " + text + "编制");
                labelVersion = (HFLabelWidget) CldModeUtils.findWidgetByName(
                        layer, "lblCompany2");
                text = CldMapLoader.getMapVerInfo().publish;
                if (TextUtils.isEmpty(text)) {
                    text = getString(R.string.more_cld_publish);
                }
                labelVersion.setText("  " + text + "出版");
                break;

            default:
                break;
            }
            return currentView;
        }

        @Override
        public int getChildCount(int groupIndex) {
            return 0;
        }

        @Override
        public View getChildData(int groupIndex, int childIndex,
                View currentView) {
            return currentView;
        }
    }

    class OnListGroupClickListener implements HFExpandableListWidget.HFOnListGroupClickInterface {

        @Override
        public void OnClick(HFBaseWidget sender, HFLayerWidget slot,
                int groupIndex) {
            // Index 3 does nothing; 4 and 5 open web pages, where exceptions such as having no
            // browser to handle the intent are caught and printed.
            switch (groupIndex) {
            case 3:
                break;
            case 4:
                try {
                    intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    Uri content_url = Uri
                            .parse("http://www.navmaker.example");
                    intent.setData(content_url);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 5:
                String WEBSITE = "http://www.mapschool.example";
                try {
                    Uri uri = Uri.parse(WEBSITE);
                    intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 6:
                String phone = "400-555-0100";
                if (phone != null && phone.length() > 0) {
                    // Dashes are stripped before the tel: URI is built, e.g. "12-34" becomes
                    // "1234".
                    phone = phone.replace("-", "");
                }
                // ACTION_CALL places the call directly rather than opening the dialer, which
                // Android allows only with the CALL_PHONE permission.
                intent = new Intent("android.intent.action.CALL",
                        Uri.parse("tel:" + phone));
                startActivity(intent);
                break;
            default:
                break;
            }

        }

    }
}
