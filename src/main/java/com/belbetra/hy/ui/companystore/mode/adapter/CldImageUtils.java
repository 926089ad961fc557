/*
 * Helpers for a store screen's photo and map-snapshot handling: they lay out thumbnail and delete
 * buttons from a bitmap list, open a preview mode, shrink photos on disk, and save a map
 * screenshot as JPEG. Photos and map shots both pass through scaleBitmap, which caps the longer
 * side and recycles the input bitmap when it makes a smaller copy. Other helpers build a
 * timestamped photo path, read files into byte arrays, delete a photo file and recycle a bitmap
 * list.
 */
package com.belbetra.hy.ui.companystore.mode.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cnv.hf.widgets.HFMapWidget;
import cnv.hf.widgets.HFModesManager;
import cnv.hf.widgets.HFWidgetBound;

import com.belbetra.cm.ui.scan.util.ImageUtils;
import com.belbetra.hy.ui.waybill.mode.CldModeF15A;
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

public class CldImageUtils {
    /**
     * Largest allowed side, in pixels, for photos rescaled by scaleImageFile.
     */
    private static final int IMG_LENGTH = 600;
    /**
     * Largest allowed side, in pixels, for map screenshots saved by shotMapBitmap.
     */
    private static final int IMG_MAP_SHOT_LENGTH = 720;

    /**
     * 设置照片按钮
     *
     * @param imageBtns
     *            照片Button
     * @param deleteBtns
     *            删除Button
     * @param bmps
     *            图片集
     * @param tipsLabel
     *            无图时提示Label
     * @param tips
     *            提示文字
     */
    public static void setupImage(Button[] imageBtns, Button[] deleteBtns, List<Bitmap> bmps, TextView tipsLabel, String tips) {
        try {
            // The tips label changes only when both the label and the text are given; an empty
            // bitmap list shows it, and any bitmap hides it.
            if (tipsLabel != null && tips != null) {
                if (bmps.isEmpty()) {
                    tipsLabel.setVisibility(View.VISIBLE);
                    tipsLabel.setText(tips);
                } else {
                    tipsLabel.setVisibility(View.GONE);
                }
            }
            // Only the first slot without a bitmap becomes the add-picture button, and later empty
            // slots are hidden. For example, three buttons and one bitmap give image plus delete
            // in slot 0, the add button in slot 1, and slot 2 hidden.
            boolean add = false;
            // deleteBtns must be at least as long as imageBtns; any exception ends the loop
            // silently in the empty catch, and the remaining buttons keep their old state.
            for (int i = 0; i < imageBtns.length; i++) {
                Button imgBtn = imageBtns[i];
                Button deleteBtn = deleteBtns[i];
                Bitmap bmp = null;
                if (bmps.size() > i)
                    bmp = bmps.get(i);
                if (bmp == null) {
                    deleteBtn.setVisibility(View.GONE);
                    if (add) {
                        imgBtn.setVisibility(View.GONE);
                    } else {
                        add = true;
                        imgBtn.setVisibility(View.VISIBLE);
                        imgBtn.setBackgroundResource(R.drawable.btnaddpic);
                    }
                } else {
                    // A copy with 20-pixel rounded corners becomes the button background; the
                    // source bitmap in the list is left as it is.
                    Bitmap curbmp = ImageUtils.getRoundedCornerBitmap(bmp, 20);
                    imgBtn.setVisibility(View.VISIBLE);
                    deleteBtn.setVisibility(View.VISIBLE);
                    imgBtn.setBackgroundDrawable(new BitmapDrawable(curbmp));
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * 预览图片
     */
    public static void perviewImages(List<String> filePaths, int position) {
        // The extra keys must match, exactly as written, the keys the preview mode reads; position
        // picks the image it shows first.
        Intent intent = new Intent(HFModesManager.getContext(), CldModeF15A.class);
        String[] strArray = new String[filePaths.size()];
        intent.putExtra("imagePaths", filePaths.toArray(strArray));
        intent.putExtra("imagePostion", position);
        HFModesManager.createMode(intent);
    }

    /**
     * 缩放本地图片(限制大小)
     */
    public static void scaleImageFile(String filepath) {
        File oldFile = new File(filepath);
        // The scaled image goes to a sibling ".tmp" file, which then takes the original's name.
        File newFile = new File(filepath + ".tmp");
        if (!newFile.exists()) {
            try {
                newFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        Bitmap bmp = ImageUtils.scaleImage(filepath, IMG_LENGTH, IMG_LENGTH);
        // When the image can't be decoded, the method returns and the original file is left
        // unchanged.
        if (bmp == null)
            return;
        // The decoded bitmap is then capped so its longer side is at most 600 pixels.
        bmp = scaleBitmap(bmp, IMG_LENGTH);
        try {
            FileOutputStream fos = new FileOutputStream(newFile);
            // The rename happens only when JPEG compression at quality 90 succeeds; otherwise the
            // original file keeps its content.
            if (bmp.compress(CompressFormat.JPEG, 90, fos)) {
                newFile.renameTo(oldFile);
                fos.flush();
            }
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        bmp.recycle();
    }

    /**
     * 地图截图
     */
    public static boolean shotMapBitmap(String shotFilePath, HFMapWidget mapWidget) {
        boolean result = false;
        if (shotFilePath != null) {
            // The current centre is saved so that it can be restored after showWholeRoute moves
            // the map to fit the whole route for the shot.
            HPDefine.HPWPoint mapCenter = CldMapApi.getMapCenter();
            CldMapApi.showWholeRoute();
            // 截取地图控件区域的图片
            HPDefine.HPLRect mMapRect = new HPDefine.HPLRect();
            // Right and bottom are derived from the widget's origin plus its size, so the capture
            // covers exactly the widget's area.
            HFWidgetBound bound = mapWidget.getBound();
            mMapRect.left = bound.getLeft();
            mMapRect.right = bound.getLeft() + bound.getWidth();
            mMapRect.top = bound.getTop();
            mMapRect.bottom = bound.getTop() + bound.getHeight();
            Bitmap inputBmp = CldNvBaseEnv.getHpSysEnv().getMapView().getMapScreenShot(mMapRect);
            CldMapApi.setMapCenter(mapCenter);
            // The shot is capped at 720 pixels on its longer side and written as JPEG at quality
            // 100, replacing any existing file.
            inputBmp = scaleBitmap(inputBmp, IMG_MAP_SHOT_LENGTH);
            File oldFile = new File(shotFilePath);
            try {
                FileOutputStream fos = new FileOutputStream(oldFile);
                if (inputBmp.compress(CompressFormat.JPEG, 100, fos)) {
                    fos.flush();
                    fos.close();
                    // The result is true only when compression succeeded and the stream was
                    // closed.
                    result = true;
                } else
                    fos.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 根据设定大小缩放图片
     */
    private static Bitmap scaleBitmap(Bitmap bmp, int lrgLength) {
        // The input is returned as is when it already fits. When a scaled copy is made, the input
        // is recycled, so callers must use only the returned bitmap.
        Bitmap bitmap = bmp;
        int width = bmp.getWidth();
        int height = bmp.getHeight();
        int newWidth;
        int newHeight;
        if (width > height) {
            if (lrgLength < width) {
                // The new longer side is always lrgLength, and the other side keeps the ratio.
                // For example, 1200x800 with lrgLength 600 becomes 600x400.
                newWidth = lrgLength;
                newHeight = (int) (height * (newWidth / (width * 1.0f)));
                bitmap = Bitmap.createScaledBitmap(bmp, newWidth, newHeight, true);
                bmp.recycle();
            }
        } else {
            // Square images and portrait images take this branch, so the height is the side that
            // gets capped.
            if (lrgLength < height) {
                newHeight = lrgLength;
                // For example, 800x1600 with lrgLength 720 becomes 360x720.
                newWidth = (int) (width * (newHeight / (height * 1.0f)));
                bitmap = Bitmap.createScaledBitmap(bmp, newWidth, newHeight, true);
                bmp.recycle();
            }
        }
        return bitmap;
    }

    /**
     * 生成图片路径
     */
    public static String getPicPath(Context context) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // getExternalFilesDir returns null when external storage isn't available, and then no path
        // is built.
        if (dir == null) {
            return null;
        } else {
            dir = new File(dir, "feedback");
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // The name has one-second resolution, so two calls within the same second return the
            // same path.
            Date date = new Date(System.currentTimeMillis());
            SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss", Locale.CHINA);
            String photoName = dateFormat.format(date) + ".jpg";
            File file = new File(dir, photoName);
            // Only the path is returned; the jpg file itself is not created here.
            return file.getAbsolutePath();
        }
    }

    /**
     * 本地图片组转换为字节流文件
     */
    public static byte[][] image2ByteArrays(List<String> filepaths) {
        // A null or empty list gives null, not an empty array.
        if (filepaths == null || filepaths.isEmpty())
            return null;
        // There is one entry per path, in list order; an entry stays null when its file can't be
        // opened or read.
        byte[][] imgArrays = new byte[filepaths.size()][];
        for (int i = 0; i < filepaths.size(); i++) {
            try {
                FileInputStream fis = new FileInputStream(filepaths.get(i));
                // The file is read in 4 KB chunks until read returns -1 at end of file.
                byte[] buffer = new byte[1024 * 4];
                ByteArrayOutputStream bais = new ByteArrayOutputStream(buffer.length);
                while (true) {
                    int len = fis.read(buffer);
                    if (len == -1)
                        break;
                    bais.write(buffer, 0, len);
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
        return imgArrays;
    }

    /**
     * 本地图片转换为字节流文件
     */
    public static byte[] image2Byte(List<String> filepaths) {
        if (filepaths == null || filepaths.isEmpty())
            return null;
        // Each path is read with the same 4 KB chunk loop, and imgArrays is reassigned after every
        // successful read.
        byte[] imgArrays = null;
        imgArrays = new byte[filepaths.size()];
        for (int i = 0; i < filepaths.size(); i++) {
            try {
                FileInputStream fis = new FileInputStream(filepaths.get(i));
                byte[] buffer = new byte[1024 * 4];
                ByteArrayOutputStream bais = new ByteArrayOutputStream(buffer.length);
                while (true) {
                    int len = fis.read(buffer);
                    if (len == -1)
                        break;
                    bais.write(buffer, 0, len);
                }
                imgArrays = bais.toByteArray();
                fis.close();
                bais.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return imgArrays;
    }

    public static void deletePicFile(String filepath) {
        File pic = new File(filepath);
        // The result of delete is ignored, so a failed delete goes unreported.
        if (pic.exists())
            pic.delete();
    }

    public static void recycleBitmap(List<Bitmap> curBmps) {
        for (Bitmap bmp : curBmps) {
            // Null and already-recycled entries are skipped; the list keeps its recycled bitmaps
            // and is not cleared.
            if (bmp != null && !bmp.isRecycled()){
                bmp.recycle();
            }
        }
    }
}
