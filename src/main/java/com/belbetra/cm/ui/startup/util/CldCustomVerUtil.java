/*
 * Keeps custom-build files under the app path's CustomParamsFile directory and reads them back. A
 * lazily created singleton creates that directory, and for project type 2 it moves the logo and
 * channel config out of the older NaviParamsFile/user directory. saveCustomParam writes the first
 * "logo" asset and the JNI channel number there, and getCustomLogo and getChannelNo read those
 * files back. uploadHYData schedules one delayed upload of the StdCall parameters. The static
 * helpers find a package's launcher activity and start it from that package's own context.
 */
package com.belbetra.cm.ui.startup.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.belbetra.apputils.jni.CldAppUtilJni;
import com.belbetra.cm.frame.CldNaviCtx;
import com.belbetra.cm.frame.StdCall;
import com.belbetra.file.CldFile;
import com.belbetra.log.CldLog;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.ols.module.account.CldKAccountAPI;
import com.belbetra.ols.module.stat.CldKStatAPI;
import com.belbetra.ols.module.stat.bean.CldHYUpData;
import com.belbetra.ols.tools.model.ICldResultListener;
import com.belbetra.utils.CldNumber;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class CldCustomVerUtil {
    /**
     * Created on the first getInstance call, so the directory creation and migration in the
     * constructor run once per process.
     */
    private static CldCustomVerUtil cldCustomVerUtil = null;
    /**
     * Holds logo.cld and ChannelCfg.cld, which are written by saveCustomParam or migrated from
     * oldPath.
     */
    private String customPath = CldNaviCtx.getAppPath() + "/CustomParamsFile/";//定制目录
    private String oldPath = CldNaviCtx.getAppPath() + "/NaviParamsFile" + "/user/";//旧的目录，为了兼容升级时使用

    public boolean isShowStdTip = false;
    /**
     * Set only in the upload callback while an account is logged in; once it is true, uploadHYData
     * returns without scheduling anything.
     */
    public boolean hasUpLoadData = false;
    

    /**
     * Creates customPath if it is absent, then for project type 2 copies logo.png and
     * ChannelCfg.txt from oldPath under their .cld names, overwriting any existing targets.
     */
    private CldCustomVerUtil() {
        File file = new File(customPath);
        if (!file.exists()) {
            file.mkdirs();
        }
    	if (CldNvBaseEnv.getProjectType() == 2)
        {//定制版，把旧目录中的文件移到定制目录
            String sPath = oldPath + "logo.png";
            String dPath = customPath + "logo.cld";
            File sFile = new File(sPath);
            if (sFile.exists()) {
                // The old file is deleted only when copy returns 0, so after a failed copy it
                // stays in place and is tried again on the next construction.
                int copyResult = CldFile.copy(sPath, dPath, true);
                if (copyResult == 0) {
                    sFile.delete();
                }
            }
            sPath = oldPath + "ChannelCfg.txt";
            dPath = customPath + "ChannelCfg.cld";
            sFile = new File(sPath);
            if (sFile.exists()) {
                int copyResult = CldFile.copy(sPath, dPath, true);
                if (copyResult == 0) {
                    sFile.delete();
                }
            }
        }
    }

    public static CldCustomVerUtil getInstance() {
        if (cldCustomVerUtil == null) {
            cldCustomVerUtil = new CldCustomVerUtil();
        }
        return cldCustomVerUtil;
    }

    /**
     * Returns null when the project type is not 2, when logo.cld is absent, or when decoding fails
     * or throws.
     */
    public Bitmap getCustomLogo() {
        Bitmap customBmp = null;
    	if (CldNvBaseEnv.getProjectType() == 2) 
        {
            String logoPath = customPath + "logo.cld";
            File logoFile = new File(logoPath);
            String txt = "logo";
            if (logoFile.exists()) {
                try {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // Decodes the full pixels rather than only the bounds, and at sample size 1,
                    // so the bitmap keeps the file's full resolution.
                    options.inJustDecodeBounds = false;
                    options.inSampleSize = 1;
                    customBmp = BitmapFactory.decodeFile(logoPath, options);

                } catch (Exception e) {
                    CldLog.e(txt, "decode custom logo failed!");
                }
            }
        }
        return customBmp;

    }

    /**
     * Replaces logo.cld with the first name that assets list "logo" returns, then replaces
     * ChannelCfg.cld; any exception stops the remaining steps, so a failing logo copy also leaves
     * the channel file unwritten.
     */
    public void saveCustomParam(Context context) {
        try {
            String[] logo = context.getAssets().list("logo");
            if (logo != null && logo.length > 0) {
                InputStream logoIs = context.getResources().getAssets()
                        .open("logo" + File.separator + logo[0]);
                try {
                File logoFile = new File(customPath + "logo.cld");
                if (logoFile.exists()) {
                    logoFile.delete();
                }
                logoFile.createNewFile();
                OutputStream myOutput = new FileOutputStream(logoFile);
                byte[] buffer = new byte[1024];
                int length;
                while ((length = logoIs.read(buffer)) != -1) {
                    // A zero-length read falls back to a single-byte read, so the loop keeps
                    // moving forward; a -1 from that read ends the copy.
                    if (length != 0) {
                        myOutput.write(buffer, 0, length);
                    } else {
                        int b = logoIs.read();
                        if (b >= 0) {
                            myOutput.write(b);
                        } else {
                            break;
                        }
                    }
                }
                myOutput.flush();
                myOutput.close();
                } finally {
                    logoIs.close();
                }
            }
            // Written as decimal text with no line break, for example channel 1234 becomes the
            // four bytes "1234", which getChannelNo later reads as its first line.
            String channelNo = CldAppUtilJni.getChannelNo() + "";
            File channelFile = new File(customPath + "ChannelCfg.cld");
            if (channelFile.exists()) {
                channelFile.delete();
            }
            channelFile.createNewFile();
            FileOutputStream channelOut = new FileOutputStream(channelFile);
            channelOut.write(channelNo.getBytes());
            channelOut.flush();
            channelOut.close();
        } catch (Exception e) {
            e.printStackTrace();
            CldLog.e("cfg", "save Custom Failed!");
        }
    }

    /**
     * Returns -1 when the project type is not 2, the file is missing, the first line is empty, or
     * reading fails; otherwise it returns the first line parsed by CldNumber.parseInt.
     */
    public int getChannelNo() {
        int channelType = -1;
    	if (CldNvBaseEnv.getProjectType() == 2) 
        {
            String path = customPath + "/ChannelCfg.cld";
            File file = new File(path);
            if (file.exists()) {
                try {
                    FileReader fReader = new FileReader(file);
                    BufferedReader buffReader = new BufferedReader(fReader);
                    String channel = buffReader.readLine();
                    if (!TextUtils.isEmpty(channel)) {
                        channelType = CldNumber.parseInt(channel, 1);
                        CldLog.d("cfg", "use cfg channel:" + channelType);
                    }
                    buffReader.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {

                    e.printStackTrace();
                }
            }
        }
        return channelType;
    }

   

    /**
     * For project type 2, runs a single task after timeDelay milliseconds on a new Timer. Because
     * hasUpLoadData is set only inside the callback, each call made before a result arrives
     * schedules another upload.
     */
    public void uploadHYData(int timeDelay) {
    	if (CldNvBaseEnv.getProjectType() == 2) 
        {
            if (hasUpLoadData) {
                return;
            }
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {

                @Override
                public void run() {
                    CldLog.d("custom", "start upload task!");
                    StdCall data = CldNaviCtx.getmStdCall();
                    // With no StdCall or no param, the task only logs and uploads nothing.
                    if (data != null && data.param != null) {
                        CldLog.d("custom", "do upload!");
                        CldHYUpData mData = new CldHYUpData();
                        mData.packname = data.pkgname;
                        mData.license = data.param.no;
                        // The coordinates are cast to int, which drops the fraction, for example
                        // 116.9 becomes 116.
                        mData.start_x = (int) data.param.startlon;
                        mData.start_y = (int) data.param.startlat;
                        mData.end_x = (int) data.param.endlon;
                        mData.end_y = (int) data.param.endlat;
                        mData.height = data.param.s_height;
                        mData.wide = data.param.s_width;
                        // Weight is scaled by 1000, for example 2.5 becomes 2500.0.
                        mData.weight = data.param.s_weight * 1000.0F;
                        CldKStatAPI.uploadHYData(mData, new ICldResultListener() {
                            
                            @Override
                            public void onGetResult(int status) {
                                // The flag depends only on the login state, not on status, so a
                                // finished upload made while logged out leaves later calls free to
                                // upload again.
                                if(CldKAccountAPI.getInstance().isLogined()){
                                    hasUpLoadData = true;
                                }
                            }
                        });
                        
                    }
                }

            }, timeDelay);
        }
    }
    
	/**
	 * Returns a launcher intent aimed at the first launcher activity found for packageName, or
	 * null if there is none; FLAG_ACTIVITY_NEW_TASK lets it be started from a non-activity
	 * context.
	 */
	public static Intent getAppOpenIntentByPackageName(Context context, String packageName){
		String mainAct = null;
		PackageManager pkgMag = context.getPackageManager();
	
		Intent intent = new Intent(Intent.ACTION_MAIN);
	    intent.addCategory(Intent.CATEGORY_LAUNCHER);
	    
	    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
	    List<ResolveInfo> list = pkgMag.queryIntentActivities(intent,PackageManager.GET_ACTIVITIES);
	    
	    for(int i = 0;i < list.size();i++)
	    {
	       ResolveInfo info = list.get(i);
	       // The loop stops at the first activity whose package matches, so a package with several
	       // launcher activities yields the first one the query returns.
	       if(info.activityInfo.packageName.equals(packageName))
	       {
	    	   mainAct = info.activityInfo.name;
	           break;
	       }       
	    }
	    
	    if (TextUtils.isEmpty(mainAct)) {
	    	return null;
		}
		
		intent.setComponent(new ComponentName(packageName,mainAct));
		
		return intent; 
	   
	}
	
	/**
	 * Returns appContext itself for its own package; otherwise it returns a context created for
	 * packageName, or null when that package is not found.
	 */
	public static Context getPackageContext(Context appContext, String packageName) {
        Context pkgContext = null;
        if (appContext.getPackageName().equals(packageName)) {
        	pkgContext = appContext;
        } else {

            try {
                pkgContext = appContext.createPackageContext(
                        packageName, Context.CONTEXT_IGNORE_SECURITY
                                | Context.CONTEXT_INCLUDE_CODE);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return pkgContext;
    }
	
	
	
	/**
	 * Starts the activity only when both the package context and the launcher intent were found,
	 * and returns whether it did.
	 */
	public static boolean returnStdApp(Context appContext, String packageName){
		Context pkgContext = getPackageContext(appContext, packageName);
		Intent intent = CldCustomVerUtil.getAppOpenIntentByPackageName(appContext, packageName);
	
		if (pkgContext != null && intent != null) 
		{
			pkgContext.startActivity(intent);
			return true;
		}
	
		return false;
	}
}
