/*
 * Shows an engineering-mode screen that lists diagnostic actions as plain strings and runs one
 * action for each tapped row, chosen by the row's position. onCreate fills the list, then wraps it
 * in an adapter, then switches on the environment's e-mode flag and logcat output. The switch
 * cases rely on the order of the strings added in prepareTestItem, so the list and the switch must
 * change together. Rows 16 and 17 exist only when the project type is 2. After the chosen action,
 * the activity closes itself unless the row opens a dialog or is in the keep-open set.
 */
package com.belbetra.cm.misc.emode;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.frame.CldNaviCtx;
import com.belbetra.cm.ui.base.BaseActivity;
import com.belbetra.cm.ui.view.CustomEditText;
import com.belbetra.cm.util.ucenter.CldMiPushAPI;
import com.belbetra.log.CldLog;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.h.R;
import com.belbetra.ols.env.config.CldKConfigAPI;
import com.belbetra.ols.module.account.CldKAccountAPI;
import com.belbetra.ols.tools.CldFileWrite;
import com.belbetra.setting.CldSetting;
import com.belbetra.utils.CldNumber;

import hmi.mapctrls.HPMapAPI;
import hmi.mapctrls.HPMapView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 工程模式相关功能
 */
public class CldEModeActivity extends BaseActivity {

    /**
     * Each string's index is the click position that the switch in OnTestItemClickListener
     * handles, so inserting or reordering entries shifts which action every later row runs.
     */
    protected List<String> engineerItemList = new ArrayList<String>();
    private ListView modeLv;
    private ArrayAdapter<String> adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // prepareTestItem runs before initView, so the list already holds every entry when the
        // adapter is attached and the ListView shows them all on first layout.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_engineering_mode);
        prepareTestItem();
        initView();
        // Both flags are set as soon as the screen opens, whatever row is tapped later, and
        // nothing here turns them back off.
        CldNvBaseEnv.setEMode(true);
        CldLog.setLogCat(true);
    }

    @Override
    public void onBackPressed() {
        // Row 11 keeps this screen open, so a route test it started may still be going when the
        // user presses back; it is cancelled before the default back handling closes the activity.
        CldRouteCalcTest.cancel();
        super.onBackPressed();
    }

    private void prepareTestItem() {
        engineerItemList.add("GPS模拟[NMEA]");          //0
        engineerItemList.add("安卓GPS模拟");            //1
        engineerItemList.add("记录GPS日志");            //2
        engineerItemList.add("内存流量使用");           //3
        engineerItemList.add("导航截屏");              //4
        engineerItemList.add("白天黑夜切换");          //5
        engineerItemList.add("日志输出到文件");       //6
        engineerItemList.add("显示服务参数");         //7
        engineerItemList.add("查询私有区参数");       //8
        engineerItemList.add("设置天气类型");            //9
        engineerItemList.add("输出服务器域名");        //10
        engineerItemList.add("测试计算路径");             //11
        engineerItemList.add("开启搜索数据开关");      //12
        engineerItemList.add("GPS快速模拟");             //13
        engineerItemList.add("查询标签");              //14
        engineerItemList.add("输出参数配置");   //15
        // For any other project type the list ends at index 15, so positions 16 and 17 cannot be
        // tapped; the switch still checks the type again before acting on them.
        if (CldNvBaseEnv.getProjectType() == 2) {
            engineerItemList.add("在算路的过程中提示货运参数"); //16
            engineerItemList.add("userlogin"); //17
        }

    }

    private void initView() {
        modeLv = (ListView) findViewById(R.id.lv_project_mode);
        adapter = new ArrayAdapter<String>(CldEModeActivity.this,
                android.R.layout.simple_list_item_1, engineerItemList);
        modeLv.setAdapter(adapter);
        modeLv.setOnItemClickListener(new OnTestItemClickListener());
    }

    /**
     * Receives every row tap and maps the row position to one action, then decides whether to
     * close the activity.
     */
    private class OnTestItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            switch (position) {
                case 0:
                    // 模拟GPS,NMEA
                    if (CldEModeUtil.isGpsEmu()) {
                        Toast.makeText(getApplicationContext(), "请勿重复开启GPS模拟定位功能!", Toast.LENGTH_SHORT).show();
                    } else {
                        // The context comes from HFModesManager's current mode, not from this
                        // activity, which finish() closes right after the switch.
                        CldEModeUtil.openGpsEmu(HFModesManager.getCurrentMode().getContext(), false, true);
                    }
                    break;
                case 1:
                    //安卓模拟
                    if (CldEModeUtil.isGpsEmu()) {
                        Toast.makeText(getApplicationContext(), "请勿重复开启GPS模拟定位功能!", Toast.LENGTH_SHORT).show();
                    } else {
                        CldEModeUtil.openGpsEmu(HFModesManager.getCurrentMode().getContext(), false, false);
                    }
                    break;
                case 2:
                    //记录GPS定位日志
                    CldEModeUtil.openGpsLog(HFModesManager.getCurrentMode().getContext());
                    break;
                case 3:
                    //内存使用
                    CldEModeUtil.switchShowMemInfo(getApplicationContext());
                    break;
                case 4:
                    //开启截屏
                    boolean canShotScreen = CldSetting.getBoolean("em_canscreen");
                    CldSetting.put("em_canscreen", !canShotScreen);
                    if (canShotScreen) {
                        Toast.makeText(getApplicationContext(), "导航截屏功能关闭", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getApplicationContext(), "导航截屏功能开启,请在导航界面按'音量下键'来截取屏幕", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 5:
                    // 日夜模式切换
                    HPMapAPI.HPMapUserSettings out_pUserSettings = new HPMapAPI.HPMapUserSettings();
                    HPMapView mapView = CldNvBaseEnv.getHpSysEnv().getMapView();
                    // The map view fills the caller-supplied settings object, so it must be
                    // created before this call.
                    mapView.getUserSettings(out_pUserSettings);
                    // A render mode of 1 leads to false being passed; any other value leads to
                    // true.
                    if (out_pUserSettings.eRenderMode == 1) {
                        CldEModeUtil.switchMapDayNightMode(CldEModeActivity.this, false);
                    } else {
                        CldEModeUtil.switchMapDayNightMode(CldEModeActivity.this, true);
                    }
                    break;
                case 6:
                    //日志输出到文件
                    CldLog.setLogEMode(true);
                    Toast.makeText(getApplicationContext(), "日志输出到文件功能开启", Toast.LENGTH_SHORT).show();
                    break;
                case 7:
                    //显示服务参数
                    CldEModeUtil.showDuidAndKuid(getApplicationContext());
                    break;
                case 8:
                    //获取私有区参数
                    final CustomEditText inputServer = new CustomEditText(CldEModeActivity.this);
                    AlertDialog.Builder builder = new AlertDialog.Builder(CldEModeActivity.this);
                    builder.setTitle("输入私有区键值")
                            .setIcon(android.R.drawable.ic_dialog_info)
                            .setView(inputServer)
                            .setNegativeButton("Cancel", null);
                    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // The toast shows whatever CldSetting returns for the typed key,
                            // including for an empty key.
                            String key = inputServer.getText().toString();
                            if (key != null) {
                                Toast.makeText(getApplicationContext(), CldSetting.getString(key), Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                    builder.show();
                    break;
                case 9:
                    //设置天气类型
                    final CustomEditText inputServer2 = new CustomEditText(CldEModeActivity.this);
                    AlertDialog.Builder builder2 = new AlertDialog.Builder(CldEModeActivity.this);
                    builder2.setTitle("输入天气类型码")
                            .setIcon(android.R.drawable.ic_dialog_info)
                            .setView(inputServer2)
                            .setNegativeButton("Cancel", null);
                    builder2.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // After trimming, the code must be one or more ASCII digits. For
                            // example, " 12 " becomes "12" and is applied, while "-3" or "1.5" is
                            // ignored with no toast.
                            String rex = "^\\d+$";
                            String key = inputServer2.getText().toString().trim();
                            if (!TextUtils.isEmpty(key) && key.matches(rex)) {
                                int typeCode = CldNumber.parseInt(key);
                                CldEModeUtil.setTypeCode_EmodeWeather(typeCode);
                                Toast.makeText(getApplicationContext(), key, Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                    builder2.show();
                    // Weather emulation is opened as soon as the dialog appears, before any code
                    // is entered, so pressing Cancel still leaves it on.
                    if (!CldEModeUtil.isEmuWeather()) {
                        CldEModeUtil.openEmuWeather();
                    }
                    break;
                case 10:
                    //服务器域名写入日志文件
                    boolean isLogOpen = CldLog.isLogOpen();
                    if (!CldLog.isLogOpen()) {
                        CldLog.setLogEMode(true);
                    }
                    CldKConfigAPI.getInstance().writeSvrAdress();
                    Toast.makeText(getApplicationContext(), "域名已写入日志文件", Toast.LENGTH_LONG).show();
                    CldLog.setLogEMode(isLogOpen);
                    break;
                case 11:
                    CldRouteCalcTest.setContext(CldEModeActivity.this);
                    // The test reads its routes from route.txt directly under the app path. This
                    // row keeps the screen open, and back press cancels the test.
                    CldRouteCalcTest.testByRouteFile(CldNaviCtx.getAppPath() + "/route.txt");
                    break;
                case 12:
                    // Same read-then-invert toggle as row 4: the toast describes the state after
                    // the flip.
                    boolean baiduDataOpen = CldKConfigAPI.getInstance().isUseBaiduData();
                    CldKConfigAPI.getInstance().setUseBaiduData(!baiduDataOpen);
                    if (baiduDataOpen) {
                        Toast.makeText(getApplicationContext(), "关闭服务端搜索数据源", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(getApplicationContext(), "打开服务端搜索数据源", Toast.LENGTH_LONG).show();
                    }
                    break;
                case 13:
                    // GPS快速模拟
                    if (CldEModeUtil.isGpsEmu()) {
                        Toast.makeText(getApplicationContext(), "请勿重复开启GPS模拟定位功能!", Toast.LENGTH_SHORT).show();
                    } else {
                        CldEModeUtil.openGpsEmu(HFModesManager.getCurrentMode().getContext(), true, false);
                    }
                    break;
                case 14:
                    //推送相关的工程模式功能
                    CldMiPushAPI.logInEmode(getApplicationContext());
                    break;
                case 15:
                    //输出参数配置到文件
                    final CustomEditText inputServer3 = new CustomEditText(CldEModeActivity.this);
                    AlertDialog.Builder builder3 = new AlertDialog.Builder(CldEModeActivity.this);
                    builder3.setTitle("输入配置码:")
                            .setIcon(android.R.drawable.ic_dialog_info)
                            .setView(inputServer3)
                            .setNegativeButton("Cancel", null);
                    builder3.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            String key = inputServer3.getText().toString().trim();
                            // config starts empty, so an empty key and a key with no stored value
                            // both end at the "not found" toast.
                            String config = "";
                            if (!TextUtils.isEmpty(key)) {
                                config = CldSetting.getString(key);
                            }
                            if (!TextUtils.isEmpty(config)) {
                                String logPath = CldNvBaseEnv.getAppLogFilePath() + "/config.txt";
                                File file = new File(logPath);
                                // Any existing file is deleted and recreated, so each export
                                // replaces the previous config.txt. A failed createNewFile is only
                                // printed, and the write below is still attempted.
                                if (!file.exists()) {
                                    try {
                                        file.createNewFile();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    file.delete();
                                    try {
                                        file.createNewFile();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                                // A write failure is caught here and reported with its own toast
                                // instead of the success message.
                                CldFileWrite fw = new CldFileWrite(logPath);
                                try {
                                    fw.write(config);
                                    Toast.makeText(getApplicationContext(), "配置已输入到Log/config.txt!", Toast.LENGTH_LONG).show();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    Toast.makeText(getApplicationContext(), "配置输出失败!", Toast.LENGTH_LONG).show();
                                }
                            } else {
                                Toast.makeText(getApplicationContext(), "配置不存在!", Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                    builder3.show();

                    break;
                case 16:
                    if (CldNvBaseEnv.getProjectType() == 2) {
                        // This only sets the static flag to true; there is no path here that
                        // clears it.
                        CldEModeUtil.isToastHyParams = true;
                    }
                    break;
                case 17:
                    if (CldNvBaseEnv.getProjectType() == 2) {
                        final CustomEditText inputServer4 = new CustomEditText(CldEModeActivity.this);
                        AlertDialog.Builder builder4 = new AlertDialog.Builder(CldEModeActivity.this);
                        builder4.setTitle("loginAccount,password:")
                                .setIcon(android.R.drawable.ic_dialog_info)
                                .setView(inputServer4)
                                .setNegativeButton("Cancel", null);
                        builder4.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Input is expected as "name,password". String.split drops
                                // trailing empty pieces, so "a,b,c" logs in with "a" and "b",
                                // while "a," gives one piece and shows the error toast, as does
                                // empty input.
                                String key = inputServer4.getText().toString().trim();
                                String[] userInfo = null;
                                if (!TextUtils.isEmpty(key)) {
                                    userInfo = key.split(",");
                                }
                                if (userInfo != null && userInfo.length >= 2) {
                                    String loginName = userInfo[0];
                                    String password = userInfo[1];
                                    CldKAccountAPI.getInstance().login(loginName, password);
                                } else {
                                    Toast.makeText(getApplicationContext(), "输入有误！", Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                        builder4.show();
                    }
                    break;
                default:
                    break;
            }

            // 需要弹出对话框或继续操作的项不关闭当前界面
            if (position != 8 && position != 9 && position != 10 && position != 11 && position != 14 && position != 15 && position != 17) {
                // Only positions 0–7, 12, 13 and 16 reach this call. Rows 10 and 14 open no dialog
                // but are still kept open, and a dialog's later callbacks run while the screen
                // remains.
                finish();
            }

        }
    }

}
