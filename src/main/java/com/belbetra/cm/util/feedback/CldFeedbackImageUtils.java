/*
 * Helpers for the feedback screen images. They show picked bitmaps on a fixed row of buttons, open
 * a preview mode, shrink photo files in place and capture the map view as a JPEG. They also build
 * cache file paths, read files back as bytes, delete files and recycle bitmaps. All members are
 * static and keep no state. scaleBitmap is shared by scaleImageFile and shotMapBitmap. It recycles
 * its input whenever it scales, so both callers use only the bitmap it returns.
 */
package com.belbetra.cm.util.feedback;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.Button;

import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFMapWidget;
import cnv.hf.widgets.HFModesManager;
import cnv.hf.widgets.HFWidgetBound;

import com.belbetra.cm.ui.feedback.mode.CldModeF15;
import com.belbetra.cm.ui.scan.util.ImageUtils;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.h.R;
import com.belbetra.nv.map.CldMapApi;

import hmi.packages.HPDefine;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CldFeedbackImageUtils {
    /**
     * Longest side, in pixels, that scaleImageFile allows for a saved photo.
     */
    private static final int IMG_LENGTH = 600;
    /**
     * Longest side, in pixels, that shotMapBitmap allows for a map screenshot.
     */
    private static final int IMG_MAP_SHOT_LENGTH = 720;

    /**
     * 设置图片按钮
     * @param imageBtns
     * @param deleteBtns
     * @param bmps
     * @param tipsLabel
     * @param tips
     */
    public static void setupImage(Button[] imageBtns, Button[] deleteBtns, List<Bitmap> bmps, HFLabelWidget tipsLabel, String tips) {
        // The tip is only touched when both label and text are given, and it is shown only while
        // the bitmap list is empty.
        if(tipsLabel != null && tips != null){
            if(bmps.isEmpty()){
                tipsLabel.setVisibility(View.VISIBLE);
                tipsLabel.setText(tips);
            }else{
                tipsLabel.setVisibility(View.GONE);
            }
        }
        
        // end records that the add-picture slot has been placed, so only the first empty slot gets
        // it. Example: three buttons and one bitmap give slot 0 the picture with its delete
        // button, slot 1 the add button and slot 2 hidden.
        boolean end = false;
        for (int i = 0; i < imageBtns.length; i++) {
            
            // deleteBtns is read with the same index, so it must be at least as long as imageBtns.
            Button imgBtn = imageBtns[i];
            
            //显示删除
            Button deleteBtn = deleteBtns[i];

            Bitmap bmp = null;
            // Slots past the end of the list count as empty, the same as a null entry.
            if(bmps.size()>i){
                bmp = bmps.get(i);
            }

            if (bmp == null) {
                deleteBtn.setVisibility(View.GONE);
                if(end){
                    imgBtn.setVisibility(View.GONE);
                }else{
                    end = true;
                    imgBtn.setVisibility(View.VISIBLE);
                    imgBtn.setBackgroundResource(R.drawable.btnaddpic);
                }
            } else {
                // The button shows the result of getRoundedCornerBitmap with radius 20 rather than
                // the list entry itself.
                Bitmap curbmp = ImageUtils.getRoundedCornerBitmap(bmp, 20f);

                imgBtn.setVisibility(View.VISIBLE);
                deleteBtn.setVisibility(View.VISIBLE);

                imgBtn.setBackgroundDrawable(new BitmapDrawable(curbmp));
            }

        }
    }
    
    /**
     * 预览图片
     * @param paths 图片所有路径 
     * @param pos   点击图片位置（从0开始）
     */
    public static void perviewImages(List<String> paths, int pos){
        // The preview mode gets every path as a String array under "imagePaths" and the tapped
        // index under "imagePostion".
        Intent intent = new Intent();
        String[] imgPaths = new String[paths.size()];
        intent.putExtra("imagePaths", paths.toArray(imgPaths));
        intent.putExtra("imagePostion", pos);
        HFModesManager.addMode(intent,CldModeF15.class);
    }
    
  //压缩图片
    public static void scaleImageFile(String path) {
        // Rewrites the image at path as a JPEG at quality 90 whose longer side is at most 600. It
        // writes to path plus ".tmp" first and renames that file over the original only when
        // compress reports success.
        File file = new File(path);
        // 先生成个临时文件，压缩后copy过去
        File outFile = new File(path + ".tmp");
        if (!outFile.exists()) {
            try {
                outFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // When scaleImage returns null, nothing is written and the original file keeps its
        // content.
        Bitmap originImage = ImageUtils.scaleImage(path, IMG_LENGTH, IMG_LENGTH);
        if (originImage != null) {
            // scaleBitmap may recycle originImage, so only outImage is used from here on, and it
            // is recycled once written.
            Bitmap outImage = scaleBitmap(originImage, IMG_LENGTH);
            FileOutputStream fos;
            try {
                fos = new FileOutputStream(outFile);
                if (outImage.compress(Bitmap.CompressFormat.JPEG, 90, fos)) {
                    outFile.renameTo(file);
                    fos.flush();
                }
                fos.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            outImage.recycle();
        }
    }
    
    /**
     * 界面截屏图片
     * @param path 缓存路径
     * @return 是否成功
     */
    public static boolean shotMapBitmap(String path, HFMapWidget mapWidget) {
        // Returns true only when compress succeeded and the stream was closed; a null path returns
        // false without touching the map.
        boolean flag = false;
        if (path != null) {
            // The center is saved because showWholeRoute moves the map, and it is set back right
            // after the screenshot.
            HPDefine.HPWPoint center = com.belbetra.nv.map.CldMapApi.getMapCenter();
            CldMapApi.showWholeRoute();
            Bitmap bitmap;
            HPDefine.HPLRect mMapRect = new HPDefine.HPLRect();
            HFWidgetBound bound = mapWidget.getBound();
            int width, height;
            
            // Shifting left and then right by one leaves the value as it was, so an even size just
            // loses one: 800 gives 799, while 801 stays 801. The captured rectangle therefore
            // spans an odd number of pixels each way.
            if(bound.getWidth() % 2 == 0){
                width = ((bound.getWidth() << 1) >> 1) - 1;
            }else {
                width = bound.getWidth();
            }
            
            if(bound.getHeight() % 2 == 0){
                height = ((bound.getHeight() << 1) >> 1) - 1;
            }else {
                height = bound.getHeight();
            }
            mMapRect.left = bound.getLeft();
            mMapRect.right = bound.getLeft() + width;
            mMapRect.top = bound.getTop();
            mMapRect.bottom = bound.getTop() + height;
            
            bitmap = CldNvBaseEnv.getHpSysEnv().getMapView().getMapScreenShot(mMapRect);
            CldMapApi.setMapCenter(center);
            
            // scaleBitmap brings the longer side to at most 720. A 1000-wide shot becomes 720
            // wide, while a 700-wide shot is kept as is.
            bitmap = scaleBitmap(bitmap,IMG_MAP_SHOT_LENGTH);
            
            File file = new File(path);
            FileOutputStream fos;
            try {
                fos = new FileOutputStream(file);
                // Quality 100 is used here, against 90 in scaleImageFile; flag becomes true only
                // on this branch.
                if (bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)) {
                    fos.flush();
                    fos.close();
                    flag = true;
                } else {
                    fos.close();
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return flag;
    }
    
    /**
     * If the longer side exceeds len, the longer side is scaled to len, keeping the aspect
     * ratio, and the input is recycled. Callers must use only the returned bitmap. Example:
     * 1200x800 with len 600 gives 600x400. A square image takes the height branch.
     */
    private static Bitmap scaleBitmap(Bitmap bitmap,int len){
        Bitmap outImage = bitmap;
        
        int outWidth = bitmap.getWidth();
        int outHeight = bitmap.getHeight();
        if (outWidth > outHeight) {
            if (len < outWidth) {
                float f1 = (float) len / (float) outWidth;
                // The cast truncates: 1000x333 with len 720 gives factor 0.72 and height 239.76,
                // stored as 239.
                outHeight = (int) (outHeight * f1);
                outWidth = len;
                outImage = Bitmap.createScaledBitmap(bitmap, outWidth, outHeight, true);
                bitmap.recycle();
            }
        } else {
            if (len < outHeight) {
                float f2 = (float) len / (float) outHeight;
                outWidth = (int) (outWidth * f2);
                outHeight = len;
                outImage = Bitmap.createScaledBitmap(bitmap, outWidth, outHeight, true);
                bitmap.recycle();
            }
        }
        
        return outImage;
    }
    
    /**
     * 获取图片缓存路径
     * @param context
     */
    public static String getPicPath(Context context){
        // Returns null when the app's external Pictures folder is unavailable; otherwise a path in
        // its feedback subfolder, which is created if missing.
        File directory = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if(directory == null){
            return null;
        }else {
            File tpath = new File(directory, "feedback");
            if (!tpath.exists()) {
                tpath.mkdirs();
            }
            Date date = new Date(System.currentTimeMillis());
            // Names are IMG_ followed by yyyyMMdd, an underscore, HHmmss and .jpg. The file is not
            // created, and two calls within the same second return the same path.
            SimpleDateFormat format = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss", Locale.CHINA);
            String photoName = format.format(date) + ".jpg";
            File tmpFile = new File(tpath, photoName);
            return tmpFile.getAbsolutePath();
        }

    }
    
    /**
     * 获取图片byte数组
     * @param paths 图片路径
     */
    public static byte[][] image2ByteArrays(List<String> paths) {
        // Returns null for a null or empty list, otherwise one entry per path in the same order.
        byte[][] imgArrays = null;
        if(paths != null && !paths.isEmpty()){
            FileInputStream fis;
            imgArrays = new byte[paths.size()][];
            for (int i = 0; i < paths.size(); i++) {
                try {
                    // A file that fails to open or read leaves its entry null, so three paths with
                    // the second missing give bytes, null, bytes.
                    fis = new FileInputStream(paths.get(i));
                    // The file is read in 4 KB chunks into a growing buffer until read returns -1
                    // at end of file.
                    byte[] buff = new byte[4 * 1024];
                    ByteArrayOutputStream bais = new ByteArrayOutputStream(4 * 1024);
                    int len;
                    while ((len = fis.read(buff)) != -1) {
                        bais.write(buff, 0, len);
                    }
                    imgArrays[i] = bais.toByteArray();
                    fis.close();
                    bais.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return imgArrays;
    }
    
    /**
     * 删除图片
     * @param path 图片路径
     */
    public static void deletePicFile(String path){
        File pic = new File(path);
        // A missing file is ignored, and the result of delete is not checked.
        if(pic.exists()){
            pic.delete();
        }
    }
    
    /**
     * 释放bitmap内存
     */
    public static void recycleBitmap(List<Bitmap> bmps) {
        // Null and already recycled entries are skipped. The list keeps its entries, so callers
        // must not draw them afterwards.
        for (Bitmap bitmap : bmps) {
            if(bitmap != null && !bitmap.isRecycled()){  
                bitmap.recycle();  
            }
        }
    }
}
